/*
 * Seven named light-source presets, each with a red and a blue multiplier stored at the same index
 * of parallel arrays.
 */
package net.obnelin.gc.raw;

public class WhiteBalance {

    static String[] presetNames = {"40W Tungsten - 2600K", "100W Tungsten - 2850K", "Halogen - 3200K",
                                   "Fluorescent light - 4500K", "High noon sun - 5400K", "Direct sun light - 6000K",
                                   "Overcast sky - 7000K"};

    /**
     * Red rises and blue falls as colour temperature rises; index 0 gives red 0.77 and blue 1.37.
     */
    static double[] redFactor = {0.77, 0.83, 0.94, 0.97, 1.0, 1.0, 1.12};
    static double[] blueFactor = {1.37, 1.25, 1.07, 1.03, 1.01, 1.0, 0.88};

    public static int getCount() {
        return presetNames.length;
    }

    /**
     * c must be from 0 to getCount() - 1, or the array access throws.
     */
    public static String getName(int c) {
        return presetNames[c];
    }

    public static double getRed(int c) {
        return redFactor[c];
    }

    public static double getBlue(int c) {
        return blueFactor[c];
    }

}
