/*
 * Drives PacketHandler with locally built packets and with frames over a real loopback socket,
 * checking pages, settings, login, accounts, popups and SMS. setUp starts the program through
 * AppHarness and points Settings.serverUrl at a ServerSocket on a free port, then shows the login
 * screen. tearDown closes both sockets and waits until ServerConnection reports it is
 * disconnected. It then restores the URL and clears the credentials, library page, popups and
 * screen index, so every test starts on the login page. The run helper wraps a bare command code
 * into a packet, and frame rebuilds the encrypted bytes the server must receive so they can be
 * compared with what the socket reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Local commands, and server packets (pages, popups, account updates, SMS requests), through PacketHandler. */
public class DispatchTest {
    /**
     * The URL from before the test, put back in tearDown because Settings is static and shared by
     * every test.
     */
    private String url;
    private ServerSocket server;
    private Socket client;

    @Before
    public void setUp() throws IOException {
        AppHarness.start();
        url = Settings.serverUrl;
        // Port 0 lets the system pick a free port; the backlog is 5, and the socket accepts on
        // loopback only.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // accept() throws SocketTimeoutException after 20 seconds instead of hanging when the
        // program never connects.
        server.setSoTimeout(20000);
        Settings.serverUrl = "socket://127.0.0.1:" + server.getLocalPort();
        Navigator.showLoginScreen();
    }

    @After
    public void tearDown() throws IOException {
        if (client != null)
            client.close();
        server.close();
        // Closing the server socket ends the connection; waiting for connected to turn false keeps
        // the next test from starting while the old connection is still up.
        AppHarness.waitFor(() -> !ServerConnection.connected);
        Settings.serverUrl = url;
        Settings.uin = 0;
        Settings.password = "";
        MenuView.libraryPage = null;
        MainCanvas.popupStack.removeAllElements();
        MainCanvas.screenIndex = 1;
        Navigator.showLoginScreen();
    }

    static void run(int code) throws Exception {
        // buildPacket with an empty field string gives the short command code and no fields, and
        // handleSystemPacket dispatches on that code.
        PacketHandler.handleSystemPacket(ServerConnection.buildPacket((short) code, ""));
    }

    static String stored(String key) {
        // Stored values are bytes; decoding them with the platform charset is enough for the ASCII
        // digits compared here.
        return new String(SettingsStore.loadValue(key));
    }

    static Widget item(int i) {
        // The i-th element of the page MenuView is showing now; the cast fails if that row is not
        // a Widget.
        return (Widget) MenuView.currentPage.items.elementAt(i);
    }

