/*
 * Removes one element, by index, from a repeating child list of an XMLBeans complex-content
 * object, through the raw Consumer interface. The constructor stores a target and an integer kind.
 * accept() casts the target to the concrete class that kind selects and calls that class's remove
 * method with the index it receives. Kind numbers map to the same classes and lists as in
 * ArraySizeSupplier. Pairing both over one target lets a caller read the count and then remove
 * entries whose index lies in the range 0 to count minus one.
 */
package app.xmlbeans.ops;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestCaseImpl;
import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;
import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ExtensionconfigImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemaEntryImpl;
import org.apache.xmlbeans.impl.xb.xsdownload.impl.DownloadedSchemasDocumentImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.KeybaseImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.impl.UnionDocumentImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTCustSplitImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTDLblsImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTDoughnutChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTExtensionListImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTLegendImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTNumDataImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTPie3DChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTPieChartImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTPieSerImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTRadarSerImpl;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTStrDataImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTConnectionSiteListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTDashStopListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTEffectStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTFontCollectionImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTGeomGuideListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTGradientStopListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTLineStyleListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTOfficeArtExtensionListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DCubicBezierToImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPath2DListImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableGridImpl;
import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableImpl;

/**
 * Because Consumer is used raw, accept takes Object. Callers must pass an Integer index, since
 * every branch casts the value to Integer and unboxes it.
 */
public final class IndexRemover implements Consumer {
  // selects which element list of the target is shrunk
  public final int kind;
  /**
   * The target is kept as the shared base type and cast on each call. A target whose class differs
   * from the one kind selects throws ClassCastException only when accept runs.
   */
  public final XmlComplexContentImpl target;

  /**
   * No validation happens here: a null impl or a mismatched kind is accepted and fails only when
   * accept is called.
   */
  public IndexRemover(XmlComplexContentImpl impl, int i) {
    kind = i;
    target = impl;
  }

  @Override
  public final void accept(Object value) {
    // In every branch the target cast is evaluated before the argument is unboxed. A null value
    // throws NullPointerException, and a Long or String throws ClassCastException, before the
    // remove method is reached.
    switch (kind) {
      // Kind 0 removes from the file list. For example, with three files, passing 1 removes the
      // entry at index 1, and the matching ArraySizeSupplier then reports 2.
      case 0:
        ((TestCaseImpl.FilesImpl) target).removeFile((Integer) value);
        return;
      case 1:
        ((TestsDocumentImpl.TestsImpl) target).removeTest((Integer) value);
        return;
      case 2:
        ((ExtensionconfigImpl) target).removeInterface((Integer) value);
        return;
      case 3:
        ((DownloadedSchemaEntryImpl) target).removeSchemaLocation((Integer) value);
        return;
      case 4:
        ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) target).removeEntry((Integer) value);
        return;
      case 5:
        ((KeybaseImpl) target).removeField((Integer) value);
        return;
      case 6:
        ((UnionDocumentImpl.UnionImpl) target).removeSimpleType((Integer) value);
        return;
      case 7:
        ((CTCustSplitImpl) target).removeSecondPiePt((Integer) value);
        return;
      case 8:
        ((CTDLblsImpl) target).removeDLbl((Integer) value);
        return;
      case 9:
        ((CTDoughnutChartImpl) target).removeSer((Integer) value);
        return;
      case 10:
        ((CTExtensionListImpl) target).removeExt((Integer) value);
        return;
      case 11:
        ((CTLegendImpl) target).removeLegendEntry((Integer) value);
        return;
      case 12:
        ((CTNumDataImpl) target).removePt((Integer) value);
        return;
      case 13:
        ((CTPie3DChartImpl) target).removeSer((Integer) value);
        return;
      case 14:
        ((CTPieChartImpl) target).removeSer((Integer) value);
        return;
      case 15:
        ((CTPieSerImpl) target).removeDPt((Integer) value);
        return;
      case 16:
        ((CTRadarSerImpl) target).removeDPt((Integer) value);
        return;
      case 17:
        ((CTStrDataImpl) target).removePt((Integer) value);
        return;
      case 18:
        ((CTConnectionSiteListImpl) target).removeCxn((Integer) value);
        return;
      case 19:
        ((CTDashStopListImpl) target).removeDs((Integer) value);
        return;
      case 20:
        ((CTEffectStyleListImpl) target).removeEffectStyle((Integer) value);
        return;
      case 21:
        ((CTFontCollectionImpl) target).removeFont((Integer) value);
        return;
      case 22:
        ((CTGeomGuideListImpl) target).removeGd((Integer) value);
        return;
      case 23:
        ((CTGradientStopListImpl) target).removeGs((Integer) value);
        return;
      case 24:
        ((CTLineStyleListImpl) target).removeLn((Integer) value);
        return;
      case 25:
        ((CTOfficeArtExtensionListImpl) target).removeExt((Integer) value);
        return;
      case 26:
        ((CTPath2DCubicBezierToImpl) target).removePt((Integer) value);
        return;
      case 27:
        ((CTPath2DListImpl) target).removePath((Integer) value);
        return;
      case 28:
        ((CTTableGridImpl) target).removeGridCol((Integer) value);
        return;
      // Any kind not in 0 to 28, negative ones included, is taken as a table row removal, matching
      // the default branch of ArraySizeSupplier.
      default:
        ((CTTableImpl) target).removeTr((Integer) value);
        // Each branch returns right after its single remove call, so only one list of the target
        // is touched per accept.
        return;
    }
  }
}
