/*
 * Reads or inserts the r records of one CTPivotCacheRecordsImpl by boxed Integer position, with
 * the mode fixed at construction.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCacheRecordsImpl;

public final class PivotCacheRecordElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTPivotCacheRecordsImpl target;

   public PivotCacheRecordElementFunction(CTPivotCacheRecordsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Any nonzero mode inserts, negative values included; only a mode of exactly 0 reads.
      return this.mode != 0 ? this.target.insertNewR(index) : this.target.getRArray(index);
   }
}
