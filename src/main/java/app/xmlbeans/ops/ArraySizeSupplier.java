/*
 * Reports how many elements one repeating child list of an XMLBeans complex-content object holds,
 * through the raw Supplier interface. The constructor stores a target object and an integer kind.
 * get() uses kind to pick the concrete implementation class to cast the target to, and which
 * sizeOf...Array method to call on it. IndexRemover maps the same kind numbers to the same classes
 * and lists. So for one target and kind, the count read here bounds the indices that can be
 * removed there.
 */
package app.xmlbeans.ops;

import java.util.function.Supplier;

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
 * Because Supplier is used raw, get() is declared to return Object, but the value it returns is
 * always a boxed Integer.
 */
public final class ArraySizeSupplier implements Supplier {
  // selects which element list of the target is counted
  public final int kind;
  /**
   * The target is held as the common XMLBeans base type and is cast to a concrete class only
   * inside get(). If the target does not match kind, the ClassCastException appears on each call,
   * not at construction.
   */
  public final XmlComplexContentImpl target;

  /**
   * Both values are stored without checks: nothing verifies that impl is an instance of the class
   * kind selects, and a null impl is accepted here but fails once get() calls a method on it.
   */
  public ArraySizeSupplier(XmlComplexContentImpl impl, int i) {
    kind = i;
    target = impl;
  }

  @Override
  public final Object get() {
    int size;
    // Kinds 0 to 28 each name exactly one class and list. For example, kind 12 casts to
    // CTNumDataImpl and counts its pt elements, so a target holding five of them yields 5.
    switch (kind) {
      case 0:
        size = ((TestCaseImpl.FilesImpl) target).sizeOfFileArray();
        break;
      case 1:
        size = ((TestsDocumentImpl.TestsImpl) target).sizeOfTestArray();
        break;
      case 2:
        size = ((ExtensionconfigImpl) target).sizeOfInterfaceArray();
        break;
      case 3:
        size = ((DownloadedSchemaEntryImpl) target).sizeOfSchemaLocationArray();
        break;
      case 4:
        size = ((DownloadedSchemasDocumentImpl.DownloadedSchemasImpl) target).sizeOfEntryArray();
        break;
      case 5:
        size = ((KeybaseImpl) target).sizeOfFieldArray();
        break;
      case 6:
        size = ((UnionDocumentImpl.UnionImpl) target).sizeOfSimpleTypeArray();
        break;
      case 7:
        size = ((CTCustSplitImpl) target).sizeOfSecondPiePtArray();
        break;
      case 8:
        size = ((CTDLblsImpl) target).sizeOfDLblArray();
        break;
      case 9:
        size = ((CTDoughnutChartImpl) target).sizeOfSerArray();
        break;
      case 10:
        size = ((CTExtensionListImpl) target).sizeOfExtArray();
        break;
      case 11:
        size = ((CTLegendImpl) target).sizeOfLegendEntryArray();
        break;
      case 12:
        size = ((CTNumDataImpl) target).sizeOfPtArray();
        break;
      case 13:
        size = ((CTPie3DChartImpl) target).sizeOfSerArray();
        break;
      case 14:
        size = ((CTPieChartImpl) target).sizeOfSerArray();
        break;
      case 15:
        size = ((CTPieSerImpl) target).sizeOfDPtArray();
        break;
      case 16:
        size = ((CTRadarSerImpl) target).sizeOfDPtArray();
        break;
      case 17:
        size = ((CTStrDataImpl) target).sizeOfPtArray();
        break;
      case 18:
        size = ((CTConnectionSiteListImpl) target).sizeOfCxnArray();
        break;
      case 19:
        size = ((CTDashStopListImpl) target).sizeOfDsArray();
        break;
      case 20:
        size = ((CTEffectStyleListImpl) target).sizeOfEffectStyleArray();
        break;
      case 21:
        size = ((CTFontCollectionImpl) target).sizeOfFontArray();
        break;
      case 22:
        size = ((CTGeomGuideListImpl) target).sizeOfGdArray();
        break;
      case 23:
        size = ((CTGradientStopListImpl) target).sizeOfGsArray();
        break;
      case 24:
        size = ((CTLineStyleListImpl) target).sizeOfLnArray();
        break;
      case 25:
        size = ((CTOfficeArtExtensionListImpl) target).sizeOfExtArray();
        break;
      case 26:
        size = ((CTPath2DCubicBezierToImpl) target).sizeOfPtArray();
        break;
      case 27:
        size = ((CTPath2DListImpl) target).sizeOfPathArray();
        break;
      case 28:
        size = ((CTTableGridImpl) target).sizeOfGridColArray();
        break;
      // Every kind outside 0 to 28, including negative values and values of 29 or more, lands here
      // and is treated as a count of table rows, so the target must then be a CTTableImpl.
      default:
        size = ((CTTableImpl) target).sizeOfTrArray();
        break;
    }
    // The int is autoboxed to Integer on return. An empty list gives 0, which leaves no valid
    // index for the matching IndexRemover.
    return size;
  }
}
