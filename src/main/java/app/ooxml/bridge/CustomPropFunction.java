package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTCustomPropertiesImpl;

/** Indexed access to custom properties: mode 0 gets, any other mode inserts a new one. */
public final class CustomPropFunction implements Function {
    public final int mode;
    public final CTCustomPropertiesImpl target;

    public CustomPropFunction(final CTCustomPropertiesImpl target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object apply(final Object t) {
        // The mode is fixed at construction, so one instance only ever reads or only ever inserts.
        // Any nonzero mode, even a negative one, inserts.
        return switch (mode) {
        case 0 -> target.getCustomPrArray((int) t);
        default -> target.insertNewCustomPr((int) t);
        };
    }
}
