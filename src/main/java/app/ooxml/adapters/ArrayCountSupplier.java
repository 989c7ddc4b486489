package app.ooxml.adapters;

import java.util.function.Supplier;

import javax.crypto.SecretKey;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.hssf.eventusermodel.dummyrecord.MissingRowDummyRecord;
import org.apache.poi.hssf.record.common.FeatFormulaErr2;
import org.apache.poi.hssf.record.common.FeatSmartTag;
import org.apache.poi.ss.formula.Formula;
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

/**
 * Reads one value from target, chosen by op. For most ops this is the size of a repeated child
 * list, boxed as Integer. Ops 0 to 17 and 24 upward match ListElementRemover, so the same target
 * and op there remove from the list counted here.
 */
public final class ArrayCountSupplier implements Supplier<Object> {

    public final int op;
    public final Object target;

    public ArrayCountSupplier(Object target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object get() {
        // The result type varies by op, so callers must cast to what that case returns. An unknown
        // op falls to the default and treats target as CTCacheFieldsImpl. An empty list gives 0,
        // and valid indexes run from 0 to the size minus 1.
        return switch (op) {
            case 0 -> ((CTTableRowImpl) target).sizeOfTcArray();
            case 1 -> ((CTTableStyleListImpl) target).sizeOfTblStyleArray();
            case 2 -> ((CTTextBodyImpl) target).sizeOfPArray();
            case 3 -> ((CTTextTabStopListImpl) target).sizeOfTabArray();
            case 4 -> ((CTPropertiesImpl) target).sizeOfPropertyArray();
            case 5 -> ((CTDImpl) target).sizeOfEArray();
            case 6 -> ((CTMCSImpl) target).sizeOfMcArray();
            case 7 -> ((CTMImpl) target).sizeOfMrArray();
            case 8 -> ((CTMRImpl) target).sizeOfEArray();
            case 9 -> ((CTOMathParaImpl) target).sizeOfOMathArray();
            case 10 -> ((CTCommentAuthorListImpl) target).sizeOfCmAuthorArray();
            case 11 -> ((CTCommentListImpl) target).sizeOfCmArray();
            case 12 -> ((CTCustomerDataListImpl) target).sizeOfCustDataArray();
            case 13 -> ((CTEmbeddedFontListImpl) target).sizeOfEmbeddedFontArray();
            case 14 -> ((CTExtensionListImpl) target).sizeOfExtArray();
            case 15 -> ((CTSlideIdListImpl) target).sizeOfSldIdArray();
            case 16 -> ((CTSlideMasterIdListImpl) target).sizeOfSldMasterIdArray();
            case 17 -> ((CTTLTimeConditionListImpl) target).sizeOfCondArray();
            // Cases 18 to 23 return something other than a count: a String, a row number, raw
            // values or encoded bytes, each typed by its own call.
            case 18 -> ((ClassID) target).toString();
            case 19 -> ((MissingRowDummyRecord) target).getRowNumber();
            case 20 -> ((FeatFormulaErr2) target)._getRawErrorCheckValue();
            case 21 -> FeatSmartTag.a((FeatSmartTag) target);
            // Key.getEncoded returns null for a key with no encoding, so this case can yield null.
            case 22 -> ((SecretKey) target).getEncoded();
            case 23 -> ((Formula) target).getExpReference();
            case 24 -> ((CTAuthorsImpl) target).sizeOfAuthorArray();
            case 25 -> ((CTAutoFilterImpl) target).sizeOfFilterColumnArray();
            case 26 -> ((CTBookViewsImpl) target).sizeOfWorkbookViewArray();
            case 27 -> ((CTBordersImpl) target).sizeOfBorderArray();
            case 28 -> ((CTCacheFieldImpl) target).sizeOfMpMapArray();
            default -> ((CTCacheFieldsImpl) target).sizeOfCacheFieldArray();
        };
    }
}
