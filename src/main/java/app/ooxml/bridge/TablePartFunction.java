package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTablePartsImpl;

/** Indexed access to table parts: mode 0 gets, any other mode inserts a new one. */
public final class TablePartFunction implements Function {
    public final int mode;
    public final CTTablePartsImpl target;

    public TablePartFunction(final CTTablePartsImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // The index is cast from Object, so callers must pass an Integer. A Long or null throws
        // before the target is touched.
        return switch (mode) {
        case 0 -> target.getTablePartArray((int) t);
        default -> target.insertNewTablePart((int) t);
        };
    }
}
