package ru.calravo.mobile;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import unnamed.AppConfig;
import unnamed.BacklightController;
import unnamed.CameraCanvas;
import unnamed.DeviceUtil;
import unnamed.Fonts;
import unnamed.GameScreen;
import unnamed.InputHandler;
import unnamed.Localization;
import unnamed.MenuController;
import unnamed.MenuItem;
import unnamed.MessageBox;
import unnamed.PacketDispatcher;
import unnamed.Resources;
import unnamed.SocketSender;

/**
 * Root Canvas that dispatches drawing and input to the active screen.
 * Runs a 25 FPS game loop keyed on wall-clock time for time-based animation.
 */
public final class MainScreen extends Canvas implements Runnable {

    public static int accentColor = 0xFFFFFF;
    public static int backgroundColor = 0xF5FDFF;
    public static int textColor = 0xFFFFFF;

    // Current state id
    public static int screenState = 0;

    // Self-reference for convenience
    public static MainScreen instance = null;

    // Time of the last key press
    public static long lastKeyTime = System.currentTimeMillis();

    public Calendar calendar = Calendar.getInstance();
    // Root menu
    public static MenuItem rootMenu = null;
    // Current custom game screen (object that processes key and advances animation)
    public static GameScreen currentScreen = null;
    // Pending dialogs; the last one is shown on top
    public static Vector dialogStack = new Vector();
    // When true, painting and key dispatch are suspended
    private boolean keyLocked = false;
    // When false, the main loop thread ends
    private static boolean running = true;
    // The time string to be displayed
    private static String timeText = "";
    // Scroll position of the header text
    private static int ticks = 0;
    // The state of the last paint
    private int lastState = 0;
    // Time of the last once-per-second update
    private long lastTickTime = 0;
    /**
     * The first * arms this; a second * while armed toggles the key lock.
     */
    private boolean starPending = false;
    private boolean hashPending = false;
    /**
     * Counted down once per second. While it is zero, the per-second update clears starPending, so an
     * armed * lasts only until that update.
     */
    private int starTicks = 0;

    // Soft key assignment state, started by pressing # twice
    private int softKeyStep = 0;
    /**
     * Seconds left to finish soft key assignment; at zero softKeyStep drops back to 0.
     */
    private int softKeyTicks = 0;

    // Currently held key
    private volatile int heldKey = 0;
    // Next key to be dispatched
    private volatile int nextKey = 0;

    // Current MessageBox, if any
    private MessageBox topDialog = null;

    // Delay before a held key repeats
    private int repeatDelay = 500;

    // Animation step of the activity bars
    private static int frame = 0;


    /**
     * The loop thread starts before this returns. Soft keys are detected again if either stored
     * soft key code is 0.
     */
    public MainScreen() {
        instance = this;
        super.setFullScreenMode(true);
        new Thread(this).start();
        // Try to detect left and right soft keys
        if ((AppConfig.softLeftKey == 0) || (AppConfig.softRightKey == 0))
            DeviceUtil.detectSoftKeys();
    }

    public static void addDialog(String caption, String text) {
        dialogStack.addElement(new MessageBox(caption, text));
    }

    // Builds the root menu
    public static void buildMenu() {
        rootMenu = new MenuItem("root");
        if (AppConfig.loggedIn) {
            rootMenu.addChild(new MenuItem(Localization.getString("main_menu"), SocketSender.buildPacket((short) 8, "")));
            rootMenu.addChild(new MenuItem(Localization.getString("messenger"), SocketSender.buildPacket((short) 199, "")));
        }

        rootMenu.addChild(new MenuItem("Библиотека", SocketSender.buildPacket((short) 51, "")));

        rootMenu.addChild(CameraCanvas.buildCameraMenu());

        rootMenu.addChild(new MenuItem("Настройки", SocketSender.buildPacket((short) 52, "")));

        MenuItem extraItem = new MenuItem((byte)5, "Дополнительно");
        extraItem.enabled = false;
        // Uses the current page's menu when there is one, otherwise the disabled placeholder.
        MenuItem extraMenu = (MenuController.currentPage != null && MenuController.currentPage.menu != null) ? MenuController.currentPage.menu : extraItem;
        rootMenu.addChild(extraMenu);

        rootMenu.addChild(new MenuItem("Свернуть", SocketSender.buildPacket((short) 54, "")));
        rootMenu.addChild(new MenuItem("Выход", SocketSender.buildPacket((short) 53, "")));
    }

