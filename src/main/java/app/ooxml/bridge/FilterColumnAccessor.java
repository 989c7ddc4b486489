/*
 * Turns the filter column list of a CTAutoFilterImpl into a Function keyed by a boxed Integer
 * index.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAutoFilterImpl;

/**
 * Gets (opCode 0) or inserts a filter column of a CTAutoFilterImpl at an index.
 */
public final class FilterColumnAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTAutoFilterImpl target;

    public FilterColumnAccessor(CTAutoFilterImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        // A null index fails here with a NullPointerException on unboxing, before the list is
        // touched.
        int i = (Integer) index;
        return switch (opCode) {
            case 0 -> target.getFilterColumnArray(i);
            // Any code except 0 lands on this branch and returns the newly created filter column.
            default -> target.insertNewFilterColumn(i);
        };
    }
}