    /** The help and settings pages appear; each settings change applies and is saved. */
    @Test
    public void localCommandsShowPagesAndChangeSettings() throws Exception {
        // 97 shows the page titled with the cant_login text, and 96 a help page whose first item
        // begins with the usage heading. 52 opens preferences, whose row numbers the following
        // steps rely on.
        run(97);
        assertEquals(Localization.translate("cant_login"), MenuView.currentPage.title);
        run(96);
        assertTrue(item(0).text.startsWith("Как пользоваться"));
        run(52);
        assertEquals(Localization.translate("preferences"), MenuView.currentPage.title);
        // The starting values are recorded, so the assertions hold whichever way the saved
        // settings begin.
        boolean sound = Settings.soundEnabled, vibration = Settings.vibrationEnabled, light = BacklightController.enabled;
        // Code 50 toggles the setting on the selected row. Row 12 flips vibration and leaves sound
        // alone, row 10 flips sound, and each stores the new value as "1" or "0".
        MenuView.currentPage.selectedIndex = 12;
        run(50);
        assertEquals(!vibration, Settings.vibrationEnabled);
        assertEquals(sound, Settings.soundEnabled);
        assertEquals(vibration ? "0" : "1", stored("S:VIBRO"));
        // The selection stays on the row that was toggled.
        assertEquals(12, MenuView.currentPage.selectedIndex);
        MenuView.currentPage.selectedIndex = 10;
        run(50);
        assertEquals(!sound, Settings.soundEnabled);
        assertEquals(sound ? "0" : "1", stored("S:SOUND"));
        // Row 9 shows the new sound state as its final word.
        assertTrue(item(9).text.endsWith(sound ? "Выключен" : "Включен"));
        // 41 flips backlight control and stores it under S:LIGHT-CONTROL.
        run(41);
        assertEquals(!light, BacklightController.enabled);
        assertEquals(light ? "0" : "1", stored("S:LIGHT-CONTROL"));
        // Code 42 takes the backlight level from row 6's text, here 30%, giving level 30.
        item(6).text = "30%";
        run(42);
        assertEquals(30, BacklightController.getLevel());
        // Code 40 takes the font size from row 1's text: SIZE_LARGE becomes fontIndex 6, stored as
        // "6", and the row keeps its text.
        item(1).text = FontHelper.SIZE_LARGE;
        run(40);
        assertEquals(6, FontHelper.fontIndex);
        assertEquals("6", stored("S:FONT-SIZE"));
        assertEquals(FontHelper.SIZE_LARGE, item(1).text);
        // Selects the small font and toggles backlight, sound and vibration a second time, so the
        // three switches end as they began.
        item(1).text = FontHelper.SIZE_SMALL;
        run(40);
        run(41);
        MenuView.currentPage.selectedIndex = 10;
        run(50);
        MenuView.currentPage.selectedIndex = 12;
        run(50);
        // 199 moves to screen 2 and 8 back to screen 1.
        run(199);
        assertEquals(2, MainCanvas.screenIndex);
        run(8);
        assertEquals(1, MainCanvas.screenIndex);
    }

    /** The login fills every frame's number and password, remembers them, and connects. */
    @Test
    public void yappLoginSetsRemembersAndSendsTheCredentials() throws Exception {
        // On the login form, row 1 holds the number, row 3 the password and row 4 the remember
        // box.
        item(1).text = "777";
        item(3).text = "pw";
        ((CheckBoxItem) item(4)).checked = true;
        run(99);
        // Code 99 marks the view busy and opens the connection that accept then takes.
        assertTrue(MenuView.busy);
        client = server.accept();
        // The first frame must be login code 99 carrying the version and platform, under the
        // credentials just entered.
        assertArrayEquals(frame(99, true), AppHarness.readFrame(client));
        // Clearing the fields and reopening the store shows that the number and password come back
        // from storage, not from memory.
        SettingsStore.close();
        Settings.uin = 0;
        Settings.password = "";
        SettingsStore.open();
        assertEquals(777, Settings.uin);
        assertEquals("pw", Settings.password);
        Navigator.showLoginScreen();
        // With an empty number field and remember off, the uin stays 777, and the frame still
        // matches one built from the current Settings.
        item(1).text = "";
        item(3).text = "other";
        ((CheckBoxItem) item(4)).checked = false;
        run(99);
        assertEquals(777, Settings.uin);
        assertArrayEquals(frame(99, true), AppHarness.readFrame(client));
        SettingsStore.close();
        // After reopening, the uin set just before stays 5 and the password reads empty, so the
        // store no longer gives back the earlier number or password.
        Settings.uin = 5;
        Settings.password = "x";
        SettingsStore.open();
        assertEquals(5, Settings.uin);
        assertEquals("", Settings.password);
    }

