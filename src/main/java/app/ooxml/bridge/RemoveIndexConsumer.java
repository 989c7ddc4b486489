/*
 * Removes one child element, chosen by its zero-based position, from one of thirty spreadsheet XML
 * container types through the plain Consumer interface, so callers pass a boxed Integer. The
 * target is held as the common XmlBeans base type. On each call the fixed mode decides which
 * concrete type the target is cast to and which remove method runs. The mode numbers match those
 * of SizeOfArraySupplier, so a supplier and a consumer built with the same target and mode count
 * and remove from the same list.
 */
package app.ooxml.bridge;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCalcChainImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellStyleXfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellWatchesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCellXfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCfRuleImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTColFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTColsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCommentListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTConditionalFormattingImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTControlsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomPropertiesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomSheetViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomWorkbookViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataBarImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataValidationsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDefinedNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDxfsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExtensionListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalDefinedNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalReferencesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalRowImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetDataSetImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTExternalSheetNamesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFillsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFontsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTFunctionGroupsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTHyperlinksImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIconSetImpl;

public final class RemoveIndexConsumer implements Consumer {
   // Selects which element type of the target the index is removed from.
   public final int mode;
   /**
    * This field uses the shared base type so one class can serve every container. Nothing checks
    * at construction that the target matches the mode, so a mismatch only shows up as a
    * ClassCastException inside accept.
    */
   public final XmlComplexContentImpl target;

   public RemoveIndexConsumer(XmlComplexContentImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void accept(Object arg) {
      // Unboxing requires an Integer argument; null throws a NullPointerException before any
      // element is touched.
      int index = ((Integer)arg).intValue();
      // Each removal shrinks the chosen list by one and moves later elements down one position.
      // For example, removing index 1 from three fills leaves two, with the former third fill now
      // at index 1.
      switch (this.mode) {
         case 0:
            ((CTCalcChainImpl)this.target).removeC(index);
            break;
         // Modes 1 and 3 both call removeXf, but on different container types, so only the cast
         // separates the two lists.
         case 1:
            ((CTCellStyleXfsImpl)this.target).removeXf(index);
            break;
         case 2:
            ((CTCellWatchesImpl)this.target).removeCellWatch(index);
            break;
         case 3:
            ((CTCellXfsImpl)this.target).removeXf(index);
            break;
         // This is the same list that CfRuleFormulaFunction reads and inserts into when it is
         // built on the same rule.
         case 4:
            ((CTCfRuleImpl)this.target).removeFormula(index);
            break;
         case 5:
            ((CTColFieldsImpl)this.target).removeField(index);
            break;
         case 6:
            ((CTColsImpl)this.target).removeCol(index);
            break;
         case 7:
            ((CTCommentListImpl)this.target).removeComment(index);
            break;
         case 8:
            ((CTConditionalFormattingImpl)this.target).removeCfRule(index);
            break;
         case 9:
            ((CTControlsImpl)this.target).removeControl(index);
            break;
         case 10:
            ((CTCustomPropertiesImpl)this.target).removeCustomPr(index);
            break;
         case 11:
            ((CTCustomSheetViewsImpl)this.target).removeCustomSheetView(index);
            break;
         case 12:
            ((CTCustomWorkbookViewsImpl)this.target).removeCustomWorkbookView(index);
            break;
         // Mode 13 and the default case both remove a cfvo entry, so the target's actual type must
         // match the mode that was chosen.
         case 13:
            ((CTDataBarImpl)this.target).removeCfvo(index);
            break;
         case 14:
            ((CTDataFieldsImpl)this.target).removeDataField(index);
            break;
         case 15:
            ((CTDataValidationsImpl)this.target).removeDataValidation(index);
            break;
         // Modes 16 and 19 both call removeDefinedName, on CTDefinedNamesImpl and
         // CTExternalDefinedNamesImpl respectively.
         case 16:
            ((CTDefinedNamesImpl)this.target).removeDefinedName(index);
            break;
         case 17:
            ((CTDxfsImpl)this.target).removeDxf(index);
            break;
         case 18:
            ((CTExtensionListImpl)this.target).removeExt(index);
            break;
         case 19:
            ((CTExternalDefinedNamesImpl)this.target).removeDefinedName(index);
            break;
         // Modes 20, 23 and 24 act on the same containers as ExternalReferenceElementFunction,
         // ExternalSheetDataElementFunction and SheetNameElementFunction, so removals here shift
         // the indexes those functions see.
         case 20:
            ((CTExternalReferencesImpl)this.target).removeExternalReference(index);
            break;
         case 21:
            ((CTExternalRowImpl)this.target).removeCell(index);
            break;
         case 22:
            ((CTExternalSheetDataImpl)this.target).removeRow(index);
            break;
         case 23:
            ((CTExternalSheetDataSetImpl)this.target).removeSheetData(index);
            break;
         case 24:
            ((CTExternalSheetNamesImpl)this.target).removeSheetName(index);
            break;
         case 25:
            ((CTFillsImpl)this.target).removeFill(index);
            break;
         case 26:
            ((CTFontsImpl)this.target).removeFont(index);
            break;
         case 27:
            ((CTFunctionGroupsImpl)this.target).removeFunctionGroup(index);
            break;
         case 28:
            ((CTHyperlinksImpl)this.target).removeHyperlink(index);
            break;
         // Any mode outside 0 to 28, negative values included, lands here and treats the target as
         // an icon set.
         default:
            ((CTIconSetImpl)this.target).removeCfvo(index);
      }

   }
}
