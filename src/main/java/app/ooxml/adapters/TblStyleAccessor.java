/*
 * Exposes a CTTableStyleListImpl as a Function on an index. Op 0 reads the table style at that
 * position, and any other op inserts a new table style there and returns it, moving later styles
 * up one position.
 */
package app.ooxml.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTableStyleListImpl;

public final class TblStyleAccessor implements Function<Object, Object> {

    public final int op;
    public final CTTableStyleListImpl target;

    public TblStyleAccessor(CTTableStyleListImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object apply(Object arg) {
        return switch (op) {
            case 0 -> target.getTblStyleArray((Integer) arg);
            default -> target.insertNewTblStyle((Integer) arg);
        };
    }
}
