/*
 * Writes one element of a repeated child list on a spreadsheet XML bean, reaching the typed
 * set-at-index calls of many different parent classes through a single BiConsumer. The constructor
 * pairs a parent bean with an integer code. Each accept call then casts the parent to the class
 * that code stands for, unboxes the index, casts the child to that parent's element type and
 * forwards to the generated setter. Nothing is checked up front, so a code that does not match the
 * parent's runtime class shows up as a ClassCastException only when accept runs. The codes belong
 * to this class alone and do not line up with those of ArraySizeSupplier.
 */
package app.ooxml.bridge;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTBreak;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCfvo;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCustomSheetView;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCustomWorkbookView;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataField;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataValidation;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDefinedName;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDxf;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExtension;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalDefinedName;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalReference;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalRow;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalSheetData;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTExternalSheetName;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTField;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFill;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFont;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTHyperlink;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTIgnoredError;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTItem;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTMergeCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTNumFmt;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTOleObject;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTPageField;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTPivotCache;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTPivotField;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTProtectedRange;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRgbColor;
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
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTHyperlinksImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIconSetImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIgnoredErrorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIndexedColorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTItemsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTMergeCellsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTNumFmtsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTOleObjectsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageBreakImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPageFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotCachesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTPivotFieldsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTProtectedRangesImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowFieldsImpl;

/**
 * Sets a child at an index within an XmlBeans array property. The opCode selects which of 30
 * XMLBeans parent types the target is.
 */
public final class ArraySetter implements BiConsumer<Object, Object> {

    /**
     * Chooses the switch branch in accept: 0 through 28 name specific parent classes, and every
     * other value, negative ones included, falls to the CTRowFieldsImpl branch.
     */
    public final int opCode;
    /**
     * Held under the common XmlBeans base type and narrowed on each call, so one field can carry
     * any of the parent classes; it is final, so an instance always writes into the same parent.
     */
    public final XmlComplexContentImpl target;

    /**
     * The pair is stored as given; a target that does not match the code is only caught by the
     * cast inside accept.
     */
    public ArraySetter(XmlComplexContentImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    /**
     * The index arrives boxed because of the BiConsumer signature; a null index fails on unboxing
     * with a NullPointerException, and any non-Integer value, such as a Long, fails the cast.
     */
    @Override
    public void accept(Object index, Object child) {
        int i = (Integer) index;
        // Each branch uses the generated set-at-index call for an existing position. For example,
        // code 19 with a CTIndexedColorsImpl parent, index 2 and a CTRgbColor child writes that
        // color into the parent's third entry; new entries come from the insert branch of an
        // accessor such as RgbColorAccessor.
        switch (opCode) {
            case 0 -> ((CTCustomSheetViewsImpl) target).setCustomSheetViewArray(i, (CTCustomSheetView) child);
            case 1 -> ((CTCustomWorkbookViewsImpl) target).setCustomWorkbookViewArray(i, (CTCustomWorkbookView) child);
            // Codes 2 and 17 take the same CTCfvo element type but address different parents, a
            // data bar and an icon set, so the code must follow the parent and not the child type.
            case 2 -> ((CTDataBarImpl) target).setCfvoArray(i, (CTCfvo) child);
            case 3 -> ((CTDataFieldsImpl) target).setDataFieldArray(i, (CTDataField) child);
            case 4 -> ((CTDataValidationsImpl) target).setDataValidationArray(i, (CTDataValidation) child);
            case 5 -> ((CTDefinedNamesImpl) target).setDefinedNameArray(i, (CTDefinedName) child);
            case 6 -> ((CTDxfsImpl) target).setDxfArray(i, (CTDxf) child);
            case 7 -> ((CTExtensionListImpl) target).setExtArray(i, (CTExtension) child);
            // This branch and code 5 both call setDefinedNameArray, yet the child type differs,
            // CTExternalDefinedName here against CTDefinedName there, so swapping the two codes
            // fails at the child cast.
            case 8 -> ((CTExternalDefinedNamesImpl) target).setDefinedNameArray(i, (CTExternalDefinedName) child);
            case 9 -> ((CTExternalReferencesImpl) target).setExternalReferenceArray(i, (CTExternalReference) child);
            case 10 -> ((CTExternalRowImpl) target).setCellArray(i, (CTExternalCell) child);
            case 11 -> ((CTExternalSheetDataImpl) target).setRowArray(i, (CTExternalRow) child);
            case 12 -> ((CTExternalSheetDataSetImpl) target).setSheetDataArray(i, (CTExternalSheetData) child);
            case 13 -> ((CTExternalSheetNamesImpl) target).setSheetNameArray(i, (CTExternalSheetName) child);
            case 14 -> ((CTFillsImpl) target).setFillArray(i, (CTFill) child);
            case 15 -> ((CTFontsImpl) target).setFontArray(i, (CTFont) child);
            case 16 -> ((CTHyperlinksImpl) target).setHyperlinkArray(i, (CTHyperlink) child);
            case 17 -> ((CTIconSetImpl) target).setCfvoArray(i, (CTCfvo) child);
            case 18 -> ((CTIgnoredErrorsImpl) target).setIgnoredErrorArray(i, (CTIgnoredError) child);
            case 19 -> ((CTIndexedColorsImpl) target).setRgbColorArray(i, (CTRgbColor) child);
            case 20 -> ((CTItemsImpl) target).setItemArray(i, (CTItem) child);
            case 21 -> ((CTMergeCellsImpl) target).setMergeCellArray(i, (CTMergeCell) child);
            case 22 -> ((CTNumFmtsImpl) target).setNumFmtArray(i, (CTNumFmt) child);
            case 23 -> ((CTOleObjectsImpl) target).setOleObjectArray(i, (CTOleObject) child);
            case 24 -> ((CTPageBreakImpl) target).setBrkArray(i, (CTBreak) child);
            case 25 -> ((CTPageFieldsImpl) target).setPageFieldArray(i, (CTPageField) child);
            case 26 -> ((CTPivotCachesImpl) target).setPivotCacheArray(i, (CTPivotCache) child);
            case 27 -> ((CTPivotFieldsImpl) target).setPivotFieldArray(i, (CTPivotField) child);
            case 28 -> ((CTProtectedRangesImpl) target).setProtectedRangeArray(i, (CTProtectedRange) child);
            // Catch-all for any code outside 0 to 28: with code 29 or any unlisted value the
            // target must be a CTRowFieldsImpl taking CTField children, otherwise the cast throws.
            default -> ((CTRowFieldsImpl) target).setFieldArray(i, (CTField) child);
        }
    }
}
