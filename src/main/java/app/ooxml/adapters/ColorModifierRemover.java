/*
 * Deletes one child element, by position, from one of twenty-eight repeated color-transform lists
 * of a CTPresetColorImpl. The op code chosen at construction picks the list, and accept() takes
 * the index. Past code 13 the codes do not match ColorModifierCountSupplier's: here 14 removes an
 * alpha entry while there it counts sat, and here the default removes satMod while there it counts
 * blueOff. A count and a removal built with the same code can therefore refer to different lists.
 */
package app.ooxml.adapters;

import java.util.function.Consumer;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTPresetColorImpl;

public final class ColorModifierRemover implements Consumer<Object> {

    /**
     * Fixed list selector. Any value outside 0 to 26 removes from the satMod list.
     */
    public final int op;
    public final CTPresetColorImpl target;

    public ColorModifierRemover(CTPresetColorImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final void accept(Object arg) {
        // The index is taken by casting and unboxing arg to Integer, so a non-Integer throws
        // ClassCastException and a null throws NullPointerException. Under the XMLBeans list
        // contract, entries after the removed one shift down by one. For example, removing index 0
        // twice from a three-entry list leaves one entry.
        switch (op) {
            case 0 -> target.removeGreenMod((Integer) arg);
            case 1 -> target.removeHueMod((Integer) arg);
            case 2 -> target.removeRedMod((Integer) arg);
            case 3 -> target.removeInv((Integer) arg);
            case 4 -> target.removeBlueMod((Integer) arg);
            case 5 -> target.removeAlphaOff((Integer) arg);
            case 6 -> target.removeGamma((Integer) arg);
            case 7 -> target.removeShade((Integer) arg);
            case 8 -> target.removeGreen((Integer) arg);
            case 9 -> target.removeLum((Integer) arg);
            case 10 -> target.removeHueOff((Integer) arg);
            case 11 -> target.removeTint((Integer) arg);
            case 12 -> target.removeRedOff((Integer) arg);
            case 13 -> target.removeBlue((Integer) arg);
            case 14 -> target.removeAlpha((Integer) arg);
            case 15 -> target.removeSat((Integer) arg);
            case 16 -> target.removeSatOff((Integer) arg);
            case 17 -> target.removeComp((Integer) arg);
            case 18 -> target.removeGray((Integer) arg);
            case 19 -> target.removeGreenOff((Integer) arg);
            case 20 -> target.removeLumOff((Integer) arg);
            case 21 -> target.removeHue((Integer) arg);
            case 22 -> target.removeLumMod((Integer) arg);
            case 23 -> target.removeAlphaMod((Integer) arg);
            case 24 -> target.removeRed((Integer) arg);
            case 25 -> target.removeBlueOff((Integer) arg);
            case 26 -> target.removeInvGamma((Integer) arg);
            default -> target.removeSatMod((Integer) arg);
        };
    }
}
