package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageBreakImpl;

public final class PageBreakElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTPageBreakImpl target;

   public PageBreakElementFunction(CTPageBreakImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Reading expects an index below the current break count. Inserting creates a new break at
      // that position and returns it.
      return this.mode != 0 ? this.target.insertNewBrk(index) : this.target.getBrkArray(index);
   }
}
