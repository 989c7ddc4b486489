package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRstImpl;

/**
 * Gets or inserts a phonetic or rich text run of a CTRstImpl at an index; the opCode selects the
 * operation.
 */
public final class RichTextRunAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTRstImpl target;

    public RichTextRunAccessor(CTRstImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Codes 0 and 1 address phonetic runs, and 2 and above address rich text runs. Any code
        // other than 0 to 2 inserts a new rich run.
        return switch (opCode) {
            case 0 -> target.getRPhArray(i);
            case 1 -> target.insertNewRPh(i);
            case 2 -> target.getRArray(i);
            default -> target.insertNewR(i);
        };
    }
}
