/*
 * Probes the handset and its keys and offers two small text helpers. detectPlatform reads system
 * properties and checks for vendor classes, and the first test that matches decides the numeric
 * code it returns. detectSoftKeys asks MainScreen.instance for key names, stores the soft key
 * codes it finds in AppConfig and saves them through Settings. stripCarriageReturns and readInt
 * clean and parse text line by line.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import ru.calravo.mobile.MainScreen;

public final class DeviceUtil {
    /**
     * Loads the class by name; only ClassNotFoundException counts as absent.
     */
    private static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // Guesses the handset vendor from system properties and vendor-specific classes.
    public static short detectPlatform() {
        try {
            String platform = System.getProperty("microedition.platform");
            if (platform == null) {
                platform = "";
            }

            String model = System.getProperty("device.model") != null ? System.getProperty("device.model").toLowerCase() : "";
            // Tests run in a fixed order and the first match returns, so a matching platform
            // string wins over any vendor class found later.
            if (platform.indexOf("SunMicrosystems_wtk") >= 0) {
                return 9;
            } else if (platform.indexOf("sonyericsson") < 0 && System.getProperty("com.sonyericsson.IMEI") == null && System.getProperty("com.sonyericsson.imei") == null) {
                if (platform.indexOf("SAGEM") > -1) {
                    return 8;
                } else if (!classExists("com.siemens.mp.game.Light") && !classExists("com.siemens.mp.lcdui.Image")) {
                    if (classExists("com.nokia.mid.ui.DeviceControl")) {
                        return 6;
                    } else if (classExists("com.motorola.funlight.FunLight")) {
                        return 2;
                    } else if (classExists("com.motorola.multimedia.Lighting")) {
                        return 1;
                    } else if (classExists("mmpp.media.BackLight")) {
                        return 7;
                    } else {
                        // Gives 5 if any of the five classes exists or the lowercased model starts
                        // with "sgh", so that prefix test ignores case; otherwise 0.
                        return (short) (!classExists("com.samsung.util.AudioClip") && !classExists("com.samsung.util.LCDLight") && !classExists("com.samsung.util.SM") && !classExists("com.samsung.util.SMS") && !classExists("com.samsung.util.Vibration") && !model.startsWith("sgh") ? 0 : 5);
                    }
                } else {
                    return 4;
                }
            } else {
                return 3;
            }
        } catch (Exception e) {
            // Any Exception, such as a SecurityException from getProperty, gives 0, the same code
            // as an unknown device.
            return 0;
        }
    }

    // Scans key codes for soft key names; falls back to -6/-7, or -1/-4 on a specific key layout.
    public static void detectSoftKeys() {
        // Defaults kept when no key name matches; the right soft key is stored in
        // AppConfig.softRightKey.
        AppConfig.softLeftKey = -6;
        AppConfig.softRightKey = -7;
        int keySum = 0;

        // Scans codes -205 to 204; a later match overwrites an earlier one, so the highest
        // matching code wins for each side.
        for (int keyCode = -205; keyCode < 205; ++keyCode) {
            try {
                String name;
                // getKeyName may throw for unmapped codes, and a null MainScreen.instance throws
                // too; the empty catch skips that code. A name needs "SOFT" or its Cyrillic form;
                // then "1" or a left word picks left and "2" or a right word picks right, while
                // "3" or "4" only add to the sum.
                if ((name = MainScreen.instance.getKeyName(keyCode).toUpperCase()).indexOf("SOFT") >= 0 || name.indexOf("СОФТ") >= 0) {
                    if (MainScreen.instance.getKeyName(keyCode).indexOf("1") >= 0 || MainScreen.instance.getKeyName(keyCode).toUpperCase().indexOf("ЛЕВАЯ") >= 0 || MainScreen.instance.getKeyName(keyCode).toUpperCase().indexOf("LEFT") >= 0) {
                        AppConfig.softLeftKey = keyCode;
                        keySum += keyCode;
                    } else if (MainScreen.instance.getKeyName(keyCode).indexOf("2") >= 0 || MainScreen.instance.getKeyName(keyCode).toUpperCase().indexOf("ПРАВАЯ") >= 0 || MainScreen.instance.getKeyName(keyCode).toUpperCase().indexOf("RIGHT") >= 0) {
                        AppConfig.softRightKey = keyCode;
                        keySum += keyCode;
                    } else if (MainScreen.instance.getKeyName(keyCode).indexOf("3") >= 0) {
                        keySum += keyCode;
                    } else if (MainScreen.instance.getKeyName(keyCode).indexOf("4") >= 0) {
                        keySum += keyCode;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Example: matches at -1, -2, -3 and -4 sum to -10, and then left becomes -1 and right -4,
        // whatever the scan found.
        if (keySum == -10) {
            AppConfig.softRightKey = -4;
            AppConfig.softLeftKey = -1;
        }

        // The short casts keep the values, since every code stays within -205..204.
        Settings.writeShortSetting("S:SOFT-LEFT", (short) AppConfig.softLeftKey);
        Settings.writeShortSetting("S:SOFT-RIGHT", (short) AppConfig.softRightKey);
    }

    public static String stripCarriageReturns(String s) {
        // Returns s itself when there is no '\r'. Otherwise both '\r' and NUL characters are
        // dropped, for example "a\r\nb" becomes "a\nb". A NUL in a string without '\r' stays.
        if (s.indexOf('\r') < 0) {
            return s;
        } else {
            StringBuffer buffer = new StringBuffer();
            int length = s.length();

            for (int i = 0; i < length; ++i) {
                char c;
                if ((c = s.charAt(i)) != 0 && c != '\r') {
                    buffer.append(c);
                }
            }

            return buffer.toString();
        }
    }

    public static int readInt(Reader reader) throws IOException {
        int value = 0;

        int ch;
        // Subtracting 48 gives the digit value: "42x\n" gives 4, then 42, and parsing stops at
        // 'x'. A sign is not read, so "-7" gives 0. An empty line or end of stream gives 0, and
        // long digit runs wrap as int arithmetic does.
        for (ch = reader.read(); ch >= '0' && ch <= '9'; ch = reader.read()) {
            value = value * 10 + ch - 48;
        }

        // Consumes the rest of the line so the next call starts on the next line.
        while (ch != '\n' && ch != -1) {
            ch = reader.read();
        }

        return value;
    }
}