    // Draws the active screen and the topmost dialog
    protected final void paint(Graphics g) {
        // While the keypad is locked nothing is painted. A state change resets ticks, so the
        // header scroll restarts.
        if (!keyLocked) {
            // If the state changed, reset animation frame
            if (screenState != lastState) {
                lastState = screenState;
                ticks = 0;
            }
        }
        else return;
        // A custom screen replaces all drawing, including dialogs.
        if (currentScreen != null) {
            currentScreen.paint(g);
            return;
        }

        switch (screenState) {
            case 0:
                // The only place the screen size is stored; Yapp.startApp waits for it.
                AppConfig.screenWidth = getWidth();
                AppConfig.screenHeight = getHeight();

                g.setColor(backgroundColor);
                g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);


                if (Resources.splashImage != null) {
                    g.drawImage(Resources.splashImage, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }

                String copyRight = "www.app.example";
                Fonts.drawColoredText(g, AppConfig.screenWidth / 2 - Fonts.measureWidth(copyRight, Fonts.getCurrentFont()) / 2, AppConfig.screenHeight - Fonts.getFontHeight() - 1, copyRight, 0xD30E0A);


                break;
            case 1:
                MenuController.paint(g);
                break;
            case 2:
                InputHandler.paint(g);
                break;

            case 5:
                g.setColor(backgroundColor);
                g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

                g.setColor(textColor);
                String wait = Localization.getString("please_wait");
                Fonts.drawText(g, AppConfig.screenWidth / 2 - Fonts.measureWidth(wait, Fonts.getCurrentFont()) / 2, AppConfig.screenHeight / 2 - Fonts.getFontHeight() / 2, wait);
                break;
        }
        // The topmost dialog is drawn last. topDialog remembers it so keyPressed sends keys to it
        // instead of the screen.
        if (dialogStack.size() > 0) {
            topDialog = (MessageBox) dialogStack.lastElement();
            topDialog.paint(g);
            return;
        }
        else topDialog = null;
    }


