/*
 * Exposes the indexed RGB color list of a CTIndexedColorsImpl as a Function from a boxed Integer
 * index to an element.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIndexedColorsImpl;

/**
 * Gets (opCode 0) or inserts an RGB color of a CTIndexedColorsImpl at an index.
 */
public final class RgbColorAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTIndexedColorsImpl target;

    public RgbColorAccessor(CTIndexedColorsImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Code 0 reads and all others insert; ArraySetter code 19 overwrites an entry and
        // ArraySizeSupplier code 1 counts them, three different codes for the same parent.
        return switch (opCode) {
            case 0 -> target.getRgbColorArray(i);
            default -> target.insertNewRgbColor(i);
        };
    }
}
