/*
 * Reports how many elements a repeated child list currently holds, reaching the typed size call of
 * many different parent beans through one Supplier; codes 0 to 25 address spreadsheet parts and
 * the rest word-processing parts. A parent and a code are fixed at construction. Each get casts
 * the parent to the class the code names and returns the count boxed as an Integer. Because the
 * count is read on every call, it reflects inserts made after construction.
 */
package app.ooxml.bridge;

import java.util.function.Supplier;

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

/**
 * Supplies an XmlBeans array property's size. The opCode selects which of 30 XMLBeans parent types
 * the target is.
 */
public final class ArraySizeSupplier implements Supplier<Object> {

    /**
     * The numbering is local to this class: CTIgnoredErrorsImpl is code 0 here but 18 in
     * ArraySetter, and CTIndexedColorsImpl is 1 here but 19 there, so codes cannot be passed
     * between the two classes.
     */
    public final int opCode;
    /**
     * Narrowed in get to the class chosen by opCode; a mismatch throws ClassCastException at the
     * call, not at construction.
     */
    public final XmlComplexContentImpl target;

    public ArraySizeSupplier(XmlComplexContentImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    /**
     * Declared to return Object, so callers receive a boxed Integer and must cast it back; an
     * empty list yields 0.
     */
    @Override
    public Object get() {
        return switch (opCode) {
            // Example: code 0 on a CTIgnoredErrorsImpl holding three ignored-error entries returns
            // 3, so indexes 0 to 2 are the ones the matching setter can address.
            case 0 -> ((CTIgnoredErrorsImpl) target).sizeOfIgnoredErrorArray();
            case 1 -> ((CTIndexedColorsImpl) target).sizeOfRgbColorArray();
            case 2 -> ((CTItemsImpl) target).sizeOfItemArray();
            case 3 -> ((CTMergeCellsImpl) target).sizeOfMergeCellArray();
            case 4 -> ((CTNumFmtsImpl) target).sizeOfNumFmtArray();
            case 5 -> ((CTOleObjectsImpl) target).sizeOfOleObjectArray();
            case 6 -> ((CTPageBreakImpl) target).sizeOfBrkArray();
            case 7 -> ((CTPageFieldsImpl) target).sizeOfPageFieldArray();
            case 8 -> ((CTPivotCacheRecordsImpl) target).sizeOfRArray();
            case 9 -> ((CTPivotCachesImpl) target).sizeOfPivotCacheArray();
            case 10 -> ((CTPivotFieldsImpl) target).sizeOfPivotFieldArray();
            case 11 -> ((CTProtectedRangeImpl) target).sizeOfSecurityDescriptorArray();
            case 12 -> ((CTProtectedRangesImpl) target).sizeOfProtectedRangeArray();
            case 13 -> ((CTRowFieldsImpl) target).sizeOfFieldArray();
            // Codes 14 and 15 cover two levels of sheet data: 15 counts rows under a
            // CTSheetDataImpl, and 14 counts cells under one CTRowImpl.
            case 14 -> ((CTRowImpl) target).sizeOfCArray();
            case 15 -> ((CTSheetDataImpl) target).sizeOfRowArray();
            case 16 -> ((CTSheetViewsImpl) target).sizeOfSheetViewArray();
            case 17 -> ((CTSheetsImpl) target).sizeOfSheetArray();
            case 18 -> ((CTSingleXmlCellsImpl) target).sizeOfSingleXmlCellArray();
            case 19 -> ((CTSortStateImpl) target).sizeOfSortConditionArray();
            case 20 -> ((CTSstImpl) target).sizeOfSiArray();
            case 21 -> ((CTTableColumnsImpl) target).sizeOfTableColumnArray();
            case 22 -> ((CTTablePartsImpl) target).sizeOfTablePartArray();
            case 23 -> ((CTTableStyleImpl) target).sizeOfTableStyleElementArray();
            case 24 -> ((CTTableStylesImpl) target).sizeOfTableStyleArray();
            case 25 -> ((CTWorkbookImpl) target).sizeOfFileRecoveryPrArray();
            case 26 -> ((CTAbstractNumImpl) target).sizeOfLvlArray();
            case 27 -> ((CTColumnsImpl) target).sizeOfColArray();
            case 28 -> ((CTCommentsImpl) target).sizeOfCommentArray();
            // Any code other than 0 through 28 lands here and needs a CTCustomXmlPrImpl target.
            default -> ((CTCustomXmlPrImpl) target).sizeOfAttrArray();
        };
    }
}
