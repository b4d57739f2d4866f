/*
 * Runs the application's main loop on its own thread and routes painting and key input to
 * whichever screen is active. The constructor stores the single instance and starts that thread.
 * Each run iteration dispatches at most one queued or repeating key to overlayScreen, MenuView or
 * MessengerScreen according to screenIndex, calls tick for the once-per-second timers and clock,
 * then repaints. keyPressed runs on the event thread and only records keys in the volatile fields,
 * except for popups and the '*','*' pause and '#','#' soft-key capture sequences, which it handles
 * itself. paint draws the overlay or the current screen, then the newest MessageBox on popupStack,
 * and drawChrome supplies the shared header and footer.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * dashColor fills the busy dashes in drawChrome; textColor is used for the title, soft-key
     * labels and wait text.
     */
    public static int dashColor = 0xffffff;
    public static int backgroundColor = 0xf5fdff;
    public static int textColor = 0xffffff;
    /**
     * 0 paints the splash, 1 MenuView, 2 MessengerScreen and 5 a wait message; keys are only
     * dispatched for 1 and 2.
     */
    public static int screenIndex = 0;
    public static MainCanvas instance = null;
    /**
     * Stamped on every press and on each auto-repeat; run compares it with repeatDelay.
     */
    public static long lastKeyTime = System.currentTimeMillis();
    public Calendar calendar = Calendar.getInstance();
    /**
     * Rebuilt by buildRootMenu and also replaced by MessengerScreen with a contact-list menu.
     */
    public static MenuNode rootMenu;
    /**
     * When non-null it takes over all painting and key handling; the normal screens are skipped
     * and popups are not painted.
     */
    public static GridPicker overlayScreen;
    /**
     * The last element is the visible popup: paint reads it, keyPressed removes it.
     */
    public static Vector popupStack = new Vector();
    private boolean paused = false;
    private static boolean running = true;
    private static String clockText = "";
    /**
     * Values 0 to 2 advance once per second as a pause before scrolling; above 2 the title
     * advances every frame.
     */
    public static int titleScroll = 0;
    private int previousScreen = 0;
    private long lastTickTime = 0L;
    private boolean starPending = false;
    private boolean hashPending = false;
    /**
     * starTimer and softKeyTimer count down once per second in tick; reaching zero cancels a
     * pending '*' or a half-finished soft-key capture.
     */
    private int starTimer = 0;
    private int softKeyStep = 0;
    private int softKeyTimer = 0;
    /**
     * Volatile because keyPressed writes these on the event thread while run reads and clears them
     * on the loop thread.
     */
    private volatile int heldKey = 0;
    private volatile int pendingKey = 0;
    /**
     * Set by paint, so keyPressed acts on the popup that was last drawn; null when the stack is
     * empty.
     */
    private MessageBox topPopup = null;
    /**
     * 500 ms before the first repeat of a held key, then 100 ms; keyReleased restores 500.
     */
    private int repeatDelay = 500;
    /**
     * Number of dashes (0 to 3) drawn by drawChrome while MenuView.busy.
     */
    private static int blinkPhase = 0;

    public MainCanvas() {
        // Set before the thread starts so code reached from the loop can use MainCanvas.instance.
        instance = this;
        this.setFullScreenMode(true);
        new Thread(this).start();
        // Both values hold key codes that MessengerScreen.handleKey compares against. A zero in either
        // means they were never captured, so calibration runs.
        if (Settings.softLeftKey == 0 || Settings.softRightKey == 0)
            DeviceUtils.calibrateSoftKeys();
    }

    public static void pushPopup(String title, String message) {
        popupStack.addElement(new MessageBox(title, message));
    }

    /**
     * Replaces rootMenu with a fresh tree; each entry carries a packet from
     * ServerConnection.buildPacket, and the first two entries only exist when logged in.
     */
    public static void buildRootMenu() {
        rootMenu = new MenuNode("root");
        if (Settings.loggedIn) {
            rootMenu.addChild(new MenuNode(Localization.translate("main_menu"), ServerConnection.buildPacket(
                    (short) 8, "")));
            rootMenu.addChild(new MenuNode(Localization.translate("messenger"), ServerConnection.buildPacket(
                    (short) 199, "")));
        }
        rootMenu.addChild(new MenuNode("Библиотека", ServerConnection.buildPacket((short) 51, "")));
        rootMenu.addChild(CameraCanvas.buildCameraMenu());
        rootMenu.addChild(new MenuNode("Настройки", ServerConnection.buildPacket((short) 52, "")));
        // This disabled entry keeps its slot in the menu unless MenuView.currentPage has a menu,
        // which then takes its place.
        MenuNode extraItem = new MenuNode((byte) 5, "Дополнительно");
        extraItem.enabled = false;
        if (MenuView.currentPage != null && MenuView.currentPage.menu != null)
            extraItem = MenuView.currentPage.menu;
        rootMenu.addChild(extraItem);
        rootMenu.addChild(new MenuNode("Свернуть", ServerConnection.buildPacket((short) 54, "")));
        rootMenu.addChild(new MenuNode("Выход", ServerConnection.buildPacket((short) 53, "")));
    }

    /**
     * Settings.screenWidth and Settings.screenHeight (the canvas height) are only refreshed on
     * screen 0. The other screens rely on the splash screen having painted first.
     */
    public final void paint(Graphics paintContext) {
        // While paused nothing is painted, popups included.
        if (this.paused)
            return;
        if (screenIndex != this.previousScreen) {
            // A screen change restarts the title scroll, including its initial pause.
            this.previousScreen = screenIndex;
            titleScroll = 0;
        }
        // The overlay returns early, so the popup is not drawn and topPopup keeps its previous
        // value.
        if (overlayScreen != null) {
            overlayScreen.paint(paintContext);
            return;
        }
        switch (screenIndex) {
            case 0:
                // Only this case reads the canvas size into Settings.
                Settings.screenWidth = this.getWidth();
                Settings.screenHeight = this.getHeight();
                paintContext.setColor(backgroundColor);
                paintContext.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                if (Images.splash != null)
                    paintContext.drawImage(Images.splash, Settings.screenWidth / 2, Settings.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                String url = "www.messenger.example";
                FontHelper.drawTextColor(paintContext, Settings.screenWidth / 2 - FontHelper.textWidth(url, FontHelper.currentFont()) / 2,
                        Settings.screenHeight - FontHelper.currentHeight() - 1, url, 0xd30e0a);
                break;
            case 1:
                MenuView.paint(paintContext);
                break;
            case 2:
                MessengerScreen.draw(paintContext);
                break;
            // Fills the screen and centres the translated "please_wait" text both ways.
            case 5:
                paintContext.setColor(backgroundColor);
                paintContext.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                paintContext.setColor(textColor);
                String waitText = Localization.translate("please_wait");
                FontHelper.drawText(paintContext, Settings.screenWidth / 2 - FontHelper.textWidth(waitText, FontHelper.currentFont()) / 2,
                        Settings.screenHeight / 2 - FontHelper.currentHeight() / 2, waitText);
                break;
        }
        // Painted last so the popup covers the screen beneath it.
        if (popupStack.size() > 0) {
            this.topPopup = (MessageBox) popupStack.lastElement();
            this.topPopup.paint(paintContext);
        } else
            this.topPopup = null;
    }

    /**
     * Draws the header bar with a logo that depends on ServerConnection.connected and a scrolling
     * title, then the footer bar with the two soft-key labels. Unless fullScreen, the footer
     * centre shows subtitle; when subtitle is empty it shows busy dashes if showDots, otherwise
     * unread-message icons or else the clock.
     */
    public static void drawChrome(Graphics g, String title, String softLeft, String softRight,
                                  boolean fullScreen, String subtitle, boolean showDots) {
        // Text areas exclude 1 px plus 4 px of padding, e.g. a 25 px bar leaves 20 px.
        int headerTextHeight = Images.headerBar.getHeight() - 1 - 4;
        int footerTextHeight = Images.footerBar.getHeight() - 1 - 4;
        g.drawImage(Images.headerBar, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Scales with the screen, e.g. 240x320 gives a 28 px gap between the logo and the right
        // edge.
        int iconMargin = (Settings.screenWidth + Settings.screenHeight) / 20;
        if (ServerConnection.connected)
            g.drawImage(Images.logoConnectedLarge, Images.headerBar.getWidth() - Images.logoConnectedLarge.getWidth() - iconMargin, 0, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(Images.logoLarge, Images.headerBar.getWidth() - Images.logoLarge.getWidth() - iconMargin, 0, Graphics.TOP | Graphics.LEFT);
        // The scroll position is returned and kept in titleScroll, which tick() advances
        // between frames.
        titleScroll = FontHelper.drawTextScrolled(g, 1, (headerTextHeight - FontHelper.currentHeight()) / 2,
                Images.headerBar.getWidth() - Images.logoConnectedLarge.getWidth() - 30,
                title, true, textColor, titleScroll, 2);
        g.drawImage(Images.footerBar, 0, Settings.screenHeight - Images.footerBar.getHeight(), Graphics.TOP | Graphics.LEFT);
        FontHelper.drawTextStyled(g, 1, Settings.screenHeight - footerTextHeight + (footerTextHeight - FontHelper.fontHeight(FontHelper.fontFor(true))) / 2,
                softLeft, true, textColor);
        // The right label is right-aligned, ending 3 px from the screen edge.
        int softRightWidth = FontHelper.textWidth(softRight, FontHelper.fontFor(true));
        FontHelper.drawTextStyled(g, Settings.screenWidth - softRightWidth - 1 - 2,
                Settings.screenHeight - footerTextHeight + (footerTextHeight - FontHelper.fontHeight(FontHelper.fontFor(true))) / 2,
                softRight, true, textColor);
        // A true fullScreen skips the centre area entirely.
        if (!fullScreen) {
            String subtitleText = subtitle;
            if (subtitle.equals("")) {
                if (showDots) {
                    g.setColor(dashColor);
                    // Each dash is a sixth of the screen width, centred; at 240 px it is 40 px
                    // wide starting at x 100.
                    int dotWidth = Settings.screenWidth / 6;
                    int dotX = Settings.screenWidth / 2 - dotWidth / 2;
                    int dotHeight;
                    if ((dotHeight = Images.footerBar.getHeight() / 10) < 0)
                        dotHeight = 1;
                    // The first dash starts two dash heights below the footer's middle and each
                    // further one is two heights higher; a 30 px footer gives dashes 3 px high at
                    // 9, 15 and 21 px above the bottom.
                    int dotY = Settings.screenHeight - Images.footerBar.getHeight() / 2 + dotHeight * 2;
                    for (int i = 0; i < blinkPhase; i++) {
                        g.fillRect(dotX, dotY, dotWidth, dotHeight);
                        dotY -= dotHeight * 2;
                    }
                } else {
                    subtitleText = clockText;
                    // Unread-message icons take the centre instead of the clock.
                    if (MessengerScreen.drawUnreadIcons(g))
                        subtitleText = "";
                }
            }
            // Empty centre text is skipped, as when unread icons were drawn or before the first
            // tick has set clockText.
            if (subtitleText.length() > 0) {
                int centerWidth = FontHelper.textWidth(subtitleText, FontHelper.fontFor(true));
                FontHelper.drawTextStyled(g, (Settings.screenWidth - centerWidth) / 2,
                        Settings.screenHeight - footerTextHeight + (footerTextHeight - FontHelper.fontHeight(FontHelper.fontFor(true))) / 2,
                        subtitleText, true, textColor);
            }
        }
    }

    /**
     * Called once per frame by run; because lastTickTime starts at 0, the once-per-second block
     * runs on the first call.
     */
    private void tick() {
        long now = System.currentTimeMillis();
        if (titleScroll > 2)
            titleScroll++;
        if (now - this.lastTickTime >= 1000L) {
            if (titleScroll <= 2)
                titleScroll++;
            // A lone '*' is cleared at the next tick while starTimer is 0, so the second press
            // must follow within about a second; after a toggle, starTimer = 5 widens that to
            // about five seconds.
            if (this.starTimer > 0)
                this.starTimer--;
            if (this.starTimer == 0)
                this.starPending = false;
            if (this.softKeyTimer > 0)
                this.softKeyTimer--;
            if (this.softKeyTimer == 0)
                this.softKeyStep = 0;
            // Re-asserted every second because keyPressed clears idle on any key, even while
            // paused.
            if (this.paused)
                BacklightController.idle = true;
            // Cycles 1, 2, 3, 0 while busy, giving a growing then empty stack of dashes.
            if (MenuView.busy)
                blinkPhase = ++blinkPhase % 4;
            else
                blinkPhase = 0;
            // Redraw each second so the clock and dashes refresh.
            MainCanvas.requestRedraw();
            this.calendar.setTime(new Date(now));
            int hours = this.calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = this.calendar.get(Calendar.MINUTE);
            // Zero-pads both parts, e.g. 9:05 becomes "09:05".
            clockText = hours < 10 ? "0" + hours : "" + hours;
            clockText = clockText + (minutes < 10 ? ":0" + minutes : ":" + minutes);
            this.lastTickTime = now;
        }
    }

    /**
     * Runs on the event thread. Order matters: a visible popup swallows the key first, then the
     * '*' and '#' sequences, and only after those is the key queued for run.
     */
    public final void keyPressed(int keyCode) {
        this.heldKey = keyCode;
        lastKeyTime = System.currentTimeMillis();
        BacklightController.idle = false;
        if (this.topPopup != null) {
            // acceptsKey dismisses the popup; otherwise a popup with a payload has it handled as a
            // system packet and is removed, and one without a payload stays and ignores the key.
            if (this.topPopup.acceptsKey(keyCode)) {
                synchronized (popupStack) {
                    this.topPopup = null;
                    popupStack.removeElementAt(popupStack.size() - 1);
                    MainCanvas.requestRedraw();
                }
            } else if (this.topPopup.payload != null) {
                try {
                    PacketHandler.handleSystemPacket(this.topPopup.payload);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.topPopup = null;
                popupStack.removeElementAt(popupStack.size() - 1);
            }
            return;
        }
        // Two consecutive '*' presses toggle pause, and any other key cancels the first
        // press.
        if (keyCode == Canvas.KEY_STAR) {
            if (!this.starPending)
                this.starPending = true;
            else {
                if (!this.paused)
                    this.setPaused(true);
                else
                    this.setPaused(false);
                this.starTimer = 5;
                this.starPending = false;
            }
        } else
            this.starPending = false;
        // After '#','#', the next two keys are stored as the codes checked in MessengerScreen.handleKey.
        // Both are consumed even when they are '#' themselves.
        if (this.softKeyStep == 1) {
            // Keys are stored as captured, before the '#' check below, so any key can become a
            // soft key.
            Settings.softLeftKey = keyCode;
            this.softKeyTimer = 5;
            this.softKeyStep++;
            return;
        }
        if (this.softKeyStep == 2) {
            Settings.softRightKey = keyCode;
            this.softKeyStep = 0;
            // The cast keeps only the low 16 bits of each key code.
            SettingsStore.saveNumber("S:SOFT-LEFT", (short) Settings.softLeftKey);
            SettingsStore.saveNumber("S:SOFT-RIGHT", (short) Settings.softRightKey);
            return;
        }
        if (keyCode == Canvas.KEY_POUND) {
            if (this.hashPending) {
                // The second '#' starts capture; softKeyTimer gives about five seconds before tick
                // resets softKeyStep to 0.
                this.softKeyStep++;
                this.softKeyTimer = 5;
                this.hashPending = false;
            } else
                this.hashPending = true;
        } else
            this.hashPending = false;
        // While a '*' or '#' is pending, or while paused, keys are not queued for the loop. Any
        // other key cancels a pending '#', as it does a pending '*'.
        if ((this.hashPending) || (this.starPending) || (this.paused))
            return;
        // Overwrites any key run has not yet consumed, so only the latest press is dispatched.
        this.pendingKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
        // Stops run's auto-repeat for this key.
        this.heldKey = 0;
        this.repeatDelay = 500;
    }

    /**
     * Only marks the screens dirty; MessengerScreen.draw paints nothing until needsRedraw is true.
     */
    public static void requestRedraw() {
        MenuView.needsRepaint = true;
        MessengerScreen.needsRedraw = true;
    }

    private void setPaused(boolean state) {
        this.paused = state;
        BacklightController.idle = state;
    }

    public final void showNotify() {
        // Drops any held key so it does not keep repeating once the canvas is shown again.
        this.heldKey = 0;
        super.setFullScreenMode(true);
        super.showNotify();
    }

    public static void stop() {
        running = false;
    }

    private int mapKeyToAction(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws for key codes that are not valid; the fallback 0 matches no
            // Canvas game action.
            action = this.getGameAction(keyCode);
        } catch (Exception ignored) {
        }
        return action;
    }

    /**
     * The loop thread, paced at about 25 frames per second.
     */
    public final void run() {
        while (running) {
            long frameStart = System.currentTimeMillis();

            // A fresh press is handled at once. A held key repeats only after repeatDelay ms since
            // the press or its last repeat.
            if (this.pendingKey != 0 || (this.heldKey != 0 && System.currentTimeMillis() - lastKeyTime > repeatDelay)) {
                // While hidden, pendingKey is kept and dispatched once the canvas is shown.
                if (this.isShown()) {
                    int activeKeyCode = this.pendingKey != 0 ? this.pendingKey : this.heldKey;
                    // On the repeat path, e.g. holding a key: dispatched at once via pendingKey,
                    // again after 500 ms, then every 100 ms.
                    if (this.pendingKey == 0) {
                        this.repeatDelay = 100;
                        lastKeyTime = System.currentTimeMillis();
                    }
                    int gameAction = this.mapKeyToAction(activeKeyCode);
                    if (overlayScreen != null)
                        overlayScreen.handleKey(activeKeyCode, gameAction);
                    else if (screenIndex == 1)
                        MenuView.handleKey(activeKeyCode, gameAction);
                    else if (screenIndex == 2)
                        MessengerScreen.handleKey(activeKeyCode, gameAction);
                    // With deviceType 5, the held key is released after one dispatch, so it never
                    // auto-repeats.
                    if (Settings.deviceType == 5) {
                        // Both the superclass and this keyReleased run, so heldKey is cleared and
                        // repeatDelay reset.
                        super.keyReleased(this.heldKey);
                        this.keyReleased(this.heldKey);
                    }
                    this.pendingKey = 0;
                }
            }

            this.tick();
            this.repaint();

            // Sleeps only the remainder of the 40 ms frame; slower frames run back to back.
            int frameElapsed = (int) (System.currentTimeMillis() - frameStart);
            if (frameElapsed < 40) {
                try {
                    Thread.sleep(40 - frameElapsed);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
