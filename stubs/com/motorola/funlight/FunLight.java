// Stand-in for a device API (Motorola FunLight): only the members BacklightController calls.
package com.motorola.funlight;

public class FunLight {
    public static int getControl() {
        return 0;
    }

    public static Region getRegion(int id) {
        return new Region();
    }
}
