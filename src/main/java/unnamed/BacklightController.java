/*
 * Drives the screen backlight from a polling thread that the constructor starts. Every 100 ms the
 * thread checks how long no key has been pressed, then pushes the current state through the vendor
 * API that Settings.deviceType selects. level, idle and running are static, so every instance and
 * caller shares them; stop() clears running so the loop ends after its current pass.
 */
package unnamed;

import com.motorola.funlight.FunLight;
import com.motorola.funlight.Region;
import com.motorola.multimedia.Lighting;
import com.nokia.mid.ui.DeviceControl;
import com.samsung.util.LCDLight;
import com.siemens.mp.game.Light;

import mmpp.media.BackLight;

import ru.calravo.mobile.Yapp;

public final class BacklightController implements Runnable {
	public static int level;
	public static boolean idle = false;
	private static boolean running = true;
	private static Region topRegion;
	private static Region midRegion;
	private static Region bottomRegion;
	public static boolean enabled = true;


	/**
	 * When deviceType is 8, no polling thread starts and the backlight is never driven.
	 */
	public BacklightController() {
		if (Settings.deviceType != 8) {
			// running is static, so a controller built after stop() runs again.
			running = true;
			level = 100;
			(new Thread(this)).start();
		}
	}

	private static void applyBacklight() throws Exception {
		// When idle is set, every branch receives 0 and switches the light off, whatever level
		// holds.
		int effectiveLevel = idle ? 0 : level;
		switch (Settings.deviceType) {
			default -> {
				if (effectiveLevel > 0) {
					Yapp.display.flashBacklight(Integer.MAX_VALUE);
				} else {
					Yapp.display.flashBacklight(0);
				}
			}
			case 4 -> {
				if (effectiveLevel > 0) {
					Light.setLightOn();
				} else {
					Light.setLightOff();
				}
			}
			case 1 -> {
				if (effectiveLevel > 0) {
					Lighting.backlightOn();
				} else {
					Lighting.backlightOff();
				}
			}
			case 5 -> {
				if (effectiveLevel > 0) {
					LCDLight.on(268435455);
				} else {
					LCDLight.off();
				}
			}
			// Only these types pass the level itself through; the other branches just switch on
			// for any level above 0.
			case 3, 6 -> {
				DeviceControl.setLights(0, effectiveLevel);
			}
			case 2 -> {
				// The three extra regions are fetched once, on the first call, and are then
				// blackened on every pass.
				if (topRegion == null) {
					FunLight.getControl();
					topRegion = FunLight.getRegion(2);
					midRegion = FunLight.getRegion(3);
					bottomRegion = FunLight.getRegion(4);
				}

				// Packs one gray value into all three colour channels: level 100 gives 255 per
				// channel, and level 50 gives 127.
				int gray = 255 * effectiveLevel / 100;
				FunLight.getRegion(1).setColor(gray + (gray << 8) + (gray << 16));
				topRegion.setColor(0);
				midRegion.setColor(0);
				bottomRegion.setColor(0);
			}
			case 7 -> {
				if (effectiveLevel > 0) {
					BackLight.on(268435455);
				} else {
					BackLight.off();
				}
			}
		}

	}

	public static int getLevel() {
		return level;
	}

	public static void setLevel(int level) {
		BacklightController.level = level;
	}

	public static void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			try {
				if (System.currentTimeMillis() - MainCanvas.lastKeyTime > 60000L && MainCanvas.instance != null
						&& Yapp.display != null && Yapp.display.getCurrent() != null) {
					// Away from the main canvas the key timestamp is renewed, so the 60 s idle
					// count starts again on return to it.
					if (!Yapp.display.getCurrent().equals(MainCanvas.instance)) {
						MainCanvas.lastKeyTime = System.currentTimeMillis();
					} else {
						idle = true;
					}
				}

				applyBacklight();
				Thread.sleep(100L);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
