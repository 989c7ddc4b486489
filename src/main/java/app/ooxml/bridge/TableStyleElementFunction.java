package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTTableStyleImpl;

/** Indexed access to table style elements: mode 0 gets, any other mode inserts a new one. */
public final class TableStyleElementFunction implements Function {
    public final int mode;
    public final CTTableStyleImpl target;

    public TableStyleElementFunction(final CTTableStyleImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // Mode 0 reads the element at the index. Any other mode inserts a new element there and
        // returns it.
        return switch (mode) {
        case 0 -> target.getTableStyleElementArray((int) t);
        default -> target.insertNewTableStyleElement((int) t);
        };
    }
}
