package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFillsImpl;

public final class FillElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTFillsImpl target;

   public FillElementFunction(CTFillsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // A nonzero mode inserts a new fill at the index, moving the existing fill there and later
      // ones up by one.
      return this.mode != 0 ? this.target.insertNewFill(index) : this.target.getFillArray(index);
   }
}
