/*
 * Gives the current count of one of six fill-element lists in a CTFillStyleListImpl, chosen by the
 * op code fixed at construction, and get() returns it as a boxed Integer.
 */
package app.ooxml.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTFillStyleListImpl;

public final class FillStyleCountSupplier implements Supplier<Object> {

    public final int op;
    public final CTFillStyleListImpl target;

    public FillStyleCountSupplier(CTFillStyleListImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object get() {
        // Codes 0 to 4 pick the solidFill, blipFill, gradFill, noFill and grpFill lists. Any other
        // value, including a negative one, counts pattFill entries.
        return switch (op) {
            case 0 -> target.sizeOfSolidFillArray();
            case 1 -> target.sizeOfBlipFillArray();
            case 2 -> target.sizeOfGradFillArray();
            case 3 -> target.sizeOfNoFillArray();
            case 4 -> target.sizeOfGrpFillArray();
            default -> target.sizeOfPattFillArray();
        };
    }
}
