/*
 * Drives the messenger screen, screen 2, through key presses, direct handleKey calls and server
 * packets passed to PacketHandler.dispatchCommand. It checks the contact lists, chats and menus,
 * and the packets queued for the server. setUp paints once so the accounts exist, loads the ROSTER
 * fixture into accounts 0 to 2, switches to account 1 with the right arrow and reloads its roster.
 * It then empties the pinned contacts and ServerConnection's private outQueue, so each test starts
 * on Ann in a grouped list with nothing queued. The helpers share that state: server encodes a
 * field string and dispatches it, assertSent checks the newest queued Packet, drawn records one
 * painted frame, and choose and answer run menu paths and hand the screens they show back to a
 * list item.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import ru.calravo.mobile.Yapp;

/** The messenger screen, its accounts, contact lists and chats, driven by keys and server packets. */
public class MessengerTest {
    /**
     * Key codes read in setUp: soft keys from Settings, arrows and FIRE from the canvas. west and
     * east are the LEFT and RIGHT arrows, which switch accounts on the list and page in a chat.
     */
    static int left, right, up, down, fire, west, east;
    /**
     * Roster fixture with an empty error text, two groups (Друзья id 1, Работа id 2) and three
     * contacts: 100 Ann and 300 Cat with status 1, 200 Bob with status 0, which the tests treat as
     * offline. Ann and Bob are in group 1 and Cat in group 2. A one-message history from 300,
     * старое, is timestamped a minute before the class loaded.
     */
    static final String ROSTER = "[u:][s:2][u:Друзья][i:1][u:Работа][i:2][s:3][u:100][u:Ann][b:1][i:1]"
            + "[u:200][u:Bob][b:0][i:1][u:300][u:Cat][b:1][i:2][b:1][i:0][b:0][s:1][u:300][u:старое][l:"
            + (System.currentTimeMillis() - 60000) + "]";

    @Before
    public void setUp() throws Exception {
        AppHarness.start();
        MainCanvas canvas = MainCanvas.instance;
        left = Settings.softLeftKey;
        right = Settings.softRightKey;
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        fire = canvas.getKeyCode(Canvas.FIRE);
        west = canvas.getKeyCode(Canvas.LEFT);
        east = canvas.getKeyCode(Canvas.RIGHT);
        // the chrome builds the accounts (Account.get is unguarded) before packets go to them
        AppHarness.paint();
        // Each of accounts 0, 1 and 2 gets the same roster.
        for (int i = 0; i < 3; i++)
            server(103, "[b:" + i + "]" + ROSTER);
        MainCanvas.screenIndex = 2;
        // The chat listener is cleared before the arrows are pressed, because an open chat takes
        // LEFT and RIGHT for paging.
        Account.current().setListener(null);
        // East is pressed at most six times until account 1 is current, so the start does not
        // depend on which account a previous test left current.
        for (int i = 0; i < 6 && Account.currentIndex() != 1; i++)
            AppHarness.press(east);
        assertEquals(1, Account.currentIndex());
        // Account 1 gets the roster again after the switch, then its pins and the queued packets
        // are cleared, giving every test the same start.
        server(103, "[b:1]" + ROSTER);
        Account.current().pinnedContacts.removeAllElements();
        queue().removeAllElements();
    }

    @After
    public void tearDown() {
        MenuView.popupOpen = false;
        if (Account.hidesOffline())
            Account.current().toggleHideOffline();
        Account.current().setListener(null);
        MainCanvas.popupStack.removeAllElements();
        Yapp.display.setCurrent(MainCanvas.instance);
        MainCanvas.screenIndex = 1;
        Navigator.showLoginScreen();
    }

    static void server(int cookie, String fields) {
        PacketHandler.dispatchCommand((short) cookie, ServerConnection.encodeFields(fields));
    }

    static Vector queue() throws Exception {
        // outQueue is a private static field of ServerConnection. Packets built by the code under
        // test wait there, so the tests can read them without a server.
        Field f = ServerConnection.class.getDeclaredField("outQueue");
        f.setAccessible(true);
        return (Vector) f.get(null);
    }

