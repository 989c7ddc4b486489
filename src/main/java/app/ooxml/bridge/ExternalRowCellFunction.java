package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalRowImpl;

public final class ExternalRowCellFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTExternalRowImpl target;

   public ExternalRowCellFunction(CTExternalRowImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Any nonzero mode, negative included, inserts. An insert shifts the cell at that index and
      // every later one up by one.
      return this.mode != 0 ? this.target.insertNewCell(index) : this.target.getCellArray(index);
   }
}
