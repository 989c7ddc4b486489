package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellWatchesImpl;

public final class CellWatchElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTCellWatchesImpl target;

   public CellWatchElementFunction(CTCellWatchesImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      // The boxed Integer argument must be non-null. Unboxing a null throws a NullPointerException
      // before any watch is read or inserted.
      int index = ((Integer)arg).intValue();
      return this.mode != 0 ? this.target.insertNewCellWatch(index) : this.target.getCellWatchArray(index);
   }
}
