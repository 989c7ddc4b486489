package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellXfsImpl;

public final class CellXfElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTCellXfsImpl target;

   public CellXfElementFunction(CTCellXfsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Same calls as CellStyleXfElementFunction, but on CTCellXfsImpl; the two lists are
      // separate.
      return this.mode != 0 ? this.target.insertNewXf(index) : this.target.getXfArray(index);
   }
}
