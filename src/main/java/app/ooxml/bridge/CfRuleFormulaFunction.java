/*
 * Wraps a conditional-formatting rule's formula list as a Function that takes a boxed Integer
 * position. The mode, fixed at construction, chooses between reading the formula as text, reading
 * it as the typed XML value, or inserting a new formula.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;

public final class CfRuleFormulaFunction implements Function {
   // 0 reads the formula text, 1 reads the typed formula, anything else inserts a new one.
   public final int mode;
   public final CTCfRuleImpl target;

   public CfRuleFormulaFunction(CTCfRuleImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      // A null argument fails here with a NullPointerException when it is unboxed.
      int index = ((Integer)arg).intValue();
      switch (this.mode) {
         case 0:
            return this.target.getFormulaArray(index);
         case 1:
            return this.target.xgetFormulaArray(index);
         default:
            return this.target.insertNewFormula(index);
      }
   }
}
