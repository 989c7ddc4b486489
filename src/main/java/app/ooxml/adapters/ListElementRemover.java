package app.ooxml.adapters;

import java.util.BitSet;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.zip.j0_2;
import org.apache.commons.compress.archivers.zip.x0_2;
import org.apache.poi.poifs.crypt.dsig.services.RevocationData;
import org.apache.poi.sl.extractor.SlideShowExtractor;
import org.apache.poi.xslf.model.CharacterPropertyFetcher;
import org.apache.poi.xslf.model.ParagraphPropertyFetcher;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableRowImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextTabStopListImpl;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.impl.CTPropertiesImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTDImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMCSImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTMRImpl;
import org.openxmlformats.schemas.officeDocument.x2006.math.impl.CTOMathParaImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentAuthorListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCommentListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTCustomerDataListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTEmbeddedFontListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTExtensionListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideIdListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTSlideMasterIdListImpl;
import org.openxmlformats.schemas.presentationml.x2006.main.impl.CTTLTimeConditionListImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAuthorsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAutoFilterImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTBookViewsImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTBordersImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCacheFieldImpl;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCacheFieldsImpl;

import text.TextSink;

/**
 * Runs one of thirty fixed actions on target, chosen by op. Both are set at construction, so one
 * instance always does the same thing. Most ops remove the list element at the index passed to
 * accept.
 */
public final class ListElementRemover implements Consumer<Object> {

    public final int op;
    public final Object target;

    /**
     * target must have the type that op's case casts to. Nothing checks this here, so a mismatch
     * shows up only when accept runs, as a ClassCastException.
     */
    public ListElementRemover(Object target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        // Any op not listed, including a negative one, takes the default branch and treats target
        // as CTCacheFieldsImpl. Removing index i shifts later elements down by one, so to drop
        // items 1 and 3 of five, remove 3 first and then 1.
        switch (op) {
            // In the index cases arg is unboxed, so a null arg throws NullPointerException before
            // the list is touched.
            case 0 -> ((CTTableRowImpl) target).removeTc((Integer) arg);
            case 1 -> ((CTTableStyleListImpl) target).removeTblStyle((Integer) arg);
            case 2 -> ((CTTextBodyImpl) target).removeP((Integer) arg);
            case 3 -> ((CTTextTabStopListImpl) target).removeTab((Integer) arg);
            case 4 -> ((CTPropertiesImpl) target).removeProperty((Integer) arg);
            case 5 -> ((CTDImpl) target).removeE((Integer) arg);
            case 6 -> ((CTMCSImpl) target).removeMc((Integer) arg);
            case 7 -> ((CTMImpl) target).removeMr((Integer) arg);
            case 8 -> ((CTMRImpl) target).removeE((Integer) arg);
            case 9 -> ((CTOMathParaImpl) target).removeOMath((Integer) arg);
            case 10 -> ((CTCommentAuthorListImpl) target).removeCmAuthor((Integer) arg);
            case 11 -> ((CTCommentListImpl) target).removeCm((Integer) arg);
            case 12 -> ((CTCustomerDataListImpl) target).removeCustData((Integer) arg);
            case 13 -> ((CTEmbeddedFontListImpl) target).removeEmbeddedFont((Integer) arg);
            case 14 -> ((CTExtensionListImpl) target).removeExt((Integer) arg);
            case 15 -> ((CTSlideIdListImpl) target).removeSldId((Integer) arg);
            case 16 -> ((CTSlideMasterIdListImpl) target).removeSldMasterId((Integer) arg);
            case 17 -> ((CTTLTimeConditionListImpl) target).removeCond((Integer) arg);
            // Cases 18 to 23 are not removals. Here arg is not an index but whatever type each
            // cast names.
            case 18 -> x0_2.a((x0_2) target, (j0_2) arg);
            case 19 -> ((RevocationData) target).addCRL((byte[]) arg);
            case 20 -> SlideShowExtractor.k((BitSet) target, (String) arg);
            case 21 -> SlideShowExtractor.p((TextSink) target, (String) arg);
            case 22 -> ((CharacterPropertyFetcher) target).setValue(arg);
            case 23 -> ((ParagraphPropertyFetcher) target).setValue(arg);
            case 24 -> ((CTAuthorsImpl) target).removeAuthor((Integer) arg);
            case 25 -> ((CTAutoFilterImpl) target).removeFilterColumn((Integer) arg);
            case 26 -> ((CTBookViewsImpl) target).removeWorkbookView((Integer) arg);
            case 27 -> ((CTBordersImpl) target).removeBorder((Integer) arg);
            case 28 -> ((CTCacheFieldImpl) target).removeMpMap((Integer) arg);
            default -> ((CTCacheFieldsImpl) target).removeCacheField((Integer) arg);
        };
    }
}
