/*
 * Exposes a CTFontCollectionImpl as a Function on an index. Op 0 reads the font element at that
 * position. Any other op inserts a new font element there and returns it, and later fonts move up
 * one position.
 */
package app.ooxml.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTFontCollectionImpl;

public final class FontAccessor implements Function<Object, Object> {

    public final int op;
    public final CTFontCollectionImpl target;

    public FontAccessor(CTFontCollectionImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object apply(Object arg) {
        return switch (op) {
            case 0 -> target.getFontArray((Integer) arg);
            default -> target.insertNewFont((Integer) arg);
        };
    }
}
