/*
 * Sends an indexed delete to one of thirty generated remove methods behind a single-argument
 * callback. The container and mode are fixed at construction. accept downcasts the container to
 * the class that the mode names, unboxes the index and removes that child. Mode numbers here
 * follow their own order, so the same container gets a different number than in the setter: a row
 * is 14 here and 0 there.
 */
package app.ooxml.bridge;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIgnoredErrorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIndexedColorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTItemsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTMergeCellsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTNumFmtsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTOleObjectsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageBreakImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCacheRecordsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCachesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTProtectedRangeImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTProtectedRangesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetDataImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSingleXmlCellsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSortStateImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSstImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableColumnsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTablePartsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStylesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTWorkbookImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTAbstractNumImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTColumnsImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTCommentsImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTCustomXmlPrImpl;

/** Removes the element at an index; the mode selects which kind of element list the target holds. */
public final class ElementRemover implements Consumer {
    /**
     * Values 0 to 28 each have their own branch; any other int goes to the custom XML attribute
     * branch.
     */
    public final int mode;
    /**
     * Must be an instance of the class cast in this mode's branch. A mismatch fails only at
     * accept, with a ClassCastException.
     */
    public final XmlComplexContentImpl target;

    /**
     * Stores the pair without checks. A null target fails as a NullPointerException on the first
     * accept.
     */
    public ElementRemover(final XmlComplexContentImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * i must be a boxed Integer; null throws NullPointerException on unboxing.
     */
    @Override
    public final void accept(final Object i) {
        // Removing shifts later siblings down one index. Deleting index 1 from three children
        // leaves two, and the former index 2 is now at 1. To drop several children by index, go
        // from highest to lowest.
        switch (mode) {
        case 0 -> ((CTIgnoredErrorsImpl) target).removeIgnoredError((int) i);
        case 1 -> ((CTIndexedColorsImpl) target).removeRgbColor((int) i);
        case 2 -> ((CTItemsImpl) target).removeItem((int) i);
        case 3 -> ((CTMergeCellsImpl) target).removeMergeCell((int) i);
        case 4 -> ((CTNumFmtsImpl) target).removeNumFmt((int) i);
        case 5 -> ((CTOleObjectsImpl) target).removeOleObject((int) i);
        case 6 -> ((CTPageBreakImpl) target).removeBrk((int) i);
        case 7 -> ((CTPageFieldsImpl) target).removePageField((int) i);
        case 8 -> ((CTPivotCacheRecordsImpl) target).removeR((int) i);
        case 9 -> ((CTPivotCachesImpl) target).removePivotCache((int) i);
        case 10 -> ((CTPivotFieldsImpl) target).removePivotField((int) i);
        // Mode 11 works on a single protected range, not on the ranges list of mode 12. It removes
        // one of that range's security descriptors.
        case 11 -> ((CTProtectedRangeImpl) target).removeSecurityDescriptor((int) i);
        case 12 -> ((CTProtectedRangesImpl) target).removeProtectedRange((int) i);
        case 13 -> ((CTRowFieldsImpl) target).removeField((int) i);
        case 14 -> ((CTRowImpl) target).removeC((int) i);
        case 15 -> ((CTSheetDataImpl) target).removeRow((int) i);
        case 16 -> ((CTSheetViewsImpl) target).removeSheetView((int) i);
        case 17 -> ((CTSheetsImpl) target).removeSheet((int) i);
        case 18 -> ((CTSingleXmlCellsImpl) target).removeSingleXmlCell((int) i);
        case 19 -> ((CTSortStateImpl) target).removeSortCondition((int) i);
        case 20 -> ((CTSstImpl) target).removeSi((int) i);
        case 21 -> ((CTTableColumnsImpl) target).removeTableColumn((int) i);
        case 22 -> ((CTTablePartsImpl) target).removeTablePart((int) i);
        case 23 -> ((CTTableStyleImpl) target).removeTableStyleElement((int) i);
        case 24 -> ((CTTableStylesImpl) target).removeTableStyle((int) i);
        case 25 -> ((CTWorkbookImpl) target).removeFileRecoveryPr((int) i);
        // Modes 26 to 28 and the default all cast to word-processing classes.
        case 26 -> ((CTAbstractNumImpl) target).removeLvl((int) i);
        case 27 -> ((CTColumnsImpl) target).removeCol((int) i);
        case 28 -> ((CTCommentsImpl) target).removeComment((int) i);
        // Catch-all: any mode outside 0 to 28, negatives included, ends here. Unless the target is
        // a custom XML properties container, it fails with a ClassCastException.
        default -> ((CTCustomXmlPrImpl) target).removeAttr((int) i);
        }
    }
}
