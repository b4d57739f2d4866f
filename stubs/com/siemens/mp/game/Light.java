// Stand-in for a device API (Siemens game API): only the members BacklightController calls; does nothing.
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
    }

    public static void setLightOff() {
    }
}
