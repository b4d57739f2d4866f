/*
 * Presses keys on the running MainCanvas through AppHarness to exercise the root menu popup, its
 * submenus, page context sections, roster context menus and popups. setUp stores the soft keys and
 * the canvas codes for UP, DOWN and FIRE in static fields that the helpers share, then shows the
 * login screen. tearDown clears the popup flag and returns to screen 1 and the login page. choose
 * steps down the root menu to a title and fires it. The Exit entry stops the whole program, so its
 * test starts this class's main in a separate JVM and checks the exit code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.calravo.mobile.Yapp;

/** The root menu, its submenus and the roster context menus, driven by keys. */
public class MenuTest {
    /**
     * Key codes looked up in setUp from Settings and the canvas; they are static so the helpers
     * and main can use them.
     */
    static int left, right, up, down, fire;

    @Before
    public void setUp() {
        AppHarness.start();
        MainCanvas canvas = MainCanvas.instance;
        left = Settings.softLeftKey;
        right = Settings.softRightKey;
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        fire = canvas.getKeyCode(Canvas.FIRE);
        Navigator.showLoginScreen();
    }

    @After
    public void tearDown() {
        MenuView.popupOpen = false;
        MainCanvas.screenIndex = 1;
        Navigator.showLoginScreen();
    }

    static MenuNode child(MenuNode menu, int i) {
        return (MenuNode) menu.children.elementAt(i);
    }

    static List<String> titles(MenuNode menu) {
        List<String> titles = new ArrayList<>();
        // Collects the child titles in order, so whole menus can be compared as lists.
        for (Object node : menu.children)
            titles.add(((MenuNode) node).title);
        return titles;
    }

    /** Opens the menu with the left soft key and runs the entry with this title. */
    static void choose(String title) {
        if (!MenuView.popupOpen)
            AppHarness.press(left);
        MenuNode root = MainCanvas.rootMenu;
        // Steps down at most once per child, so a title that is missing ends the loop after one
        // pass and the assertion then fails instead of looping forever.
        for (int i = 0; i < root.children.size() && !child(root, root.selected).title.equals(title); i++)
            AppHarness.press(down);
        assertEquals(title, child(root, root.selected).title);
        AppHarness.press(fire);
    }

    /** The pixel on the menu box's bottom border, which stands on the footer bar. */
    static int boxCorner(Image frame) {
        int[] px = new int[1];
        // Reads one pixel at x 0 on the first row of the footer bar. getRGB returns ARGB, and the
        // mask drops the alpha so the value can be compared with borderColor.
        frame.getRGB(px, 0, 1, 1, Settings.screenHeight - Images.footerBar.getHeight(), 1, 1);
        return px[0] & 0xffffff;
    }

    /** The left soft key opens the root menu; the Yapp login adds two entries. */
    @Test
    public void leftSoftKeyOpensTheRootMenu() {
        // The six root entries, in order, while logged out.
        Image frame = AppHarness.press(left);
        assertTrue(MenuView.popupOpen);
        MenuNode root = MainCanvas.rootMenu;
        assertEquals(Arrays.asList("Библиотека", Localization.translate("camera"), "Настройки", "Дополнительно",
                "Свернуть", "Выход"), titles(root));
        // Camera is enabled, while Дополнительно is disabled on the login page.
        assertTrue(child(root, 1).enabled);
        assertFalse(child(root, 3).enabled);
        // The menu box's bottom border is drawn on the footer, so the sampled pixel has the border
        // colour.
        assertEquals(MenuNode.borderColor, boxCorner(frame));
        AppHarness.press(right);
        assertFalse(MenuView.popupOpen);
        try {
            // 202 with an empty body puts the main menu and messenger entries first and raises the
            // count from 6 to 8; finally resets Settings.loggedIn so later tests start logged out.
            PacketHandler.dispatchCommand((short) 202, new byte[0]);
            AppHarness.press(left);
            assertEquals(Arrays.asList(Localization.translate("main_menu"), Localization.translate("messenger")),
                    titles(MainCanvas.rootMenu).subList(0, 2));
            assertEquals(8, MainCanvas.rootMenu.children.size());
        } finally {
            Settings.loggedIn = false;
        }
    }

