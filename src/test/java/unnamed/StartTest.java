/*
 * JUnit tests that drive the app through AppHarness, which is started afresh before each test.
 * They press keys, paint frames and read back pixels or page items to check the splash and login
 * page, the star-star lock, pound-pound soft-key capture, popups, the settings store across close
 * and open, and the layout of the wait screen and a message box. The tests change shared static
 * state such as Settings, MenuView.currentPage, the popup stack and the store, and several put
 * values back at the end so that later tests see the start values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
    /**
     * Key codes the tests press to move the selection on a page; starStarLocksAndUnlocks depends
     * on DOWN changing selectedIndex when the screen is unlocked.
     */
    private static final int DOWN = -2, UP = -1;

    @Before
    public void start() {
        AppHarness.start();
    }

    private static int pixel(Image image, int x, int y) {
        int[] px = new int[1];
        image.getRGB(px, 0, 1, x, y, 1, 1);
        // Dropping the alpha byte lets pixels be compared by RGB alone, so 0xffdaf6ff becomes
        // 0xdaf6ff and matches the colour constants used below.
        return px[0] & 0xffffff;
    }

    private static boolean blank(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getRGB(px, 0, w, 0, 0, w, h);
        // An image is blank only if every pixel is white, ignoring alpha; an image with no pixels
        // counts as blank because the loop never runs.
        for (int p : px)
            if ((p & 0xffffff) != 0xffffff)
                return false;
        return true;
    }

    /** Texts of the current page's items, input labels included. */
    private static Vector texts() {
        Vector texts = new Vector();
        for (int i = 0; i < MenuView.currentPage.items.size(); i++) {
            Widget item = (Widget) MenuView.currentPage.items.elementAt(i);
            texts.addElement(String.valueOf(item.text));
            if (item instanceof TextInputField)
                texts.addElement(String.valueOf(((TextInputField) item).label));
        }
        return texts;
    }

    @Test
    public void startShowsSplashThenLoginPage() {
        // the splash carries the URL in red
        assertTrue(AppHarness.hasColor(AppHarness.splash, 0xd30e0a));
        assertEquals(1, MainCanvas.screenIndex);
        assertTrue(MenuView.currentPage.title.startsWith("Talkio!"));
        String[] keys = {"yapp_number", "type_your_number", "password", "type_your_password", "remember",
                "connect", "register", "forget_password", "cant_login"};
        for (String key : keys)
            assertTrue(key, texts().contains(Localization.translate(key)));
        // Once the login page shows, the splash image field is expected to be null.
        assertEquals(null, Images.splash);
        Image frame = AppHarness.paint();
        int w = frame.getWidth(), h = frame.getHeight();
        // header, connection logo and footer bars as Images made them
        assertEquals(pixel(Images.headerBar, 0, 0), pixel(frame, 0, 0));
        // The logo sits right-aligned in the header with a margin of (w + h) / 20; on a 240x320
        // screen the margin is 28, so a 240-wide bar and a 40-wide logo give logoX = 172.
        int logoX = Images.headerBar.getWidth() - Images.logoLarge.getWidth() - (w + h) / 20;
        assertEquals(pixel(Images.logoLarge, 0, 0), pixel(frame, logoX, 0));
        // This check proves that the pixel at logoX comes from the logo and not from the bar
        // showing through.
        assertNotEquals(pixel(Images.headerBar, logoX, 0), pixel(frame, logoX, 0));
        int footerY = h - Images.footerBar.getHeight();
        assertEquals(pixel(Images.footerBar, 0, 0), pixel(frame, 0, footerY));
        // the clock is drawn in the middle of the footer
        boolean clock = false;
        // Scans a 20-pixel strip centred on w / 2 down the whole footer; any pixel that differs
        // from the footer bar image counts as the clock.
        for (int x = w / 2 - 10; x < w / 2 + 10; x++)
            for (int y = footerY; y < h; y++)
                clock |= pixel(frame, x, y) != pixel(Images.footerBar, x, y - footerY);
        assertTrue(clock);
    }

    @Test
    public void starStarLocksAndUnlocks() {
        Page page = MenuView.currentPage;
        int selected = page.selectedIndex;
        AppHarness.press(Canvas.KEY_STAR);
        // The frame returned by the second star press is the locked screen, which must be all
        // white while the backlight is idle.
        Image locked = AppHarness.press(Canvas.KEY_STAR);
        assertTrue(BacklightController.idle);
        assertTrue(blank(locked));
        // While the screen is locked, DOWN must be swallowed, leaving the page and its selection
        // unchanged.
        AppHarness.press(DOWN);
        assertSame(page, MenuView.currentPage);
        assertEquals(selected, page.selectedIndex);
        AppHarness.press(Canvas.KEY_STAR);
        assertFalse(blank(AppHarness.press(Canvas.KEY_STAR)));
        assertFalse(BacklightController.idle);
        // After unlocking, DOWN moves the selection again, and UP moves it back for later tests.
        AppHarness.press(DOWN);
        assertNotEquals(selected, page.selectedIndex);
        AppHarness.press(UP);
    }

    @Test
    public void hashHashStoresSoftKeys() {
        int left = Settings.softLeftKey, right = Settings.softRightKey;
        AppHarness.press(Canvas.KEY_POUND);
        AppHarness.press(Canvas.KEY_POUND);
        // After two pound presses, the next two key presses become the left and right soft keys,
        // in that order.
        AppHarness.press(-21);
        AppHarness.press(-22);
        assertEquals(-21, Settings.softLeftKey);
        assertEquals(-22, Settings.softRightKey);
        // Zeroing the fields and then reopening the store proves that the values are read back
        // from storage and not left in memory.
        Settings.softLeftKey = Settings.softRightKey = 0;
        SettingsStore.close();
        SettingsStore.open();
        assertEquals(-21, Settings.softLeftKey);
        assertEquals(-22, Settings.softRightKey);
        AppHarness.press(Canvas.KEY_POUND);
        AppHarness.press(Canvas.KEY_POUND);
        // Captures the saved keys again so that the stored soft keys return to their start values.
        AppHarness.press(left);
        AppHarness.press(right);
        assertEquals(right, Settings.softRightKey);
    }

    /**
     * Pushes a box straight onto the popup stack with the given closeKey; popupTakesKeys shows
     * that a key other than closeKey runs this payload and opens the cant_login page.
     */
    private static MessageBox popup(byte number) {
        MessageBox box = new MessageBox("Заголовок", "Текст");
        box.closeKey = number;
        box.payload = new byte[]{1, 0, 97};
        MainCanvas.popupStack.addElement(box);
        return box;
    }

    @Test
    public void popupTakesKeys() {
        Page login = MenuView.currentPage;
        // without a number any key closes it
        MainCanvas.pushPopup("Заголовок", "Текст");
        // 0xDAF6FF is the popup body colour; popupDrawsTheBodyDownToTheFooter relies on it too.
        assertTrue(AppHarness.hasColor(AppHarness.paint(), 0xDAF6FF));
        AppHarness.press(DOWN);
        assertEquals(0, MainCanvas.popupStack.size());
        assertSame(login, MenuView.currentPage);
        // its number key closes it without running the payload
        popup((byte) 0);
        AppHarness.paint();
        AppHarness.press(Canvas.KEY_NUM0);
        assertEquals(0, MainCanvas.popupStack.size());
        assertSame(login, MenuView.currentPage);
        // another key runs the payload (the "can't login" page) and drops it
        popup((byte) 3);
        AppHarness.paint();
        AppHarness.press(Canvas.KEY_NUM5);
        assertEquals(0, MainCanvas.popupStack.size());
        assertEquals(Localization.translate("cant_login"), MenuView.currentPage.title);
        Navigator.reset();
    }

    @Test
    public void settingsSurviveRestart() {
        short font = FontHelper.fontIndex;
        int left = Settings.softLeftKey, right = Settings.softRightKey;
        // Values are stored as text under S: and M: keys; after the store is reopened each one
        // lands in its typed field, so "S:LIGHT-CONTROL" set to "0" turns
        // BacklightController.enabled off.
        String[][] values = {{"S:FONT-SIZE", "3"}, {"S:SOFT-LEFT", "-11"}, {"S:SOFT-RIGHT", "-12"},
                {"S:LIGHT-CONTROL", "0"}, {"S:SCHEME", "1"}, {"S:SOUND", "0"}, {"S:VIBRO", "0"}, {"M:YAPP-UIN", "1234567"},
                {"M:YAPP-PWD", "секрет"}};
        for (String[] v : values)
            assertTrue(SettingsStore.saveValue(v[0], v[1].getBytes()));
        SettingsStore.close();
        SettingsStore.open();
        assertEquals(3, FontHelper.fontIndex);
        assertEquals(-11, Settings.softLeftKey);
        assertEquals(-12, Settings.softRightKey);
        assertFalse(BacklightController.enabled);
        assertEquals(1, Settings.colorSchemeIndex);
        assertFalse(Settings.soundEnabled);
        assertFalse(Settings.vibrationEnabled);
        assertEquals(1234567, Settings.uin);
        assertEquals("секрет", Settings.password);
        // put the first values back
        String[][] first = {{"S:FONT-SIZE", "" + font}, {"S:SOFT-LEFT", "" + left}, {"S:SOFT-RIGHT", "" + right},
                {"S:LIGHT-CONTROL", "1"}, {"S:SCHEME", "0"}, {"S:SOUND", "1"}, {"S:VIBRO", "1"}, {"M:YAPP-UIN", ""}, {"M:YAPP-PWD", ""}};
        for (String[] v : first)
            SettingsStore.saveValue(v[0], v[1].getBytes());
        SettingsStore.close();
        SettingsStore.open();
        Settings.uin = 0;
    }

    @Test
    public void pleaseWaitIsCentred() {
        // screenIndex 5 shows the please-wait screen; the index goes back to 1 before any
        // assertion, so a failure cannot leave it changed.
        MainCanvas.screenIndex = 5;
        Image frame = AppHarness.paint();
        MainCanvas.screenIndex = 1;
        // left starts at w and right at -1, so a frame that is all background fails the right >
        // left check.
        int w = frame.getWidth(), h = frame.getHeight(), left = w, right = -1;
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                if (pixel(frame, x, y) != pixel(frame, 0, 0)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        // The left and right margins may differ by at most 2; for w = 240, left = 80 and right =
        // 158 give margins of 80 and 81.
        assertTrue(left + " " + right, right > left && Math.abs(left - (w - 1 - right)) <= 2);
    }

    @Test
    public void popupDrawsTheBodyDownToTheFooter() {
        Image frame = Image.createImage(Settings.screenWidth, Settings.screenHeight);
        // Eighty copies of the word make a body long enough to reach the footer.
        new MessageBox("Заголовок", "строка ".repeat(80)).paint(frame.getGraphics());
        int x = 0, mid = Settings.screenHeight / 2, top = mid, bottom = mid;
        // Walks right along the middle row to the body's left edge, then up and down the same
        // column to its top and bottom.
        while (pixel(frame, x, mid) != 0xDAF6FF)
            x++;
        while (pixel(frame, x, top - 1) == 0xDAF6FF)
            top--;
        while (pixel(frame, x, bottom + 1) == 0xDAF6FF)
            bottom++;
        // a text row in the last quarter of the body
        boolean text = false;
        // Looks for black text pixels in the lowest quarter of the body, between x and the
        // mirrored right edge less 3 pixels.
        for (int y = bottom - (bottom - top) / 4; y < bottom; y++)
            for (int i = x; i < Settings.screenWidth - x - 3; i++)
                text |= pixel(frame, i, y) == 0;
        assertTrue(text);
    }

    /** A malformed stored number resets the store, which then still takes and keeps new values. */
    @Test
    public void aStoreResetByABadNumberStillSaves() {
        // A non-numeric value is stored under a key the store reads as a number, so the next open
        // meets a malformed number.
        assertTrue(SettingsStore.saveValue("S:SCHEME", "x".getBytes()));
        SettingsStore.close();
        SettingsStore.open();
        assertTrue(SettingsStore.saveNumber("S:SOFT-LEFT", (short) Settings.softLeftKey));
        assertTrue(SettingsStore.saveNumber("S:SOFT-RIGHT", (short) Settings.softRightKey));
        assertEquals("" + Settings.softLeftKey, new String(SettingsStore.loadValue("S:SOFT-LEFT")));
    }
}
