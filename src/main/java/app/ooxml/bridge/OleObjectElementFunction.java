package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTOleObjectsImpl;

public final class OleObjectElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTOleObjectsImpl target;

   public OleObjectElementFunction(CTOleObjectsImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      // A null argument fails the unboxing with a NullPointerException before the target is
      // touched, and any other non-Integer fails the cast.
      int index = ((Integer)arg).intValue();
      return this.mode != 0 ? this.target.insertNewOleObject(index) : this.target.getOleObjectArray(index);
   }
}
