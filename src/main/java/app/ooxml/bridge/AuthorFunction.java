package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAuthorsImpl;

/** Indexed access to authors: mode 0 gets, mode 1 gets the xml value, any other mode inserts a new one. */
public final class AuthorFunction implements Function {
    public final int mode;
    public final CTAuthorsImpl target;

    public AuthorFunction(final CTAuthorsImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // Mode 1 returns the schema-typed value rather than the plain string. Only 0 and 1 read,
        // and every other mode inserts.
        return switch (mode) {
        case 0 -> target.getAuthorArray((int) t);
        case 1 -> target.xgetAuthorArray((int) t);
        default -> target.insertNewAuthor((int) t);
        };
    }
}
