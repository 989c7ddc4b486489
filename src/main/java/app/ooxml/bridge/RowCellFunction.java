package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRowImpl;

/** Indexed access to the cells of a row: mode 0 gets, any other mode inserts a new one. */
public final class RowCellFunction implements Function {
    public final int mode;
    public final CTRowImpl target;

    public RowCellFunction(final CTRowImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // Only mode 0 reads. Every other mode, including negative ones, inserts a new cell at the
        // given index.
        return switch (mode) {
        case 0 -> target.getCArray((int) t);
        default -> target.insertNewC((int) t);
        };
    }
}
