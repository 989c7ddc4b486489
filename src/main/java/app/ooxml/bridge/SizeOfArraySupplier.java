/*
 * Counts the child elements of one of thirty spreadsheet XML container types and returns the
 * count, boxed as an Integer, through the plain Supplier interface. Like RemoveIndexConsumer, it
 * keeps the target as the common XmlBeans base type and lets a fixed mode pick the cast and the
 * sizeOf method on each call, using the identical mode table. A caller can read the count first
 * and use it to bound the indexes it passes to the matching element functions or to the remove
 * consumer.
 */
package app.ooxml.bridge;

import java.util.function.Supplier;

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

public final class SizeOfArraySupplier implements Supplier {
   // Selects which element type of the target is counted.
   public final int mode;
   /**
    * The target is held as the base type, so the mode must name its actual class; otherwise get
    * throws a ClassCastException instead of returning a count.
    */
   public final XmlComplexContentImpl target;

   /**
    * The size is read anew on every get rather than captured here, so the supplier reflects
    * inserts and removals made after construction.
    */
   public SizeOfArraySupplier(XmlComplexContentImpl target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final Object get() {
      int size;
      // With a count of n, the valid zero-based positions for reading or removing are 0 to n-1; a
      // count of 0 means no index is readable.
      switch (this.mode) {
         case 0:
            size = ((CTCalcChainImpl)this.target).sizeOfCArray();
            break;
         case 1:
            // Modes 1 and 3 both call sizeOfXfArray. Only the cast tells a CTCellStyleXfsImpl
            // target from a CTCellXfsImpl one, matching CellStyleXfElementFunction and
            // CellXfElementFunction respectively.
            size = ((CTCellStyleXfsImpl)this.target).sizeOfXfArray();
            break;
         case 2:
            size = ((CTCellWatchesImpl)this.target).sizeOfCellWatchArray();
            break;
         case 3:
            size = ((CTCellXfsImpl)this.target).sizeOfXfArray();
            break;
         case 4:
            // This one count bounds both the text reads and the typed reads of
            // CfRuleFormulaFunction, since both index the same formula list.
            size = ((CTCfRuleImpl)this.target).sizeOfFormulaArray();
            break;
         case 5:
            size = ((CTColFieldsImpl)this.target).sizeOfFieldArray();
            break;
         case 6:
            size = ((CTColsImpl)this.target).sizeOfColArray();
            break;
         case 7:
            size = ((CTCommentListImpl)this.target).sizeOfCommentArray();
            break;
         case 8:
            size = ((CTConditionalFormattingImpl)this.target).sizeOfCfRuleArray();
            break;
         case 9:
            size = ((CTControlsImpl)this.target).sizeOfControlArray();
            break;
         case 10:
            size = ((CTCustomPropertiesImpl)this.target).sizeOfCustomPrArray();
            break;
         case 11:
            size = ((CTCustomSheetViewsImpl)this.target).sizeOfCustomSheetViewArray();
            break;
         case 12:
            size = ((CTCustomWorkbookViewsImpl)this.target).sizeOfCustomWorkbookViewArray();
            break;
         case 13:
            // Mode 13 and the default case both count cfvo entries, on a data bar and an icon set
            // respectively.
            size = ((CTDataBarImpl)this.target).sizeOfCfvoArray();
            break;
         case 14:
            size = ((CTDataFieldsImpl)this.target).sizeOfDataFieldArray();
            break;
         case 15:
            size = ((CTDataValidationsImpl)this.target).sizeOfDataValidationArray();
            break;
         case 16:
            // Modes 16 and 19 both count defined names, on CTDefinedNamesImpl and
            // CTExternalDefinedNamesImpl respectively; the cast picks which.
            size = ((CTDefinedNamesImpl)this.target).sizeOfDefinedNameArray();
            break;
         case 17:
            size = ((CTDxfsImpl)this.target).sizeOfDxfArray();
            break;
         case 18:
            size = ((CTExtensionListImpl)this.target).sizeOfExtArray();
            break;
         case 19:
            size = ((CTExternalDefinedNamesImpl)this.target).sizeOfDefinedNameArray();
            break;
         case 20:
            // For example, if ExternalReferenceElementFunction in insert mode adds one reference
            // to a list of two, this mode returns 3 on the next get.
            size = ((CTExternalReferencesImpl)this.target).sizeOfExternalReferenceArray();
            break;
         case 21:
            size = ((CTExternalRowImpl)this.target).sizeOfCellArray();
            break;
         case 22:
            // Counts the rows of one external sheet-data element; mode 21 counts the cells inside
            // a single row.
            size = ((CTExternalSheetDataImpl)this.target).sizeOfRowArray();
            break;
         case 23:
            size = ((CTExternalSheetDataSetImpl)this.target).sizeOfSheetDataArray();
            break;
         case 24:
            size = ((CTExternalSheetNamesImpl)this.target).sizeOfSheetNameArray();
            break;
         case 25:
            size = ((CTFillsImpl)this.target).sizeOfFillArray();
            break;
         case 26:
            size = ((CTFontsImpl)this.target).sizeOfFontArray();
            break;
         case 27:
            size = ((CTFunctionGroupsImpl)this.target).sizeOfFunctionGroupArray();
            break;
         case 28:
            size = ((CTHyperlinksImpl)this.target).sizeOfHyperlinkArray();
            break;
         default:
            // Any mode outside 0 to 28, negative values included, is read here as an icon-set
            // count.
            size = ((CTIconSetImpl)this.target).sizeOfCfvoArray();
      }

      // The int is autoboxed to Integer because the raw Supplier's get returns Object.
      return size;
   }
}