    /** Up/down wrap, FIRE opens the Camera submenu, the right soft key goes up, then closes. */
    @Test
    public void movesOpensTheCameraSubmenuGoesUpAndCancels() {
        AppHarness.press(left);
        MenuNode root = MainCanvas.rootMenu;
        // From entry 0, up wraps to the last of the six entries, index 5, and two downs wrap past
        // 0 to 1.
        AppHarness.press(up);
        assertEquals(5, root.selected);
        AppHarness.press(down);
        AppHarness.press(down);
        assertEquals(1, root.selected);
        AppHarness.press(fire);
        assertEquals(Localization.translate("camera"), root.open.title);
        assertEquals(Arrays.asList(Localization.translate("make_shot"), Localization.translate("photos")),
                titles(root.open));
        // The first right soft key closes the Camera submenu and keeps the menu up. The second
        // closes the menu, after which the sampled pixel no longer has the border colour.
        AppHarness.press(right);
        assertNull(root.open);
        assertTrue(MenuView.popupOpen);
        Image closed = AppHarness.press(right);
        assertFalse(MenuView.popupOpen);
        assertFalse(MenuNode.borderColor == boxCorner(closed));
    }

    /** Library and Settings show their pages, Minimize hands the phone its menu URL, Exit ends. */
    @Test
    public void libraryPageSettingsMinimizeAndExitRunTheirPackets() throws Exception {
        MenuView.libraryPage = null;
        // Choosing Библиотека closes the popup.
        choose("Библиотека");
        assertFalse(MenuView.popupOpen);
        // a library page kept from the server is restored instead of the intro
        assertTrue("Библиотека".equals(MenuView.currentPage.title) || MenuView.currentPage == MenuView.libraryPage);
        MenuView.libraryPage = null;
        choose("Настройки");
        assertEquals(Localization.translate("preferences"), MenuView.currentPage.title);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            choose("Свернуть");
            for (int i = 0; i < 100 && !log.toString().contains("native://"); i++)
                AppHarness.sleep(20);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("native://"));
        // Runs MenuTest.main in a new JVM on the same class path, using the surefire property when
        // it is set and java.class.path otherwise, so Exit ends only that process.
        Process exit = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                MenuTest.class.getName()).inheritIO().start();
        // Waits up to 90 seconds. destroyForcibly ends a process that is still running before
        // exitValue is read, and does nothing to one that has already ended.
        boolean ended = exit.waitFor(90, TimeUnit.SECONDS);
        exit.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, exit.exitValue());
    }

    /** Exit ends the program, so it runs in a JVM of its own: exit code 0 once every thread stopped. */
    public static void main(String[] args) throws Exception {
        boolean ended = false;
        try {
            // setUp is called by hand because JUnit does not run here.
            new MenuTest().setUp();
            AppHarness.press(left);
            // Up from the first entry wraps to the last, Выход.
            AppHarness.press(up);
            assertEquals("Выход", child(MainCanvas.rootMenu, MainCanvas.rootMenu.selected).title);
            MainCanvas.instance.keyPressed(fire);
            Field loop = MainCanvas.class.getDeclaredField("running");
            loop.setAccessible(true);
            // Polls up to 250 times at 20 ms, about five seconds, until the connection, packet
            // reader and canvas loop flags are all false; the canvas flag is private, hence
            // reflection.
            for (int i = 0; i < 250 && !ended; i++, AppHarness.sleep(20))
                ended = !ServerConnection.running && !PacketReader.running && !loop.getBoolean(null);
        } finally {
            // On any failure, including a thrown assertion, the JVM exits with 1; it exits with 0
            // only when all three loops have stopped.
            System.exit(ended ? 0 : 1);
        }
    }

    /** A server page with a context section enables "Дополнительно", whose entry runs its data. */
    @Test
    public void pageContextSectionIsEnabledAndRunsItsData() {
        // Page 66 with one text item and a context section [s:1] holding the single entry Опции,
        // whose data ends in 52, the preferences command.
        PacketHandler.dispatchCommand((short) 66, ServerConnection.encodeFields("[u:Ctx][i:16121343][b:0][b:0][i:0]"
                + "[s:1][b:2][b:0][i:0][u:text][b:0][b:0][s:0][s:1][u:Опции][i:3][b:1][b:0][b:52]"));
        assertEquals("Ctx", MenuView.currentPage.title);
        AppHarness.press(left);
        MenuNode extra = child(MainCanvas.rootMenu, 3);
        // The fourth root entry is the page's own menu object, and it is enabled.
        assertSame(MenuView.currentPage.menu, extra);
        assertTrue(extra.enabled);
        choose("Дополнительно");
        assertEquals(Arrays.asList("Опции"), titles(MainCanvas.rootMenu.open));
        // FIRE on Опции closes the menu and shows the preferences page.
        AppHarness.press(fire);
        assertFalse(MenuView.popupOpen);
        assertEquals(Localization.translate("preferences"), MenuView.currentPage.title);
    }

    /** On the messenger screen a group's and a contact's menus run their command codes. */
    @Test
    public void groupAndContactContextMenusRunTheirCodes() {
        // Loads a roster into the current account: the group Друзья with id 1 holding Bob, number
        // 100.
        PacketHandler.dispatchCommand((short) 103, ServerConnection.encodeFields("[b:" + Account.currentIndex()
                + "][u:][s:1][u:Друзья][i:1][s:1][u:100][u:Bob][b:1][i:1][b:0]"));
        ListMenu list = Account.currentContactList();
        // Screen 2 is the messenger, where the roster takes the keys and the menu offers roster
        // entries.
        MainCanvas.screenIndex = 2;
        // Moves down at most three times until a group is selected, so the menu offers
        // Переименовать.
        for (int i = 0; i < 3 && !(list.getCurrent() instanceof GroupItem); i++)
            AppHarness.press(down);
        choose("Переименовать");
        // Rename shows another Displayable in place of the canvas, which is then put back.
        assertNotSame(MainCanvas.instance, Yapp.display.getCurrent());
        Yapp.display.setCurrent(MainCanvas.instance);
        for (int i = 0; i < 3 && !(list.getCurrent() instanceof Contact); i++)
            AppHarness.press(down);
        Contact bob = list.findItem("100");
        assertFalse(Account.current().isPinned(bob));
        // Прикрепить and then Открепить pin and unpin Bob in the current account.
        choose("Прикрепить");
        assertTrue(Account.current().isPinned(bob));
        choose("Открепить");
        assertFalse(Account.current().isPinned(bob));
    }

    /** A disabled entry does nothing; a failing command closes the menu and the key loop lives on. */
    @Test
    public void disabledEntriesDoNothingAndFailingCommandsCloseTheMenu() {
        AppHarness.press(left);
        for (int i = 0; i < 3; i++)
            AppHarness.press(down);
        assertEquals("Дополнительно", child(MainCanvas.rootMenu, 3).title);
        // FIRE on the disabled Дополнительно leaves the menu open and opens no submenu.
        AppHarness.press(fire);
        assertTrue(MenuView.popupOpen);
        assertNull(MainCanvas.rootMenu.open);
        // An entry with code 101 is appended and the contact list removed, so running it fails.
        // Four ups from entry 3 go 2, 1, 0, then wrap to the appended last entry, index 6.
        MainCanvas.rootMenu.addChild(new MenuNode((byte) 101, "no roster item"));
        Account.current().contactList = null;
        for (int i = 0; i < 4; i++)
            AppHarness.press(up);
        AppHarness.press(fire);
        // The failure closes the menu, and the next left soft key still opens it, so the key loop
        // is still running.
        assertFalse(MenuView.popupOpen);
        AppHarness.press(left);
        assertTrue(MenuView.popupOpen);
    }

    /** A lone '#' is cancelled by the next key; a popup whose payload ran takes no second key. */
    @Test
    public void loneHashAndRunPopupLetTheNextKeysThrough() {
        // A lone # before the left soft key must not stop it from opening the menu.
        AppHarness.press(Canvas.KEY_POUND);
        AppHarness.press(left);
        assertTrue(MenuView.popupOpen);
        AppHarness.press(right);
        // Two popups are stacked: A underneath and the server popup B on top.
        MainCanvas.pushPopup("A", "a");
        PacketHandler.dispatchCommand((short) 200, ServerConnection.encodeFields("[u:B][u:b][b:1][i:0][i:3][b:1][b:0][b:52]"));
        AppHarness.paint();
        // The first NUM5 goes straight to the canvas and runs B's payload. The second, through
        // AppHarness, must leave A in place, so one popup stays until FIRE closes it.
        MainCanvas.instance.keyPressed(Canvas.KEY_NUM5);
        AppHarness.press(Canvas.KEY_NUM5);
        assertEquals(1, MainCanvas.popupStack.size());
        AppHarness.press(fire);
        assertEquals(0, MainCanvas.popupStack.size());
    }

    /** Only minimizing asks the phone for its menu; restoring does not, so it is not minimized again. */
    @Test
    public void onlyMinimizingSendsTheNativeMenuRequest() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Yapp.setMinimized(false);
            Yapp.setMinimized(true);
            for (int i = 0; i < 100 && !log.toString().contains("native://"); i++)
                AppHarness.sleep(20);
            AppHarness.sleep(200);
        } finally {
            System.setOut(out);
            // Restores the canvas, which the last assertion checks.
            Yapp.setMinimized(false);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(log.toString(), 1, log.toString().split("native://", -1).length - 1);
        assertSame(MainCanvas.instance, Yapp.display.getCurrent());
    }
}
