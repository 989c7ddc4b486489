package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomSheetViewsImpl;

/** Indexed access to custom sheet views: mode 0 gets, any other mode inserts a new one. */
public final class CustomSheetViewFunction implements Function {
    public final int mode;
    public final CTCustomSheetViewsImpl target;

    public CustomSheetViewFunction(final CTCustomSheetViewsImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // Because the class implements the raw Function type, the compiler cannot check the
        // argument. Passing anything but an Integer fails at runtime.
        return switch (mode) {
        case 0 -> target.getCustomSheetViewArray((int) t);
        default -> target.insertNewCustomSheetView((int) t);
        };
    }
}
