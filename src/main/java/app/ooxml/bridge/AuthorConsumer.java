/*
 * Binds one authors list to a fixed mode, so a caller can write an author at an index through a
 * plain two-argument callback.
 */
package app.ooxml.bridge;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STXstring;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTAuthorsImpl;

/** Writes authors by index: mode 0 sets, mode 1 inserts, any other mode sets the xml value. */
public final class AuthorConsumer implements BiConsumer {
    public final int mode;
    public final CTAuthorsImpl target;

    public AuthorConsumer(final CTAuthorsImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void accept(final Object t, final Object u) {
        switch (mode) {
        case 0 -> target.setAuthorArray((int) t, (String) u);
        case 1 -> target.insertAuthor((int) t, (String) u);
        // Every mode other than 0 or 1 ends here, so u must be an STXstring; a plain String throws
        // ClassCastException.
        default -> target.xsetAuthorArray((int) t, (STXstring) u);
        }
    }

}
