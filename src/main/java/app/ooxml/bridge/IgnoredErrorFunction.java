package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTIgnoredErrorsImpl;

/** Indexed access to ignored errors: mode 0 gets, any other mode inserts a new one. */
public final class IgnoredErrorFunction implements Function {
    public final int mode;
    public final CTIgnoredErrorsImpl target;

    public IgnoredErrorFunction(final CTIgnoredErrorsImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // The argument must be a boxed Integer. Any other type fails the cast, and null fails
        // unboxing with a NullPointerException.
        return switch (mode) {
        case 0 -> target.getIgnoredErrorArray((int) t);
        default -> target.insertNewIgnoredError((int) t);
        };
    }
}
