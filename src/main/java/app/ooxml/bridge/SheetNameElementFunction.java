/*
 * Reads or inserts the sheet names of one CTExternalSheetNamesImpl by boxed Integer position.
 * SizeOfArraySupplier and RemoveIndexConsumer with mode 24 count and remove from the same list.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetNamesImpl;

public final class SheetNameElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTExternalSheetNamesImpl target;

   public SheetNameElementFunction(CTExternalSheetNamesImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Inserting at index i moves any existing name at i one place later.
      return this.mode != 0 ? this.target.insertNewSheetName(index) : this.target.getSheetNameArray(index);
   }
}
