/*
 * Starts the application: on the first start it records the device type, sets up the backlight,
 * fonts and the settings store, and shows a new MainCanvas. It then waits until
 * Settings.screenWidth is non-zero before loading images, camera availability, smileys, sounds,
 * the root menu and navigation, and creating the ServerConnection. Because paused is never reset,
 * any later startApp only refreshes the static yapp and display references. getCurrentDisplay,
 * setDisplay and setMinimized route screen switches through the one shared Display.
 */
package ru.calravo.mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BacklightController;
import unnamed.CameraCanvas;
import unnamed.DeviceUtils;
import unnamed.FontHelper;
import unnamed.Images;
import unnamed.MainCanvas;
import unnamed.Navigator;
import unnamed.PacketReader;
import unnamed.ServerConnection;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Sounds;
import unnamed.SmileEntry;

public class Yapp extends MIDlet {
    /**
     * Set on every startApp so static code such as setMinimized can call platformRequest on the
     * MIDlet.
     */
    public  static Yapp yapp;
    public  static Display display;
    private static boolean paused = false;

    public void startApp() throws MIDletStateChangeException {
        yapp = this;
        display = Display.getDisplay(this);
        // Without this return a resume would build a second MainCanvas and a second
        // ServerConnection with its own threads.
        if (paused)
            return;
        Settings.deviceType = DeviceUtils.getDeviceType();
        new BacklightController();
        FontHelper.initFonts();
        SettingsStore.open();
        display.setCurrent(new MainCanvas());
        // wait until the canvas has reported its size
        while (Settings.screenWidth == 0) {
            try {
                Thread.sleep(200);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        try {
            // Runs only after the width wait; an exception is printed and startup continues.
            Images.init();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Settings.cameraAvailable = CameraCanvas.isCameraAvailable();
        SmileEntry.load();
        Sounds.loadSamples();
        MainCanvas.buildRootMenu();
        Navigator.reset();
        new ServerConnection();
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        destroy();
    }

    /**
     * Clears the running flags that end the connection and reader loops, then blanks the screen
     * before notifyDestroyed.
     */
    public void destroy() {
        SettingsStore.close();
        ServerConnection.running  = false;
        PacketReader.running = false;
        BacklightController.stop();
        MainCanvas.stop();
        setDisplay(null);
        notifyDestroyed();
    }

    public static Object getCurrentDisplay() {
        Displayable d;
        // When a MainCanvas is current, the static MainCanvas.instance is returned instead of the
        // Displayable itself.
        if ((d = display.getCurrent()) instanceof MainCanvas) {
            return MainCanvas.instance;
        }
        return d;
    }

    /**
     * A null argument clears the screen; any other non-Displayable object is ignored.
     */
    public static void setDisplay(Object obj) {
        if (obj instanceof Displayable) {
            display.setCurrent((Displayable) obj);
            return;
        }
        if (obj == null) {
            display.setCurrent(null);
        }
    }

    public static void setMinimized(boolean minimized) {
        if (minimized) {
            setDisplay(null);
        } else {
            Displayable d;
            if ((d = display.getCurrent()) == null || !d.isShown()) {
                display.setCurrent((Displayable) getCurrentDisplay());
            }
        }
        // only minimizing asks the phone for its menu; any platformRequest failure is dropped; the
        // URL chosen depends on the device type stored in Settings.deviceType at startup
        if (minimized) try {
            yapp.platformRequest(Settings.deviceType == 4 ? "native://NAT_MAIN_MENU": "native://ELSE_STR_MYMENU");
        } catch (Exception e) {
        }
    }
}
