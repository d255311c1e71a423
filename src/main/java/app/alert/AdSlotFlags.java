/*
 * Holds four on/off flags for the interstitial ad slots, which the remote ad config fills in. The
 * no-argument constructor turns every slot on, and toString prints each flag as a numbered pair.
 */
package app.alert;

public class AdSlotFlags {

    public boolean isFirst;
    public boolean isSecond;
    public boolean isThird;
    public boolean isFourth;

    public AdSlotFlags(){

        isFirst = true;
        isSecond = true;
        isThird = true;
        isFourth = true;
    }

    public AdSlotFlags(boolean isFirst, boolean isSecond, boolean isThird, boolean isFourth) {
        this.isFirst = isFirst;
        this.isSecond = isSecond;
        this.isThird = isThird;
        this.isFourth = isFourth;
    }

    @Override
    public String toString() {
        return "1: " + isFirst + " " + "2: " + isSecond + " " + "3: " + isThird + " " + "4: " + isFourth;
    }
}
