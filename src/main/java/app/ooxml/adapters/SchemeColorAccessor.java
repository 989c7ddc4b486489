/*
 * Reads or inserts color-transform children of a CTSchemeColorImpl by index. The op code chosen at
 * construction picks both the list and whether apply() fetches the existing element at that index
 * or inserts a new one there and returns it. Reads go through the get...Array methods, which under
 * XMLBeans throw IndexOutOfBoundsException when the index is not below the list size. Inserts move
 * later entries up one position.
 */
package app.ooxml.adapters;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.main.impl.CTSchemeColorImpl;

public final class SchemeColorAccessor implements Function<Object, Object> {

    /**
     * The read code and the insert code for a list are not always next to each other: lum reads
     * with 0 but inserts with 25, and redOff reads with 5 but inserts with 14. Codes 29 and above,
     * and negative codes, insert into satMod.
     */
    public final int op;
    public final CTSchemeColorImpl target;

    public SchemeColorAccessor(CTSchemeColorImpl target, int op) {
        this.op = op;
        this.target = target;
    }

    @Override
    public final Object apply(Object arg) {
        // The get branches leave the element unchanged, while every insert branch adds a child.
        // Calling apply() twice with an insert code therefore adds two entries.
        return switch (op) {
            case 0 -> target.getLumArray((Integer) arg);
            case 1 -> target.getHueOffArray((Integer) arg);
            case 2 -> target.insertNewHueOff((Integer) arg);
            case 3 -> target.getAlphaModArray((Integer) arg);
            case 4 -> target.insertNewAlphaMod((Integer) arg);
            case 5 -> target.getRedOffArray((Integer) arg);
            case 6 -> target.getSatArray((Integer) arg);
            case 7 -> target.insertNewSat((Integer) arg);
            case 8 -> target.getAlphaOffArray((Integer) arg);
            case 9 -> target.insertNewAlphaOff((Integer) arg);
            case 10 -> target.getGammaArray((Integer) arg);
            case 11 -> target.insertNewGamma((Integer) arg);
            case 12 -> target.getRedModArray((Integer) arg);
            case 13 -> target.insertNewRedMod((Integer) arg);
            case 14 -> target.insertNewRedOff((Integer) arg);
            case 15 -> target.getBlueModArray((Integer) arg);
            case 16 -> target.insertNewBlueMod((Integer) arg);
            case 17 -> target.getShadeArray((Integer) arg);
            case 18 -> target.insertNewShade((Integer) arg);
            case 19 -> target.getInvGammaArray((Integer) arg);
            case 20 -> target.insertNewInvGamma((Integer) arg);
            case 21 -> target.getBlueArray((Integer) arg);
            case 22 -> target.insertNewBlue((Integer) arg);
            case 23 -> target.getAlphaArray((Integer) arg);
            case 24 -> target.insertNewAlpha((Integer) arg);
            case 25 -> target.insertNewLum((Integer) arg);
            case 26 -> target.getBlueOffArray((Integer) arg);
            case 27 -> target.insertNewBlueOff((Integer) arg);
            case 28 -> target.getSatModArray((Integer) arg);
            default -> target.insertNewSatMod((Integer) arg);
        };
    }
}
