package app.xmlbeans.ops;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;

/**
 * Kind 0 returns the test at the index; any other kind inserts a new test there and returns it.
 */
public final class TestElementFunction implements Function {
  // 0 reads the test at an index, anything else inserts a new one there
  public final int kind;
  public final TestsDocumentImpl.TestsImpl target;

  public TestElementFunction(TestsDocumentImpl.TestsImpl impl, int i) {
    kind = i;
    target = impl;
  }

  @Override
  public final Object apply(Object t) {
    int index = (Integer) t;
    switch (kind) {
      case 0:
        return target.getTestArray(index);
      default:
        return target.insertNewTest(index);
    }
  }
}
