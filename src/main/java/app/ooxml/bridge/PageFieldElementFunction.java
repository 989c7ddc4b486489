package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageFieldsImpl;

public final class PageFieldElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTPageFieldsImpl target;

   public PageFieldElementFunction(CTPageFieldsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Any value other than 0, not only 1, makes this an insert that changes the target.
      return this.mode != 0 ? this.target.insertNewPageField(index) : this.target.getPageFieldArray(index);
   }
}
