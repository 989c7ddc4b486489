/*
 * Sends an indexed replace to one of twenty-eight generated list setters, covering both
 * spreadsheet and word-processing containers, behind a single two-argument callback. The
 * constructor fixes a container and a mode number. Each accept call downcasts the container to the
 * implementation class that mode names, unboxes the index, casts the element and then calls that
 * class's setter. Nothing checks that the mode fits the container, so a mismatch shows up only as
 * a ClassCastException when accept runs.
 */
package app.ooxml.bridge;

import java.util.function.BiConsumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTFileRecoveryPr;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRow;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRst;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSelection;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetView;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSingleXmlCell;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSortCondition;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableColumn;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTablePart;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableStyle;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTTableStyleElement;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetDataImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTSheetViewImpl;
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
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTAttr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTComment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFtnEdn;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLsdException;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTNumLvl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSdtListItem;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTString;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTStyle;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTabStop;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTAbstractNumImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTCommentsImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTCustomXmlPrImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTEndnotesImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTFootnotesImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTLatentStylesImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTNumImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTSdtComboBoxImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTSdtDropDownListImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTSdtEndPrImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTSettingsImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTSmartTagPrImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTStylesImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTabsImpl;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.impl.CTTblGridBaseImpl;

/** Replaces the element at an index; the mode selects which kind of element list the target holds. */
public final class ElementArraySetter implements BiConsumer {
    /**
     * Picks the switch branch and stays fixed for the object's life. Values 0 to 26 each have
     * their own branch; every other int, negatives included, falls to the grid column branch.
     */
    public final int mode;
    /**
     * Held as the common XMLBeans base type so one class can serve every container. The runtime
     * type must be the class cast in the branch for this mode.
     */
    public final XmlComplexContentImpl target;

    /**
     * Stores the pair without validation. A null target fails only at the first accept, as a
     * NullPointerException from the setter call.
     */
    public ElementArraySetter(final XmlComplexContentImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * The interface is raw, so both arguments arrive as Object. i must be a boxed Integer: null
     * throws NullPointerException on unboxing, and a Long throws ClassCastException. elem must be
     * the element type of the chosen branch.
     */
    @Override
    public final void accept(Object i, Object elem) {
        // Example: mode 1 with i = 4 and a CTRow casts the target to CTSheetDataImpl and replaces
        // its fifth row with that CTRow.
        switch (mode) {
        // The remover numbers the same row container 14, so mode numbers are not shared between
        // these two classes.
        case 0 -> ((CTRowImpl) target).setCArray((int) i, (CTCell) elem);
        case 1 -> ((CTSheetDataImpl) target).setRowArray((int) i, (CTRow) elem);
        case 2 -> ((CTSheetViewImpl) target).setSelectionArray((int) i, (CTSelection) elem);
        case 3 -> ((CTSheetViewsImpl) target).setSheetViewArray((int) i, (CTSheetView) elem);
        case 4 -> ((CTSheetsImpl) target).setSheetArray((int) i, (CTSheet) elem);
        case 5 -> ((CTSingleXmlCellsImpl) target).setSingleXmlCellArray((int) i, (CTSingleXmlCell) elem);
        case 6 -> ((CTSortStateImpl) target).setSortConditionArray((int) i, (CTSortCondition) elem);
        // Shared string items are CTRst elements, so elem must be that type and not a String.
        case 7 -> ((CTSstImpl) target).setSiArray((int) i, (CTRst) elem);
        case 8 -> ((CTTableColumnsImpl) target).setTableColumnArray((int) i, (CTTableColumn) elem);
        case 9 -> ((CTTablePartsImpl) target).setTablePartArray((int) i, (CTTablePart) elem);
        case 10 -> ((CTTableStyleImpl) target).setTableStyleElementArray((int) i, (CTTableStyleElement) elem);
        case 11 -> ((CTTableStylesImpl) target).setTableStyleArray((int) i, (CTTableStyle) elem);
        // Of the workbook's child lists, only file recovery properties are reachable through this
        // mode.
        case 12 -> ((CTWorkbookImpl) target).setFileRecoveryPrArray((int) i, (CTFileRecoveryPr) elem);
        // Modes 13 to 26 and the default all cast to word-processing classes.
        case 13 -> ((CTAbstractNumImpl) target).setLvlArray((int) i, (CTLvl) elem);
        case 14 -> ((CTCommentsImpl) target).setCommentArray((int) i, (CTComment) elem);
        case 15 -> ((CTCustomXmlPrImpl) target).setAttrArray((int) i, (CTAttr) elem);
        // Endnotes and footnotes share CTFtnEdn as their element type, so only the mode decides
        // which container cast runs. A footnotes container given mode 16 fails at the container
        // cast, not at the element cast.
        case 16 -> ((CTEndnotesImpl) target).setEndnoteArray((int) i, (CTFtnEdn) elem);
        case 17 -> ((CTFootnotesImpl) target).setFootnoteArray((int) i, (CTFtnEdn) elem);
        case 18 -> ((CTLatentStylesImpl) target).setLsdExceptionArray((int) i, (CTLsdException) elem);
        case 19 -> ((CTNumImpl) target).setLvlOverrideArray((int) i, (CTNumLvl) elem);
        // Combo box and drop-down list both take CTSdtListItem, so here too the mode alone must
        // match the container.
        case 20 -> ((CTSdtComboBoxImpl) target).setListItemArray((int) i, (CTSdtListItem) elem);
        case 21 -> ((CTSdtDropDownListImpl) target).setListItemArray((int) i, (CTSdtListItem) elem);
        case 22 -> ((CTSdtEndPrImpl) target).setRPrArray((int) i, (CTRPr) elem);
        case 23 -> ((CTSettingsImpl) target).setAttachedSchemaArray((int) i, (CTString) elem);
        // Uses the same CTAttr element type as mode 15, but on a smart tag properties container.
        case 24 -> ((CTSmartTagPrImpl) target).setAttrArray((int) i, (CTAttr) elem);
        case 25 -> ((CTStylesImpl) target).setStyleArray((int) i, (CTStyle) elem);
        case 26 -> ((CTTabsImpl) target).setTabArray((int) i, (CTTabStop) elem);
        // Catch-all: any mode outside 0 to 26 lands here. Unless the target happens to be a grid
        // container, the result is a ClassCastException.
        default -> ((CTTblGridBaseImpl) target).setGridColArray((int) i, (CTTblGridCol) elem);
        }
    }
}
