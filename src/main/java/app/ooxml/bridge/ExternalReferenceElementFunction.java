/*
 * Reads or inserts the external references of one CTExternalReferencesImpl by boxed Integer
 * position, with the mode fixed at construction.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalReferencesImpl;

public final class ExternalReferenceElementFunction implements Function {
   // 0 reads the element at the index, anything else inserts a new one there.
   public final int mode;
   public final CTExternalReferencesImpl target;

   public ExternalReferenceElementFunction(CTExternalReferencesImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object apply(Object arg) {
      int index = ((Integer)arg).intValue();
      // For example, mode 0 with index 2 returns the third existing reference, while mode 1 with
      // index 2 creates a new reference that becomes the third.
      return this.mode != 0 ? this.target.insertNewExternalReference(index) : this.target.getExternalReferenceArray(index);
   }
}
