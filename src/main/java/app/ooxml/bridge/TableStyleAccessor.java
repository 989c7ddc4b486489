/*
 * Exposes the table style list of a CTTableStylesImpl as a Function from a boxed Integer index to
 * an element.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStylesImpl;

/**
 * Gets (opCode 0) or inserts a table style of a CTTableStylesImpl at an index.
 */
public final class TableStyleAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTTableStylesImpl target;

    public TableStyleAccessor(CTTableStylesImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Code 0 reads, and any other code inserts and returns the new table style;
        // ArraySizeSupplier code 24 gives the count that bounds valid read indexes.
        return switch (opCode) {
            case 0 -> target.getTableStyleArray(i);
            default -> target.insertNewTableStyle(i);
        };
    }
}