    /**
     * Updates ticks so the header scroll carries over between frames. The inner bar heights are
     * the image heights minus 5.
     */
    public static void drawStatusBar(Graphics g, String title, String softLeft, String softRight, boolean fullScreen, String subtitle, boolean busy) {
        // Inner heights of the header and footer bars
        int headerTextHeight = Resources.headerImage.getHeight() - 1 - 4;
        int footerTextHeight = Resources.footerImage.getHeight() - 1 - 4;


        // Status bar stuff
        g.drawImage(Resources.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // Margin that grows with screen size, e.g. 240x320 gives 560/20 = 28 px from the right
        // edge.
        int iconMargin = (AppConfig.screenWidth + AppConfig.screenHeight) / 20;

        if (SocketSender.connected) {
            g.drawImage(Resources.onlineIcon, (Resources.headerImage.getWidth() - Resources.onlineIcon.getWidth()) - iconMargin, 0, Graphics.LEFT | Graphics.TOP);
        }
        else {
            g.drawImage(Resources.offlineIcon, (Resources.headerImage.getWidth() - Resources.offlineIcon.getWidth()) - iconMargin, 0, Graphics.LEFT | Graphics.TOP);
        }

        ticks = Fonts.drawScrolledText(g, 1, (headerTextHeight - Fonts.getFontHeight()) / 2, Resources.headerImage.getWidth() - Resources.onlineIcon.getWidth() - 30, title, true, textColor, ticks, 2);

        // Soft key bar
        g.drawImage(Resources.footerImage, 0, AppConfig.screenHeight - Resources.footerImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        Fonts.drawStyledText(g, 1, AppConfig.screenHeight - footerTextHeight + (footerTextHeight - Fonts.fontHeight(Fonts.getFont(true))) / 2, softLeft, true, textColor);

        int softRightWidth = Fonts.measureWidth(softRight, Fonts.getFont(true));

        // Right-aligned 3 px from the edge and centred vertically in the footer's inner height.
        Fonts.drawStyledText(g, AppConfig.screenWidth - softRightWidth - 1 - 2, AppConfig.screenHeight - footerTextHeight + (footerTextHeight - Fonts.fontHeight(Fonts.getFont(true))) / 2, softRight, true, textColor);

        // Draw activity bars or the time
        if (!fullScreen) {
            String text = subtitle;
            if (subtitle.equals("")) {
                // Activity bars
                if (busy) {
                    g.setColor(MainScreen.accentColor);

                    // E.g. a 240 px width gives w=40 and x=100. A 30 px footer gives th=3, so the
                    // first bar is at screenHeight-15+6 and each next one 6 px higher.
                    int w = AppConfig.screenWidth / 6;
                    int x = (AppConfig.screenWidth / 2) - (w / 2);
                    int th = Resources.footerImage.getHeight() / 10;
                    if (th < 0) th = 1;
                    int y = (AppConfig.screenHeight - (Resources.footerImage.getHeight() / 2)) + (th << 1);
                    for (int i = 0; i < frame; i++) {
                        g.fillRect(x, y, w, th);
                        y -= (th << 1);
                    }

                    // Wraps after drawing, so at most three bars show before the count starts
                    // over.
                    frame %= 3;
                }
                else {
                    text = timeText;
                    // Counters, when drawn, take the place of the clock.
                    if (InputHandler.drawUnreadIcons(g)) text = "";
                }
            }
            if (text.length() > 0) {
                int textw = Fonts.measureWidth(text, Fonts.getFont(true));
                int textx = (AppConfig.screenWidth - textw) / 2;
                int texty = AppConfig.screenHeight - footerTextHeight + (footerTextHeight - Fonts.fontHeight(Fonts.getFont(true))) / 2;
                Fonts.drawStyledText(g, textx, texty, text, true, textColor);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        heldKey = keyCode;
        lastKeyTime = System.currentTimeMillis();

        BacklightController.idle = false;
        // While a dialog is shown, every key goes to it, and the lock and # handling below is
        // skipped.
        if (topDialog != null) {
            // Dismiss the dialog if it has no number or the pressed digit is its number.
            if (topDialog.closeKey == -1 ||
                    (keyCode == Canvas.KEY_NUM0 && topDialog.closeKey == 0) ||
                    (keyCode == Canvas.KEY_NUM1 && topDialog.closeKey == 1) ||
                    (keyCode == Canvas.KEY_NUM2 && topDialog.closeKey == 2) ||
                    (keyCode == Canvas.KEY_NUM3 && topDialog.closeKey == 3) ||
                    (keyCode == Canvas.KEY_NUM4 && topDialog.closeKey == 4) ||
                    (keyCode == Canvas.KEY_NUM5 && topDialog.closeKey == 5) ||
                    (keyCode == Canvas.KEY_NUM6 && topDialog.closeKey == 6) ||
                    (keyCode == Canvas.KEY_NUM7 && topDialog.closeKey == 7) ||
                    (keyCode == Canvas.KEY_NUM8 && topDialog.closeKey == 8) ||
                    (keyCode == Canvas.KEY_NUM9 && topDialog.closeKey == 9)) {
                synchronized (dialogStack) {
                    topDialog = null;

                    // Remove dialog from stack.
                    dialogStack.removeElementAt(dialogStack.size() - 1);

                    // Request screen redraw.
                    requestRedraw();
                }
            }
            // Otherwise trigger the dialog's command, if any.
            else if (topDialog.data != null) {
                // Any other key runs the dialog's packet and then drops the dialog, even if
                // handling throws. Dialogs without data stay up.
                try {
                    PacketDispatcher.handlePacket(topDialog.data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                topDialog = null;
                dialogStack.removeElementAt(dialogStack.size() - 1);
                return;
            }
        }
        else {
            // Lock handling.
            if (keyCode == Canvas.KEY_STAR) {
                if (!starPending) starPending = true;
                else {
                    if (!keyLocked) setKeyLocked(true);
                    else setKeyLocked(false);
                    starTicks = 5;
                    starPending = false;
                }
            } else starPending = false;

            // A key is being assigned to be the soft left or right key.
            if (softKeyStep == 1) {
                // soft left key is selected
                AppConfig.softLeftKey = keyCode;
                // During assignment the pressed key is consumed: first as the left soft key, then
                // as the right one. The countdown restarts for the second step.
                softKeyTicks = 5;
                softKeyStep++;
                return;
            }
            if (softKeyStep == 2) {
                // soft right key is selected
                AppConfig.softRightKey = keyCode;
                softKeyStep = 0;
                return;
            }

            // Pressing # twice starts soft key assignment
            if (keyCode == Canvas.KEY_POUND) {
                if (hashPending) {
                    softKeyStep++;
                    softKeyTicks = 5;
                    hashPending = false;
                }
                else
                    hashPending = true;
            } else hashPending = false;
            // Keys are queued only when no * or # is armed and the keypad is unlocked, so an
            // arming press never reaches the screen. Any other key disarms a lone #.
            if (!hashPending && !starPending && !keyLocked)
                nextKey = keyCode;
        }
    }

    /**
     * Stops auto-repeat and restores the 500 ms initial delay.
     */
    protected final void keyReleased(int keyCode) {
        heldKey = 0;
        repeatDelay = 500;
    }

    /**
     * Only raises flags; the menu and input handler redraw on their next paint.
     */
    public static void requestRedraw() {
        MenuController.needsRedraw = true;
        InputHandler.needsRepaint = true;
    }

    // Locks or unlocks the screen.
    private void setKeyLocked(boolean enable) {
        keyLocked = enable;
        // Locking also puts the backlight controller into idle.
        BacklightController.idle = enable;
    }

    /**
     * getGameAction may throw for codes with no action; these map to 0.
     */
    private int toGameAction(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
            action = 0;
        }
        return action;
    }

    /**
     * Clears the held key so nothing repeats after returning, and re-enters full screen mode.
     */
    protected final void showNotify() {
        heldKey = 0;
        super.setFullScreenMode(true);
        super.showNotify();
    }

    public static void stop() {
        running = false;
    }

    // ---------- Main loop ----------
    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();

            // Dispatch a new key press, or repeat a held key after the delay.
            if ((nextKey != 0 ||
                    (heldKey != 0 && System.currentTimeMillis() - lastKeyTime > repeatDelay)) &&
                    isShown()) {
                // A new press wins over a held key. Each repeat sets lastKeyTime, so a key held
                // past 500 ms is sent every 100 ms.
                int finalKey = nextKey != 0 ? nextKey : heldKey;
                if (nextKey == 0) {
                    repeatDelay = 100;
                    lastKeyTime = System.currentTimeMillis();
                }

                // Translate the key into a game action and hand it to the
                // current screen, menu, or input handler.
                int action = toGameAction(finalKey);
                if (currentScreen != null) {
                    currentScreen.handleKey(finalKey, action);
                } else if (screenState == 1) {
                    MenuController.handleKey(finalKey, action);
                } else if (screenState == 2) {
                    InputHandler.dispatchKey(finalKey, action);
                }

                // On platform 5 the key is released after every dispatched press.
                if (AppConfig.deviceType == 5) {
                    // On platform 5 a release is forced after each send, so held keys never
                    // repeat.
                    super.keyReleased(heldKey);
                    keyReleased(heldKey);
                }

                // Key was processed, so we need to remove it.
                nextKey = 0;
            }

            long now = System.currentTimeMillis();
            // ticks rises once per second up to 3, then on every frame.
            if (ticks > 2)
                ticks++;
            if ((now - lastTickTime) >= 1000) {
                // Once per second: keep countdowns alive and refresh the
                // wall-clock string shown in the status bar.
                if (ticks <= 2)
                    ticks++;
                if (starTicks > 0)
                    starTicks--;
                if (starTicks == 0)
                    starPending = false;
                if (softKeyTicks > 0)
                    softKeyTicks--;
                if (softKeyTicks == 0) softKeyStep = 0;
                // Any key press clears idle, so it is set again each second while locked.
                if (keyLocked) {
                    BacklightController.idle = true;
                }
                // Advance the activity bars while the menu is busy
                if (MenuController.busy)
                    frame++;
                else frame = 0;

                requestRedraw();

                calendar.setTime(new Date(now));
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);

                // Zero-padded HH:MM, e.g. 9:05 becomes "09:05".
                timeText = (h < 10 ? new StringBuffer().append("0").append(h).toString()
                        : new StringBuffer().append("").append(h).toString());
                timeText = new StringBuffer().append(timeText).append((m < 10 ? new StringBuffer().append(":0").append(m).toString() : new StringBuffer().append(":").append(m).toString())).toString();
                lastTickTime = now;
            }

            repaint();

            // Targets 40 ms per frame: work taking 15 ms sleeps 25 ms, and work over 40 ms does
            // not sleep.
            int frameElapsed = (int) (System.currentTimeMillis() - frameStart);
            if (frameElapsed < 40) // ~25fps
                try {
                    Thread.sleep(40 - frameElapsed);
                } catch (InterruptedException e) {
                }
        }
    }
}
