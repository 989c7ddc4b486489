package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetDataImpl;

public final class SheetRowElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTSheetDataImpl target;

   public SheetRowElementFunction(CTSheetDataImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Inserting shifts the row at that position and all later rows up by one index. Indices held
      // for those rows then need one added.
      return this.mode != 0 ? this.target.insertNewRow(index) : this.target.getRowArray(index);
   }
}
