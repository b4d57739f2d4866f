// Stand-in for a device API (Motorola multimedia): only the members BacklightController calls; does nothing.
package com.motorola.multimedia;

public class Lighting {
    public static void backlightOn() {
    }

    public static void backlightOff() {
    }
}