    /** The last packet queued for the server has this command and body. */
    static void assertSent(int command, String fields) throws Exception {
        Packet p = (Packet) queue().lastElement();
        assertEquals(command, p.command);
        // The packet body must equal the encoded fields byte for byte; the command code is
        // compared separately.
        assertArrayEquals(ServerConnection.encodeFields(fields), p.toByteArray());
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static ListMenu list() {
        return Account.currentContactList();
    }

    static ListItem current() {
        return list().getCurrent();
    }

    /** Paints a frame and returns what was drawn on it: strings and images, in order. */
    static ArrayList<Object> drawn() throws Exception {
        ArrayList<Object> drawn = new ArrayList<>();
        // A Graphics that only records drawString and drawImage arguments and ignores every other
        // drawing call. It reports a 1000 by 1000 clip at 0,0.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                drawn.add(img);
            }

            public void setColor(int rgb) {}
            public void setFont(Font font) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void drawLine(int x, int y, int x2, int y2) {}
            public void setClip(int x, int y, int w, int h) {}
            public void drawRegion(Image i, int a, int b, int c, int d, int e, int f, int g, int h) {}
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 1000; }
            public int getClipHeight() { return 1000; }
        };
        CountDownLatch done = new CountDownLatch(1);
        // Redraw and paint run on the display's serial thread, and the latch makes the test wait
        // for them. countDown sits in finally, so a paint that throws cannot leave await blocked.
        Yapp.display.callSerially(() -> {
            try {
                MainCanvas.requestRedraw();
                MainCanvas.instance.paint(g);
            } finally {
                done.countDown();
            }
        });
        done.await();
        return drawn;
    }

    /** Opens the menu with the left soft key (unless open) and runs the entry on this path of titles. */
    static void choose(String... path) {
        if (!MenuView.popupOpen)
            AppHarness.press(left);
        MenuNode menu = MainCanvas.rootMenu;
        for (String title : path) {
            // Each title after the first is looked up in the deepest open submenu, the one the
            // previous FIRE opened.
            while (menu.open != null)
                menu = menu.open;
            // At most one pass of downs per menu; if the title is not reached, the assertion
            // fails.
            for (int i = 0; i < menu.children.size() && !title.equals(((MenuNode) menu.children.elementAt(menu.selected)).title); i++)
                AppHarness.press(down);
            assertEquals(title, ((MenuNode) menu.children.elementAt(menu.selected)).title);
            AppHarness.press(fire);
        }
    }

    /** The screen a menu entry showed in place of the canvas. */
    static Displayable shown() {
        // Waits up to about two seconds for the display to leave the canvas, and returns whatever
        // is current then, which may still be the canvas.
        for (int i = 0; i < 100 && Yapp.display.getCurrent() == MainCanvas.instance; i++)
            AppHarness.sleep(20);
        return Yapp.display.getCurrent();
    }

    /** Runs a menu entry, types the text into the box it shows (if any) and gives the command to the item. */
    static void answer(ListItem item, Command command, String text, String... path) {
        choose(path);
        Displayable d = shown();
        // Null text skips typing, for entries that show a confirmation or a choice list rather
        // than a TextBox; the command then goes straight to the item.
        if (text != null)
            ((TextBox) d).setString(text);
        item.commandAction(command, d);
    }

    /** 199 opens the messenger; left/right switch protocols, each with its login form; login sends 101. */
    @Test
    public void messengerScreenSwitchesProtocolsAndSendsTheLogin() throws Exception {
        // West, then east with both account lists removed, returns to account 1, which without a
        // list shows its login form titled Аська.
        AppHarness.press(west);
        Account.get((byte) 1).contactList = null;
        Account.get((byte) 2).contactList = null;
        AppHarness.press(east);
        assertEquals("Аська", MenuView.currentPage.title);
        MainCanvas.screenIndex = 1;
        Navigator.showLoginScreen();
        // 199 from the login screen opens screen 2 on that same form.
        PacketHandler.handleSystemPacket(ServerConnection.buildPacket((short) 199, ""));
        assertEquals(2, MainCanvas.screenIndex);
        assertEquals("Аська", MenuView.currentPage.title);
        // East shows account 2's form, М-Агент, and west returns to account 1.
        AppHarness.press(east);
        assertEquals("М-Агент", MenuView.currentPage.title);
        AppHarness.press(west);
        assertEquals(1, Account.currentIndex());
        Page form = MenuView.currentPage;
        assertEquals("Аська", form.title);
        ((Widget) form.items.elementAt(1)).text = "123456";
        ((Widget) form.items.elementAt(3)).text = "secret1234";
        for (int i = 0; i < 10 && form.selectedIndex != 4; i++)
            AppHarness.press(down);
        AppHarness.press(fire);
        AppHarness.press(down);
        assertEquals(5, form.selectedIndex);
        AppHarness.press(fire);
        // The password in the packet and in the store is cut to eight characters, secret1234
        // becoming secret12, and both values are saved under the M:MESSENGER1 keys.
        assertSent(101, "[b:1][u:123456][u:secret12]");
        assertEquals("123456", new String(SettingsStore.loadValue("M:MESSENGER1-UIN")));
        assertEquals("secret12", new String(SettingsStore.loadValue("M:MESSENGER1-PWD")));
    }

    /** An error reply pops up (a wrong password is forgotten); success asks for the list, which shows grouped. */
    @Test
    public void loginReplyPopsUpErrorsOrRequestsTheListThatShowsGrouped() throws Exception {
        SettingsStore.saveValue("M:MESSENGER1-PWD", "secret".getBytes());
        // A 101 reply with non-empty text is an error: it pops up Ошибка!, and for this message it
        // also clears the stored password.
        server(101, "[b:1][u:Неправильный пароль]");
        assertEquals("Ошибка!", ((MessageBox) MainCanvas.popupStack.lastElement()).titleBlock.text);
        assertEquals("", new String(SettingsStore.loadValue("M:MESSENGER1-PWD")));
        MainCanvas.popupStack.removeAllElements();
        // An empty text means success, and the client queues 103 with account byte 1 to ask for
        // the list.
        server(101, "[b:1][u:]");
        assertSent(103, "[b:1]");
        server(103, "[b:1]" + ROSTER);
        assertTrue(list() instanceof GroupedList);
        Account acct = Account.current();
        ArrayList<Object> drawn = drawn();
        // Drawn strings in order: Друзья with its online/total count (1/2) comes before Ann, who
        // comes before Работа (1/1). Each contact's status image is drawn just before its name,
        // Cat's unread count 1 and the message image follow its name, and the account tabs appear
        // in account order.
        int ann = drawn.indexOf("Ann"), cat = drawn.indexOf("Cat");
        assertTrue(drawn.indexOf("Друзья (1/2)") < ann && ann < drawn.indexOf("Работа (1/1)"));
        assertSame(acct.statusImage(1), drawn.get(ann - 1));
        assertSame(acct.statusImage(0), drawn.get(drawn.indexOf("Bob") - 1));
        assertEquals("1", drawn.get(cat + 1));
        assertSame(Account.messageImage(), drawn.get(cat + 2));
        assertTrue(drawn.indexOf("Аська") < drawn.indexOf("М-Агент"));
    }

    /** The list keys do what the controls help text says. */
    @Test
    public void listKeysFollowTheControlsHelp() throws Exception {
        ListMenu list = list();
        Contact ann = list.findItem("100"), bob = list.findItem("200"), cat = list.findItem("300");
        // Ann is the first contact in Друзья, and down moves to Bob.
        assertSame(ann, current());
        AppHarness.press(down);
        assertSame(bob, current());
        // 7 toggles hiding offline contacts: Bob, status 0, is no longer drawn and the cursor
        // falls back to Ann; a second 7 shows him again.
        AppHarness.press(Canvas.KEY_NUM7);
        assertSame(ann, current());
        assertFalse(drawn().contains("Bob"));
        AppHarness.press(Canvas.KEY_NUM7);
        assertTrue(drawn().contains("Bob"));
        // 9 jumps to the contact with unread messages, Cat. 1 switches between the flat ItemList
        // and the GroupedList, keeping Cat selected both ways.
        AppHarness.press(Canvas.KEY_NUM9);
        assertSame(cat, current());
        AppHarness.press(Canvas.KEY_NUM1);
        assertTrue(list() instanceof ItemList);
        assertSame(cat, current());
        AppHarness.press(Canvas.KEY_NUM1);
        assertTrue(list() instanceof GroupedList);
        assertSame(cat, current());
        // With Bob pinned, 2 jumps to him. 4 and 6 page to the first row, the Друзья group, and to
        // the last, Cat.
        Account.current().pinContact(bob);
        AppHarness.press(Canvas.KEY_NUM2);
        assertSame(bob, current());
        AppHarness.press(Canvas.KEY_NUM4);
        assertEquals("Друзья", ((GroupItem) current()).name);
        AppHarness.press(Canvas.KEY_NUM6);
        assertSame(cat, current());
        ListMenu grouped = list();
        // 5 narrows the list to one contact equal to Cat, and a second 5 brings back the same
        // grouped list object.
        AppHarness.press(Canvas.KEY_NUM5);
        assertEquals(1, ((ItemList) list()).contacts.size());
        assertTrue(current().sameAs(cat));
        AppHarness.press(Canvas.KEY_NUM5);
        assertSame(grouped, list());
        // Up from Cat is the Работа group. FIRE collapses it and FIRE again expands it, then FIRE
        // on Cat opens her chat: screen state 2, with Cat's chat as the listener.
        AppHarness.press(up);
        GroupItem work = (GroupItem) current();
        AppHarness.press(fire);
        assertFalse(work.expanded);
        AppHarness.press(fire);
        AppHarness.press(down);
        AppHarness.press(fire);
        assertEquals(2, Account.getScreenState());
        assertSame(cat.chat, Account.current().listener);
    }

    /** The group, contact and chat menus send their packets or change the list. */
    @Test
    public void groupContactAndChatMenusSendTheirPacketsOrChangeTheList() throws Exception {
        Contact ann = list().findItem("100"), cat = list().findItem("300");
        AppHarness.press(up);
        GroupItem friends = (GroupItem) current();
        // The group entries queue packets starting with account byte 1. 112 renames group 1, and
        // the name changes at once. 111 with -1 and flag 0 clears the group, with flag 1 deletes
        // it, and 110 adds a group.
        answer(friends, ListItem.renameCommand, "Близкие", "Переименовать");
        assertSent(112, "[b:1][i:1][u:Близкие]");
        assertEquals("Близкие", friends.name);
        answer(friends, ListItem.deleteCommand, null, "Очистить группу");
        assertSent(111, "[b:1][i:1][i:-1][b:0]");
        answer(friends, ListItem.deleteGroupCommand, null, "Удалить");
        assertSent(111, "[b:1][i:1][i:-1][b:1]");
        answer(friends, ListItem.addGroupCommand, "Семья", "Добавить", "Группу");
        assertSent(110, "[b:1][u:Семья]");
        // Down moves onto Ann for the contact entries. 105 adds user 555 to her group 1, and 109
        // renames 100, updating the nickname at once.
        AppHarness.press(down);
        answer(ann, ListItem.addUserCommand, "555", "Добавить", "Пользователя");
        assertSent(105, "[b:1][u:555][i:1]");
        answer(ann, ListItem.renameCommand, "Анна", "Переименовать");
        assertSent(109, "[b:1][u:100][u:Анна]");
        assertEquals("Анна", ann.nickname);
        // Информация and История сообщений queue 1120 and 116 with the bodies shown; neither
        // starts with the account byte.
        choose("Информация");
        assertSent(1120, "[i:0][b:2][b:1][u:100]");
        choose("История сообщений");
        assertSent(116, "[u:100][u:100][b:1][u:10]");
        // Удалить on a contact queues 106 with account byte 1 and the contact's number, 100.
        answer(ann, ListItem.deleteCommand, null, "Удалить");
        assertSent(106, "[b:1][u:100]");
        choose("Мой статус");
        // Picking index 2 in the status list queues 107 with status 2.
        List statuses = (List) shown();
        statuses.setSelectedIndex(2, true);
        ann.commandAction(ListItem.changeStatusCommand, statuses);
        assertSent(107, "[b:1][b:2]");
        // 9 selects Cat. Написать opens her chat, and its menu pins and unpins her as the list
        // menu does.
        AppHarness.press(Canvas.KEY_NUM9);
        choose("Написать");
        assertSame(cat.chat, Account.current().listener);
        choose("Прикрепить");
        assertTrue(Account.current().isPinned(cat));
        choose("Открепить");
        assertFalse(Account.current().isPinned(cat));
        choose("Цитировать");
        // Quoting the last message puts "> старое  //  " and a newline into a TextBox.
        assertEquals("> старое  //  \n", ((TextBox) shown()).getString());
        Yapp.display.setCurrent(MainCanvas.instance);
        // Clearing the messages resets Cat's unread count and removes старое from the frame. The
        // right soft key then leaves the chat for the list, screen state 1.
        choose("Очистить сообщения");
        assertEquals(0, cat.getUnreadCount());
        assertFalse(drawn().contains("старое"));
        AppHarness.press(right);
        assertEquals(1, Account.getScreenState());
        choose("Переместить в группу");
        List groups = (List) shown();
        // The move list shows the groups other than Cat's own, starting with the renamed Близкие;
        // picking it queues 108 moving 300 to group 1.
        assertEquals("Близкие", groups.getString(0));
        cat.commandAction(ListItem.moveCommand, groups);
        assertSent(108, "[b:1][u:300][i:1]");
    }

    /** Server updates change contacts and groups; messages vibrate, strangers go to "Не в списке". */
    @Test
    public void serverUpdatesChangeTheListAndMessagesVibrate() throws Exception {
        // Every update ends in an empty error text. 105 adds 400 to group 2, 109 renames, 108
        // moves to group 1, 203 sets status 4 and 106 removes. Then 110, 112 and 111 add, rename
        // and remove group 3.
        server(105, "[b:1][u:400][u:Dan][i:2][b:1][u:]");
        Contact dan = list().findItem("400");
        assertEquals(2, dan.parentId);
        server(109, "[b:1][u:400][u:Daniel][u:]");
        assertEquals("Daniel", dan.nickname);
        server(108, "[b:1][u:400][i:1][u:]");
        assertSame(dan, ((Group) list().findGroup(1)).findItem("400"));
        assertNull(((Group) list().findGroup(2)).findItem("400"));
        server(203, "[b:1][u:400][b:4]");
        assertEquals(4, dan.status);
        server(106, "[b:1][u:400][u:]");
        assertNull(list().findItem("400"));
        server(110, "[b:1][i:3][u:Семья][u:]");
        server(112, "[b:1][i:3][u:Родные][u:]");
        assertEquals("Родные", list().findGroup(3).name);
        server(111, "[b:1][i:3][i:-1][u:]");
        assertNull(list().findGroup(3));
        // The emulator device is wrapped in a Proxy that records the vibrate duration and forwards
        // every call. finally restores the device and the vibration setting.
        Device device = DeviceFactory.getDevice();
        int[] vibrated = new int[1];
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[]{Device.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("vibrate"))
                        vibrated[0] = (Integer) args[0];
                    return method.invoke(device, args);
                }));
        boolean vibration = Settings.vibrationEnabled;
        Settings.vibrationEnabled = true;
        try {
            // One packet holds two messages. The one from 100 raises Ann's unread count. The one
            // from unknown 999 creates that contact in a group named Не в списке with id
            // 999999999. The vibration lasts 250 ms.
            server(104, "[b:1][s:2][u:100][u:привет][l:0][u:999][u:кто это][l:0]");
        } finally {
            DeviceFactory.setDevice(device);
            Settings.vibrationEnabled = vibration;
        }
        assertEquals(250, vibrated[0]);
        assertEquals(1, list().findItem("100").getUnreadCount());
        GroupItem notInList = list().findGroup(999999999);
        assertEquals("Не в списке", notInList.name);
        assertEquals(1, ((Group) notInList).findItem("999").getUnreadCount());
    }

    /** In a chat the history scrolls by one and by a page, FIRE writes (104), 5 quotes, 3 opens the next unread chat. */
    @Test
    public void chatScrollsWritesAndQuotes() throws Exception {
        // Ten messages from Cat, all at time 0, plus the fixture's старое make eleven, so after 9
        // and FIRE open her chat, index 10 is the last.
        StringBuilder messages = new StringBuilder("[b:1][s:10]");
        for (int i = 0; i < 10; i++)
            messages.append("[u:300][u:сообщение ").append(i).append("][l:0]");
        server(104, messages.toString());
        AppHarness.press(Canvas.KEY_NUM9);
        AppHarness.press(fire);
        ChatScreen chat = Account.current().listener;
        assertEquals(10, field(chat, "selectedIndex"));
        // Up and down step one message. Two wests page up to below 8, and east pages down by more
        // than one.
        AppHarness.press(up);
        assertEquals(9, field(chat, "selectedIndex"));
        AppHarness.press(down);
        assertEquals(10, field(chat, "selectedIndex"));
        AppHarness.press(west);
        AppHarness.press(west);
        int paged = (Integer) field(chat, "selectedIndex");
        assertTrue(paged < 8);
        AppHarness.press(east);
        assertTrue((Integer) field(chat, "selectedIndex") > paged + 1);
        // FIRE opens a TextEditor. Its okCommand queues 104 to 300 and adds the text as the
        // twelfth message, index 11.
        AppHarness.press(fire);
        TextEditor editor = (TextEditor) shown();
        editor.setString("привет, Cat");
        chat.commandAction(editor.okCommand, editor);
        assertSent(104, "[b:1][u:300][u:привет, Cat]");
        assertEquals(12, ((Vector) field(chat, "messages")).size());
        // East pages at most three times until index 11 is selected, so the new message is drawn;
        // 5 then quotes it.
        for (int i = 0; i < 3 && (Integer) field(chat, "selectedIndex") != 11; i++)
            AppHarness.press(east);
        assertTrue(drawn().contains("привет, Cat"));
        AppHarness.press(Canvas.KEY_NUM5);
        assertEquals("> привет, Cat  //  \n", ((TextBox) shown()).getString());
        Yapp.display.setCurrent(MainCanvas.instance);
        // After a new message arrives from Ann, 3 opens her chat.
        server(104, "[b:1][s:1][u:100][u:ау][l:0]");
        AppHarness.press(Canvas.KEY_NUM3);
        assertSame(list().findItem("100").chat, Account.current().listener);
    }

    /** A list with an error keeps the old one, other errors keep the password, Talkline (type 0) asks for no list. */
    @Test
    public void loginAndListErrorsKeepWhatIsThere() throws Exception {
        ListMenu old = list();
        SettingsStore.saveValue("M:MESSENGER1-PWD", "secret".getBytes());
        // An error text other than the wrong password leaves the stored password in place.
        server(101, "[b:1][u:Сервер занят]");
        assertEquals("secret", new String(SettingsStore.loadValue("M:MESSENGER1-PWD")));
        // A 103 reply with an error text keeps the current list object.
        server(103, "[b:1][u:Сервер занят]");
        assertSame(old, list());
        // Success on account 0 queues nothing, not even a list request.
        server(101, "[b:0][u:]");
        assertEquals(0, queue().size());
    }

    /** Updates with an error change nothing; a stranger keeps status 13 (3 on Talkline) and its group stays. */
    @Test
    public void failedUpdatesAndStrangersKeepTheirState() {
        // A non-empty last field makes 105 add nothing.
        server(105, "[b:1][u:400][u:Dan][i:2][b:1][u:ошибка]");
        assertNull(list().findItem("400"));
        // A stranger on account 1 gets status 13 and keeps it when 203 sends status 1. 111 moving
        // group 999999999's contacts to group 1 moves 999 there but keeps the group.
        server(104, "[b:1][s:1][u:999][u:кто это][l:0]");
        server(203, "[b:1][u:999][b:1]");
        assertEquals(13, list().findItem("999").status);
        server(111, "[b:1][i:999999999][i:1][u:]");
        assertNotNull(list().findGroup(999999999));
        assertEquals(1, list().findItem("999").parentId);
        // A stranger on account 0 gets status 3.
        server(104, "[b:0][s:1][u:777][u:hi][l:0]");
        assertEquals(3, Account.get((byte) 0).contactList.findItem("777").status);
    }

    /** The move and add-user group lists leave the roster whole and send the group that was picked. */
    @Test
    public void groupChoicesKeepTheListAndSendThePickedGroup() throws Exception {
        Contact ann = list().findItem("100");
        // Ann is in group 1, so the move list starts with Работа, and 108 moves her to group 2.
        List groups = (List) ann.createMoveToGroupForm();
        assertEquals("Работа", groups.getString(0));
        ann.commandAction(ListItem.moveCommand, groups);
        assertSent(108, "[b:1][u:100][i:2]");
        server(104, "[b:1][s:1][u:999][u:кто это][l:0]");
        Contact stranger = list().findItem("999");
        // The add-user list for a stranger holds the two roster groups. Index 1 sends 105 with
        // group 2, and the list still has three groups, counting Не в списке.
        groups = (List) stranger.createAddUserForm();
        assertEquals(2, groups.size());
        groups.setSelectedIndex(1, true);
        stranger.commandAction(ListItem.sendRequestCommand, groups);
        assertSent(105, "[b:1][u:999][i:2]");
        assertEquals(3, list().getGroupVector().size());
    }

    /** A blank chat message is neither sent nor added. */
    @Test
    public void blankChatMessagesAreNotSent() throws Exception {
        AppHarness.press(Canvas.KEY_NUM9);
        AppHarness.press(fire);
        ChatScreen chat = Account.current().listener;
        AppHarness.press(fire);
        TextEditor editor = (TextEditor) shown();
        // Two spaces count as blank: nothing is queued, and the chat keeps only старое.
        editor.setString("  ");
        chat.commandAction(editor.okCommand, editor);
        assertEquals(0, queue().size());
        assertEquals(1, ((Vector) field(chat, "messages")).size());
    }

    /** Moving all contacts of a group moves every one of them. */
    @Test
    public void groupMoveTakesEveryContact() {
        // 111 from group 1 to group 2 moves Ann and Bob in with Cat, three in all, and Bob can
        // still be found.
        server(111, "[b:1][i:1][i:2][u:]");
        assertEquals(3, ((Group) list().findGroup(2)).size());
        assertNotNull(list().findItem("200"));
    }

    /** Switching between the flat and the grouped list keeps the selected contact. */
    @Test
    public void switchingTheListKeepsTheSelectedContact() {
        Contact ann = list().findItem("100"), bob = list().findItem("200");
        // Renaming Cat to Aaa and later Ann to Zed changes the sort order. In both directions, the
        // contact selected before 1 is still selected after it.
        server(109, "[b:1][u:300][u:Aaa][u:]");
        AppHarness.press(down);
        AppHarness.press(Canvas.KEY_NUM1);
        assertSame(bob, current());
        server(109, "[b:1][u:100][u:Zed][u:]");
        AppHarness.press(up);
        AppHarness.press(Canvas.KEY_NUM1);
        assertSame(ann, current());
    }

    /** In the flat list 2 moves to the attached contact; the selection leaves hidden and removed rows; an empty list moves. */
    @Test
    public void flatListCursorStaysOnAShownContact() throws Exception {
        Contact ann = list().findItem("100"), bob = list().findItem("200");
        AppHarness.press(Canvas.KEY_NUM1);
        // In the flat list with Bob pinned, 2 selects him. Hiding offline contacts moves the
        // selection off Bob to Ann.
        Account.current().pinContact(bob);
        AppHarness.press(Canvas.KEY_NUM2);
        assertSame(bob, current());
        Account.current().toggleHideOffline();
        assertSame(ann, current());
        Account.current().toggleHideOffline();
        AppHarness.press(up);
        // After 300 is removed and a frame is painted, Bob is selected.
        server(106, "[b:1][u:300][u:]");
        drawn();
        assertSame(bob, current());
        // With every contact removed, moving up and down leaves no current item and throws
        // nothing.
        server(106, "[b:1][u:100][u:]");
        server(106, "[b:1][u:200][u:]");
        list().moveUp();
        list().moveDown();
        assertNull(current());
    }

    /** Rename opens with a nickname longer than 25 characters. */
    @Test
    public void renameOpensForALongNickname() {
        // Thirty characters, over 25; the rename box must hold the whole nickname.
        String nick = "Анна Сергеевна Длинная-Фамилия";
        server(109, "[b:1][u:100][u:" + nick + "][u:]");
        assertEquals(nick, ((TextBox) list().findItem("100").createRenameForm()).getString());
    }

    /** A vector prints its element count, also when empty. */
    @Test
    public void sortedVectorPrintsItsSize() {
        // toString gives Empty vector when there are no elements, otherwise the element class name
        // with the count in brackets.
        SortedItemVector v = new SortedItemVector(4, true);
        assertEquals("Empty vector", v.toString());
        v.addSorted(list().findItem("100"));
        assertEquals("unnamed.Contact[1]", v.toString());
    }

    /** A long list scrolls after switching flat or grouped, and is drawn again when its first shown row leaves. */
    @Test
    public void listScrollsAndIsDrawnAfterItsFirstRowLeaves() throws Exception {
        // After 111 with target -1 on group 1, Cat is still drawn.
        server(111, "[b:1][i:1][i:-1][u:]");
        drawn();
        assertTrue(drawn().contains("Cat"));
        // A roster of thirty contacts, N10 to N39 with numbers 10 to 39, all in one group.
        StringBuilder roster = new StringBuilder("[b:1][u:][s:1][u:Друзья][i:1][s:30]");
        for (int i = 10; i < 40; i++)
            roster.append("[u:").append(i).append("][u:N").append(i).append("][b:1][i:1]");
        server(103, roster.append("[b:0]").toString());
        AppHarness.press(Canvas.KEY_NUM1);
        // In the flat list, up from the first row wraps to N39, which must then be drawn.
        AppHarness.press(up);
        assertTrue(drawn().contains("N39"));
        // Removing topItem, the first row shown, must make N10 drawn again; switching back to
        // grouped shows N39 again.
        server(106, "[b:1][u:" + ((Contact) list().topItem).uin + "][u:]");
        assertTrue(drawn().contains("N10"));
        AppHarness.press(Canvas.KEY_NUM1);
        assertTrue(drawn().contains("N39"));
    }

    /** In the flat list 6 and 4 page down and up to the last and first row, as in the grouped list. */
    @Test
    public void flatListPagesStopAtItsEnds() {
        Contact ann = list().findItem("100"), cat = list().findItem("300");
        AppHarness.press(Canvas.KEY_NUM1);
        // From Bob, 6 goes to the last row, Cat; from there, up and then 4 go to the first row,
        // Ann.
        AppHarness.press(down);
        AppHarness.press(Canvas.KEY_NUM6);
        assertSame(cat, current());
        AppHarness.press(up);
        AppHarness.press(Canvas.KEY_NUM4);
        assertSame(ann, current());
    }

    /** A rename (109, 112) for a contact or group not in the list changes nothing and throws nothing. */
    @Test
    public void renamesOfUnknownContactsAndGroupsAreIgnored() throws Exception {
        // readContactName and readGroupName read straight from a stream holding the fields without
        // the account byte.
        list().readContactName(new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                ServerConnection.encodeFields("[u:999][u:Никто][u:]"))));
        list().readGroupName(new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                ServerConnection.encodeFields("[i:77][u:Нет][u:]"))));
        assertNull(list().findItem("999"));
        assertNull(list().findGroup(77));
    }

    /** In an empty chat the moving, paging and quoting keys throw nothing and open nothing. */
    @Test
    public void keysInAnEmptyChatDoNothing() throws Exception {
        ChatScreen chat = list().findItem("100").getChat();
        // handleKey takes a key code, or a game action as its second argument.
        for (int key : new int[] {Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6})
            chat.handleKey(key, 0);
        for (int action : new int[] {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT})
            chat.handleKey(0, action);
        assertSame(MainCanvas.instance, Yapp.display.getCurrent());
    }

    /** Clearing the messages clears the selection too, so keys and the next message start afresh. */
    @Test
    public void clearedChatStartsAfresh() throws Exception {
        AppHarness.press(Canvas.KEY_NUM9);
        AppHarness.press(fire);
        ChatScreen chat = Account.current().listener;
        server(104, "[b:1][s:2][u:300][u:раз][l:0][u:300][u:два][l:0]");
        choose("Очистить сообщения");
        // Keys after clearing act on an empty chat. The next message then becomes index 0 and is
        // drawn.
        for (int action : new int[] {Canvas.DOWN, Canvas.UP, Canvas.LEFT, Canvas.RIGHT})
            chat.handleKey(0, action);
        AppHarness.paint();
        server(104, "[b:1][s:1][u:300][u:три][l:0]");
        assertEquals(0, field(chat, "selectedIndex"));
        assertTrue(drawn().contains("три"));
    }

    /** Down on a tall message below the top steps into it; a tall message selected from above is shown. */
    @Test
    public void tallMessagesAreShownAndSteppedInto() throws Exception {
        ChatScreen chat = list().findItem("100").getChat();
        // The second message, 34 copies of an eight-character word, is taller than the view; down
        // from the top selects it and scrolls it to the top.
        server(104, "[b:1][s:2][u:100][u:раз][l:0][u:100][u:" + "длинное ".repeat(34) + "][l:0]");
        Account.current().setListener(chat);
        AppHarness.paint();
        chat.handleKey(0, Canvas.DOWN);
        assertEquals(1, field(chat, "selectedIndex"));
        assertEquals(1, field(chat, "topIndex"));
        // With the second batch, four downs end on index 2, which is also scrolled to the top.
        server(104, "[b:1][s:2][u:100][u:" + "длинное ".repeat(60) + "][l:0][u:100][u:два][l:0]");
        for (int i = 0; i < 4; i++) // to раз, to the first long one, inside it, to the second
            chat.handleKey(0, Canvas.DOWN);
        assertEquals(2, field(chat, "selectedIndex"));
        assertEquals(2, field(chat, "topIndex"));
    }

    /** History messages more than 24.8 days apart in milliseconds still go in time order. */
    @Test
    public void chatOrdersMessagesDaysApart() throws Exception {
        long now = System.currentTimeMillis();
        // The roster is cut before its history section and given two messages from 300, the newer
        // one first, 40 days apart. Forty days in milliseconds is beyond the int range, about 24.8
        // days, and старое must still come first.
        server(103, "[b:1]" + ROSTER.substring(0, ROSTER.indexOf("[s:1]")) + "[s:2][u:300][u:новое][l:" + now
                + "][u:300][u:старое][l:" + (now - 40L * 24 * 3600 * 1000) + "]");
        Vector messages = (Vector) field(list().findItem("300").getChat(), "messages");
        assertEquals("старое", field(messages.elementAt(0), "text"));
    }
}
