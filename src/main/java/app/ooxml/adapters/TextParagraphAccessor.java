/*
 * Exposes a CTTextBodyImpl's paragraphs as a Function on an index. Op 0 reads the paragraph at
 * that position, and any other op inserts a new paragraph there and returns it, moving later
 * paragraphs up one position.
 */
package app.ooxml.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTTextBodyImpl;

public final class TextParagraphAccessor implements Function<Object, Object> {

    public final int op;
    public final CTTextBodyImpl target;

    public TextParagraphAccessor(CTTextBodyImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object apply(Object arg) {
        return switch (op) {
            case 0 -> target.getPArray((Integer) arg);
            default -> target.insertNewP((Integer) arg);
        };
    }
}
