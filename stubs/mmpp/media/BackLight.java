// Stand-in for a device API (mmpp media): only the members BacklightController calls; does nothing.
package mmpp.media;

public class BackLight {
    public static void on(int duration) {
    }

    public static void off() {
    }
}
