/*
 * Exposes the custom workbook view list of a CTCustomWorkbookViewsImpl as a Function from a boxed
 * Integer index to an element.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomWorkbookViewsImpl;

/**
 * Gets (opCode 0) or inserts a custom workbook view of a CTCustomWorkbookViewsImpl at an index.
 */
public final class CustomWorkbookViewAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTCustomWorkbookViewsImpl target;

    public CustomWorkbookViewAccessor(CTCustomWorkbookViewsImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Code 0 reads an existing view; every other code creates a new view at that position and
        // returns it, while ArraySetter code 1 overwrites entries of the same list.
        return switch (opCode) {
            case 0 -> target.getCustomWorkbookViewArray(i);
            default -> target.insertNewCustomWorkbookView(i);
        };
    }
}
