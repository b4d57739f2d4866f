// Stand-in for a device API (Nokia UI): only the member BacklightController calls; does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
