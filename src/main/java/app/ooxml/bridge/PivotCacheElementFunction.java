package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCachesImpl;

public final class PivotCacheElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTPivotCachesImpl target;

   public PivotCacheElementFunction(CTPivotCachesImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // Reading expects an index below the current pivot cache count. A nonzero mode inserts a new
      // cache at that position instead.
      return this.mode != 0 ? this.target.insertNewPivotCache(index) : this.target.getPivotCacheArray(index);
   }
}
