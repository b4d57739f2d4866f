// Stand-in for a device API (Samsung util): only the members BacklightController calls; does nothing.
package com.samsung.util;

public class LCDLight {
    public static void on(int duration) {
    }

    public static void off() {
    }
}
