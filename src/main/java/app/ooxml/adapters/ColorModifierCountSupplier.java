/*
 * Reports how many child elements of one kind a preset-color element holds. The op code fixed at
 * construction picks one of twenty-eight repeated color-transform lists of the wrapped
 * CTPresetColorImpl, and each get() call reads that list's size at the moment of the call. A get()
 * made after children are added or removed therefore returns the new count.
 */
package app.ooxml.adapters;

import java.util.function.Supplier;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPresetColorImpl;

public final class ColorModifierCountSupplier implements Supplier<Object> {

    /**
     * Selects the list. Codes 0 to 26 each name one list, and every other value, whether negative
     * or 27 and up, falls to the default branch.
     */
    public final int op;
    public final CTPresetColorImpl target;

    public ColorModifierCountSupplier(CTPresetColorImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object get() {
        // The int size is boxed to an Integer to satisfy Supplier<Object>. For example, op 27 and
        // op 99 both return the blueOff count.
        return switch (op) {
            case 0 -> target.sizeOfGreenModArray();
            case 1 -> target.sizeOfHueModArray();
            case 2 -> target.sizeOfRedModArray();
            case 3 -> target.sizeOfInvArray();
            case 4 -> target.sizeOfBlueModArray();
            case 5 -> target.sizeOfAlphaOffArray();
            case 6 -> target.sizeOfGammaArray();
            case 7 -> target.sizeOfShadeArray();
            case 8 -> target.sizeOfGreenArray();
            case 9 -> target.sizeOfLumArray();
            case 10 -> target.sizeOfHueOffArray();
            case 11 -> target.sizeOfTintArray();
            case 12 -> target.sizeOfRedOffArray();
            case 13 -> target.sizeOfBlueArray();
            case 14 -> target.sizeOfSatArray();
            case 15 -> target.sizeOfSatOffArray();
            case 16 -> target.sizeOfAlphaArray();
            case 17 -> target.sizeOfCompArray();
            case 18 -> target.sizeOfGrayArray();
            case 19 -> target.sizeOfGreenOffArray();
            case 20 -> target.sizeOfLumOffArray();
            case 21 -> target.sizeOfHueArray();
            case 22 -> target.sizeOfLumModArray();
            case 23 -> target.sizeOfAlphaModArray();
            case 24 -> target.sizeOfRedArray();
            case 25 -> target.sizeOfInvGammaArray();
            case 26 -> target.sizeOfSatModArray();
            default -> target.sizeOfBlueOffArray();
        };
    }
}
