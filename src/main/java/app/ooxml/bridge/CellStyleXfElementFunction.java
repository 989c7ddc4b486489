package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellStyleXfsImpl;

public final class CellStyleXfElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTCellStyleXfsImpl target;

   public CellStyleXfElementFunction(CTCellStyleXfsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Works on the CTCellStyleXfsImpl list, not CTCellXfsImpl; CellXfElementFunction makes the
      // same calls on that other type.
      return this.mode != 0 ? this.target.insertNewXf(index) : this.target.getXfArray(index);
   }
}
