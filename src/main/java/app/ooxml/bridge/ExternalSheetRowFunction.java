package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataImpl;

/**
 * The mode is final, so the choice between reading and inserting rows is fixed when the object is
 * built.
 */
public final class ExternalSheetRowFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTExternalSheetDataImpl target;

   public ExternalSheetRowFunction(CTExternalSheetDataImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      return this.mode != 0 ? this.target.insertNewRow(index) : this.target.getRowArray(index);
   }
}
