// Stand-in for a device API (Motorola FunLight): only the member BacklightController calls; does nothing.
package com.motorola.funlight;

public class Region {
    public int setColor(int color) {
        return 0;
    }
}
