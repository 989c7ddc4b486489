/*
 * Removes one fill element, at the index passed to accept(), from one of six lists of a
 * CTFillStyleListImpl chosen by the op code. The codes match FillStyleCountSupplier's, so that
 * class's count for the same op means valid indexes run from 0 to count minus one.
 */
package app.ooxml.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTFillStyleListImpl;

public final class FillStyleRemover implements Consumer<Object> {

    public final int op;
    public final CTFillStyleListImpl target;

    public FillStyleRemover(CTFillStyleListImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        // The index is unboxed from arg, so a null or non-Integer argument fails before anything
        // is removed.
        switch (op) {
            case 0 -> target.removeSolidFill((Integer) arg);
            case 1 -> target.removeBlipFill((Integer) arg);
            case 2 -> target.removeGradFill((Integer) arg);
            case 3 -> target.removeNoFill((Integer) arg);
            case 4 -> target.removeGrpFill((Integer) arg);
            default -> target.removePattFill((Integer) arg);
        };
    }
}
