/*
 * Exposes the file recovery property list of a CTWorkbookImpl as a Function from a boxed Integer
 * index to an element.
 */
package app.ooxml.bridge;

import java.util.function.Function;

import org.openxmlformats.schemas.spreadsheetml.x2006.main.impl.CTWorkbookImpl;

/**
 * Gets (opCode 0) or inserts a file recovery property of a CTWorkbookImpl at an index.
 */
public final class FileRecoveryPrAccessor implements Function<Object, Object> {

    public final int opCode;
    public final CTWorkbookImpl target;

    public FileRecoveryPrAccessor(CTWorkbookImpl target, int opCode) {
        this.opCode = opCode;
        this.target = target;
    }

    @Override
    public Object apply(Object index) {
        int i = (Integer) index;
        // Code 0 reads an existing entry; every other code creates a new entry at that position
        // and returns it, and ArraySizeSupplier code 25 reports how many there are.
        return switch (opCode) {
            case 0 -> target.getFileRecoveryPrArray(i);
            default -> target.insertNewFileRecoveryPr(i);
        };
    }
}