    /** "register" goes out as it is; the page reply shows "1/N" kb while it downloads. */
    @Test
    public void serverPageShowsDownloadProgressAndIsKeptForTheLibrary() throws Exception {
        // A raw system packet whose two bytes after the leading 0 reach the server unchanged,
        // which frame(0, false) reproduces.
        PacketHandler.handleSystemPacket(new byte[]{0, 6, (byte) 165});
        assertTrue(MenuView.busy);
        client = server.accept();
        assertArrayEquals(frame(0, false), AppHarness.readFrame(client));
        // 1500 random Cyrillic letters from a seeded Random compress poorly, so the zipped body
        // passes 1100 bytes and can be split across two writes.
        char[] text = new char[1500];
        Random random = new Random(1);
        for (int i = 0; i < text.length; i++)
            text[i] = (char) ('А' + random.nextInt(64));
        byte[] page = ServerConnection.encodeFields("[u:Book][i:16121343][b:0][b:1][i:0][s:1][b:2][b:0][i:0][u:"
                + new String(text) + "][b:0][b:0][s:0][s:0]");
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(page);
        }
        byte[] body = zipped.toByteArray();
        assertTrue(body.length > 1100);
        DataOutputStream out = new DataOutputStream(client.getOutputStream());
        // Reply header: command 66, then the body length as a four-byte int, then the zlib body.
        out.writeShort(66);
        out.writeInt(body.length);
        // Only 1100 bytes are sent first, so the progress text can be seen mid-download. It reads
        // 1 received kilobyte over the total length divided by 1024 with integer division, e.g.
        // 1/1 for a body of 1500 bytes.
        out.write(body, 0, 1100);
        out.flush();
        AppHarness.waitFor(() -> MenuView.progressText.startsWith("1/" + body.length / 1024));
        out.write(body, 1100, body.length - 1100);
        out.flush();
        // The rest of the body completes the page, which then shows under its title Book.
        AppHarness.waitFor(() -> "Book".equals(MenuView.currentPage.title));
        // The uncompressed page is saved under B:WEBPAGE with position "0". Code 51 later restores
        // it from the login screen as the very object held in libraryPage.
        assertArrayEquals(page, SettingsStore.loadValue("B:WEBPAGE"));
        assertEquals("0", stored("B:POSITION"));
        Navigator.showLoginScreen();
        run(51);
        assertEquals("Book", MenuView.currentPage.title);
        assertSame(MenuView.libraryPage, MenuView.currentPage);
    }

    /** Contact list, updates and messages land in the account named by their first byte. */
    @Test
    public void accountPacketsReachTheAccountOfTheirProtocolByte() {
        // Code 103 whose first byte is 2 fills account 2's contact list, a different object from
        // account 1's.
        PacketHandler.dispatchCommand((short) 103, ServerConnection.encodeFields(
                "[b:2][u:][s:1][u:G][i:5][s:1][u:a@b][u:Ann][b:0][i:5][b:0]"));
        ListMenu list = Account.get((byte) 2).contactList;
        assertNotSame(list, Account.get((byte) 1).contactList);
        Contact ann = list.findItem("a@b");
        assertNotNull(ann);
        // 105 adds a contact, 104 delivers a message that counts as unread, and 203 sets a status;
        // each names account 2 in its first byte.
        PacketHandler.dispatchCommand((short) 105, ServerConnection.encodeFields("[b:2][u:c@d][u:Cid][i:5][b:1][u:]"));
        assertNotNull(list.findItem("c@d"));
        PacketHandler.dispatchCommand((short) 104, ServerConnection.encodeFields("[b:2][s:1][u:a@b][u:hi][l:0]"));
        assertEquals(1, ann.getUnreadCount());
        PacketHandler.dispatchCommand((short) 203, ServerConnection.encodeFields("[b:2][u:a@b][b:4]"));
        assertEquals(4, ann.status);
        // A 101 reply with non-empty text pushes an error MessageBox titled Ошибка! onto the popup
        // stack.
        PacketHandler.dispatchCommand((short) 101, ServerConnection.encodeFields("[b:1][u:Неправильный пароль]"));
        assertEquals("Ошибка!", ((MessageBox) MainCanvas.popupStack.lastElement()).titleBlock.text);
    }

    /** A server popup runs its payload on a key other than its number; an SMS request sends. */
    @Test
    public void serverPopupRunsItsPayloadAndSmsIsSent() throws Exception {
        // Server popup 200 with a title, text and an entry whose data ends in 52, the preferences
        // command. KEY_NUM1 closes it without showing preferences; the same popup answered with
        // KEY_NUM5 closes and shows them.
        PacketHandler.dispatchCommand((short) 200, ServerConnection.encodeFields(
                "[u:Внимание][u:Текст][b:1][i:0][i:3][b:1][b:0][b:52]"));
        AppHarness.paint();
        AppHarness.press(Canvas.KEY_NUM1);
        assertEquals(0, MainCanvas.popupStack.size());
        assertFalse(Localization.translate("preferences").equals(MenuView.currentPage.title));
        PacketHandler.dispatchCommand((short) 200, ServerConnection.encodeFields(
                "[u:Внимание][u:Текст][b:1][i:0][i:3][b:1][b:0][b:52]"));
        AppHarness.paint();
        AppHarness.press(Canvas.KEY_NUM5);
        assertEquals(0, MainCanvas.popupStack.size());
        assertEquals(Localization.translate("preferences"), MenuView.currentPage.title);
        // the SMS stand-in (stubs/org/microemu/cldc/sms) prints what it sends
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is captured as UTF-8 so the Cyrillic text can be matched; finally restores
        // System.out even when the wait times out.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            // 201 takes a phone number and a text. The capture is polled with waitFor rather than
            // read once, since the line may be printed after dispatchCommand returns.
            PacketHandler.dispatchCommand((short) 201, ServerConnection.encodeFields("[u:+79001234567][u:Привет]"));
            AppHarness.waitFor(() -> new String(out.toByteArray(), StandardCharsets.UTF_8)
                    .contains("SMS to +79001234567: Привет\n"));
        } finally {
            System.setOut(stdout);
        }
    }

    /** Short, empty or foreign payloads stay inside the dispatcher, whatever the cookie. */
    @Test
    public void badPayloadsNeverLeaveTheDispatcher() throws Exception {
        Page page = MenuView.currentPage;
        // Each listed cookie, and the unknown 999, gets an empty body and then a two-byte body
        // starting with 7; none may throw, change the page or push a popup.
        for (short cookie : new short[]{66, 101, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 200, 201, 202, 203,
                204, 205, 999}) {
            PacketHandler.dispatchCommand(cookie, new byte[0]);
            PacketHandler.dispatchCommand(cookie, new byte[]{7, 0});
        }
        // While logged out, system packets 1 and 2 with short bodies must also leave the page and
        // popup stack as they were.
        Settings.loggedIn = false;
        PacketHandler.handleSystemPacket(new byte[]{1, 0});
        PacketHandler.handleSystemPacket(new byte[]{2, 0, 52});
        assertSame(page, MenuView.currentPage);
        assertEquals(0, MainCanvas.popupStack.size());
    }

    /** The login (99: version, platform) or kind-0 frame the server gets, encrypted as the program does. */
    private static byte[] frame(int command, boolean login) throws Exception {
        // Writes the uin and the password in writeUTF form. Then comes either command 99 with its
        // length-prefixed Packet body of version and platform, or the two raw bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(Settings.uin);
        out.writeUTF(Settings.password);
        if (login) {
            Packet body = new Packet();
            body.writeString(Settings.version);
            body.writeString(DeviceUtils.getPlatformInfo());
            out.writeShort(command);
            out.writeInt(body.toByteArray().length);
            out.write(body.toByteArray());
        } else
            out.write(new byte[]{6, (byte) 165});
        // The bytes go through ServerConnection's private encrypt by reflection, so the result is
        // exactly what the program puts on the wire.
        Method encrypt = ServerConnection.class.getDeclaredMethod("encrypt", byte[].class);
        encrypt.setAccessible(true);
        return (byte[]) encrypt.invoke(null, (Object) bytes.toByteArray());
    }


}
