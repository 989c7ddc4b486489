/*
 * Reads or inserts the sheet-data elements of one CTExternalSheetDataSetImpl by boxed Integer
 * position, with the mode fixed at construction.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataSetImpl;

public final class ExternalSheetDataElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTExternalSheetDataSetImpl target;

   public ExternalSheetDataElementFunction(CTExternalSheetDataSetImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      // The argument must be an Integer: null throws a NullPointerException and any other type
      // throws a ClassCastException.
      int index = ((Integer)arg).intValue();
      return this.mode != 0 ? this.target.insertNewSheetData(index) : this.target.getSheetDataArray(index);
   }
}
