/*
 * Probes the runtime and gives small helpers. getDeviceType classifies the handset by system
 * properties and by which vendor classes load, returning a number that BacklightController
 * switches on. calibrateSoftKeys reads the key names of the main canvas to find the soft key codes
 * and saves them. The remaining methods strip carriage returns and read either a decimal line or
 * all remaining text from a Reader.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

public final class DeviceUtils {
	public static String getPlatformInfo() {
		String platform = System.getProperty("microedition.platform");
		if (platform == null) {
			platform = "";
		}
		String model = System.getProperty("device.model");
		if (model == null) {
			model = "";
		}
		// Missing properties give empty parts, for example "MP: _DM:".
		return "MP:" + platform + " _DM:" + model;
	}

	private static boolean classExists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Checks run in order and the first match wins, so a handset with a matching platform string
	 * returns 3 even if the class for type 6 also loads. Returns 0 when nothing matches or a probe
	 * throws.
	 */
	public static short getDeviceType() {
		try {
			String platform = System.getProperty("microedition.platform");
			if (platform == null) {
				platform = "";
			}
			String model = System.getProperty("device.model") != null
					? System.getProperty("device.model").toLowerCase() : "";

			if (platform.indexOf("SunMicrosystems_wtk") >= 0) {
				return 9;
			}
			if (platform.indexOf("sonyericsson") >= 0
					|| System.getProperty("com.sonyericsson.IMEI") != null
					|| System.getProperty("com.sonyericsson.imei") != null) {
				return 3;
			}
			if (platform.indexOf("SAGEM") > -1) {
				return 8;
			}
			if (classExists("com.siemens.mp.game.Light")
					|| classExists("com.siemens.mp.lcdui.Image")) {
				return 4;
			}
			if (classExists("com.nokia.mid.ui.DeviceControl")) {
				return 6;
			}
			if (classExists("com.motorola.funlight.FunLight")) {
				return 2;
			}
			if (classExists("com.motorola.multimedia.Lighting")) {
				return 1;
			}
			if (classExists("mmpp.media.BackLight")) {
				return 7;
			}
			if (classExists("com.samsung.util.AudioClip")
					|| classExists("com.samsung.util.LCDLight")
					|| classExists("com.samsung.util.SM")
					|| classExists("com.samsung.util.SMS")
					|| classExists("com.samsung.util.Vibration")
					|| model.startsWith("sgh")) {
				return 5;
			}

		} catch (Exception ex) {
		}

		return 0;
	}

	public static void calibrateSoftKeys() {
		Settings.softLeftKey = -6;
		Settings.softRightKey = -7;
		int keySum = 0;
		// Codes with no key can make getKeyName throw or return null; the catch skips them. When
		// several keys match, the last one found wins.
		for (int keyCode = -205; keyCode < 205; ++keyCode) {
			try {
				String keyName = MainCanvas.instance.getKeyName(keyCode).toUpperCase();
				// Also accepts the Cyrillic spelling, as the side tests do for left and right.
				if (keyName.indexOf("SOFT") >= 0 || keyName.indexOf("СОФТ") >= 0) {
					if (MainCanvas.instance.getKeyName(keyCode).indexOf("1") >= 0
							|| MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("ЛЕВАЯ") >= 0
							|| MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("LEFT") >= 0) {
						Settings.softLeftKey = keyCode;
						keySum += keyCode;
					} else if (MainCanvas.instance.getKeyName(keyCode).indexOf("2") >= 0
							|| MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("ПРАВАЯ") >= 0
							|| MainCanvas.instance.getKeyName(keyCode).toUpperCase().indexOf("RIGHT") >= 0) {
						Settings.softRightKey = keyCode;
						keySum += keyCode;
					} else if (MainCanvas.instance.getKeyName(keyCode).indexOf("3") >= 0) {
						keySum += keyCode;
					} else if (MainCanvas.instance.getKeyName(keyCode).indexOf("4") >= 0) {
						keySum += keyCode;
					}
				}
			} catch (Exception ex) {
			}
		}
		// Soft keys found at codes -1 to -4: use -1 as left and -4 as right
		if (keySum == -10) {
			Settings.softRightKey = -4;
			Settings.softLeftKey = -1;
		}
		// Codes are stored as short.
		SettingsStore.saveNumber("S:SOFT-LEFT", (short) Settings.softLeftKey);
		SettingsStore.saveNumber("S:SOFT-RIGHT", (short) Settings.softRightKey);
	}

	public static String stripCarriageReturns(String text) {
		// With no CR present the same string is returned, NULs included.
		if (text.indexOf(13) < 0) {
			return text;
		}

		StringBuffer output = new StringBuffer();
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char ch = text.charAt(i);
			// NUL characters are dropped along with CR, so "a\r\nb" becomes "a\nb".
			if (ch != 0 && ch != 13) {
				output.append(ch);
			}
		}

		return output.toString();
	}

	public static int readInt(Reader input) throws IOException {
		int value = 0;
		int ch = input.read();
		// Only unsigned decimal digits count: "42x\n" gives 42, and input starting with a
		// non-digit gives 0. Long digit runs overflow int without error.
		while (ch >= 48 && ch <= 57) {
			value = value * 10 + (ch - 48);
			ch = input.read();
		}

		// Discards the rest of the line so that the next read starts on the following line.
		while (ch != 10 && ch != -1) {
			ch = input.read();
		}

		return value;
	}

	/**
	 * Reads the rest of the input to its end; one read may return any part of it.
	 */
	public static String readText(Reader input) throws IOException {
		StringBuffer text = new StringBuffer();
		char[] buf = new char[256];
		int len;
		while ((len = input.read(buf)) != -1)
			text.append(buf, 0, len);
		return text.toString();
	}
}
