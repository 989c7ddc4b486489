package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTDataBarImpl;

/**
 * Gets (opCode 0) or inserts a conditional format value object of a CTDataBarImpl at an index.
 */
public final class CfvoAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTDataBarImpl target;

    public CfvoAccessor(CTDataBarImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Only 0 reads. Other codes insert a new CTCfvo at i in the data bar, so the call changes
        // the target.
        return switch (opCode) {
            case 0 -> target.getCfvoArray(i);
            default -> target.insertNewCfvo(i);
        };
    }
}
