/*
 * Overwrites one run of a CTRstImpl through a BiConsumer taking a boxed index and the run object.
 */
package app.ooxml.bridge;

import java.util.function.BiConsumer;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTPhoneticRun;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTRElt;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTRstImpl;

/**
 * Sets a phonetic run (opCode 0) or a rich text run of a CTRstImpl at an index.
 */
public final class RichTextRunSetter implements BiConsumer<Object, Object> {

    public final int opCode;
    public final CTRstImpl target;

    public RichTextRunSetter(CTRstImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public void accept(Object index, Object child) {
        int i = (Integer) index;
        // Code 0 writes a phonetic run and every other code writes a rich text run;
        // RichTextRunAccessor numbers these lists differently, 0 and 1 for phonetic runs and 2 and
        // 3 for rich text runs, so its codes cannot be reused here.
        switch (opCode) {
            case 0 -> target.setRPhArray(i, (CTPhoneticRun) child);
            default -> target.setRArray(i, (CTRElt) child);
        }
    }
}
