/*
 * Keeps one lazily created account per messenger protocol in a static array, with a shared current
 * index that previousAccount and nextAccount cycle through. Each account loads its protocol's
 * status, group and message icons at construction, falling back to account 0's icons. Login,
 * status and reply packets go out through createPacket, which prefixes the kind byte, and are
 * queued on SocketSender. Incoming data arrives through handleReply, readContactList and
 * readStatus. A static state shared by all accounts is 0 while a login form is pending, 1 once a
 * contact list is shown and 2 while a callback screen is set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import ru.calravo.mobile.MainScreen;

public final class MessengerAccount {
    /**
     * Index into accounts of the account currently shown; it is shared by all accounts.
     */
    private static byte currentIndex = 0;
    private static boolean hideOffline;
    /**
     * 0 while login is pending, 1 when the contact list is shown, and 2 while a MessageListScreen
     * callback is set (see setCallback).
     */
    private static byte state = 0;
    private ItemList2 contactList;
    private static final MessengerAccount[] accounts = new MessengerAccount[AppConfig.protocolCount];
    private final byte kind;
    private String nickname;
    private byte statusCode;
    private static Image messageIcon;
    private short imageHeight;
    private short imageWidth;
    private Image[] statusImages;
    private Image[] groupImages;
    private Image messageImage;
    private static Image blankImage;
    private MessageListScreen callback;
    /**
     * Contacts added by pinContact; moveSelection cycles the list selection through them in stored
     * order.
     */
    protected final SortedItemList pinnedContacts;
    /**
     * Position among pinned contacts, kept in step with removals by unpinContact.
     */
    private int focusIndex;

    static {
        hideOffline = false;
        messageIcon = null;
        blankImage = Image.createImage(16, 16);
        try {
            messageIcon = Image.createImage("/messager/message.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the account on first use. If the constructor throws, the slot stays null, null is
     * returned, and the next call tries again.
     */
    public static MessengerAccount getAccount(byte index) {
        if (accounts[index] == null) {
            try {
                accounts[index] = new MessengerAccount(index);
            } catch (Exception e) {
            }
        }

        return accounts[index];
    }

    public static int getAccountCount() {
        return accounts.length;
    }

    public static byte getCurrentIndex() {
        return currentIndex;
    }

    public static MessengerAccount getCurrentAccount() {
        return getAccount(currentIndex);
    }

    public static ItemList2 getCurrentContactList() {
        return getAccount(currentIndex).contactList;
    }

    /**
     * Steps back with wraparound: from index 0 with three accounts, the index becomes 3 and is
     * then decremented to 2. Account 0 never gets a login form. Any other account without a
     * contact list shows one and resets state to 0; otherwise state becomes 1 and the navigation
     * history is trimmed.
     */
    public static void previousAccount() {
        if (currentIndex <= 0) {
            currentIndex = (byte) accounts.length;
        }

        if (--currentIndex > 0 && getCurrentContactList() == null) {
            getAccount(currentIndex).showLoginForm();
            state = 0;
        } else {
            state = 1;
            PageNavigator.trimHistory();
        }
    }

    /**
     * Same as previousAccount in the other direction: with three accounts, index 2 increments to 3
     * and wraps to 0.
     */
    public static void nextAccount() {
        if (++currentIndex >= accounts.length) {
            currentIndex = 0;
        }

        if (currentIndex > 0 && getCurrentContactList() == null) {
            getAccount(currentIndex).showLoginForm();
            state = 0;
        } else {
            state = 1;
            PageNavigator.trimHistory();
        }
    }

    /**
     * Only a visible list is switched. A list without entries is wrapped into a GroupedListModel,
     * and a list with entries is converted back to an ItemList; a list of another type fails the
     * cast and is reported by the catch.
     */
    public final void toggleGroups() {
        try {
            if (this.contactList != null && this.contactList.isVisible()) {
                if (!this.contactList.hasEntries()) {
                    this.contactList = new GroupedListModel((ItemList) this.contactList);
                } else {
                    this.contactList = new ItemList((GroupedListModel) this.contactList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles between the current list and a ContactSnapshot of it. A snapshot is unwrapped via
     * getBase; otherwise the list is wrapped, with the cast chosen by hasEntries. A null list
     * throws inside the try and is only printed.
     */
    public final void toggleUnreadOnly() {
        try {
            if (this.contactList instanceof ContactSnapshot) {
                this.contactList = ((ContactSnapshot) this.contactList).getBase();
            } else if (this.contactList.hasEntries()) {
                this.contactList = new ContactSnapshot((GroupedListModel) this.contactList);
            } else {
                this.contactList = new ContactSnapshot((ItemList) this.contactList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * May call getAccount(0) for fallbacks, so account 0 is created before any other account that
     * lacks icons.
     */
    private MessengerAccount(byte kind) {
        this.pinnedContacts = new SortedItemList(8, false);
        this.kind = kind;
        this.groupImages = new Image[3];

        // Group icons missing for this protocol are taken one by one from account 0; account 0
        // itself keeps null for a missing icon.
        for (int i = 0; i < 3; ++i) {
            try {
                this.groupImages[i] = Image.createImage("/messager/" + AppConfig.protocolShortNames[kind] + "/groups/" + i + ".png");
            } catch (Exception e) {
                if (kind != 0) {
                    this.groupImages[i] = getAccount((byte) 0).groupImages[i];
                }
            }
        }

        int count = 0;
        Image[] loaded = new Image[15];

        // Status icons are numbered from 0, and loading stops at the first missing file. Icons 0
        // to 4 with 5 absent give count 5, even if icon 6 exists.
        try {
            for (int i = 0; i < 15; ++i) {
                loaded[i] = Image.createImage("/messager/" + AppConfig.protocolShortNames[kind] + "/status/" + i + ".png");
                ++count;
            }
        } catch (Exception e) {
        }

        // With no status icons, account 0's array is shared. For account 0 itself the array stays
        // null, so the statusImages[0] read below throws, and getAccount then leaves the slot
        // null.
        if (count == 0) {
            if (kind != 0) {
                this.statusImages = getAccount((byte) 0).statusImages;
            }
        } else {
            this.statusImages = new Image[count];
			System.arraycopy(loaded, 0, this.statusImages, 0, count);
        }

        try {
            this.messageImage = Image.createImage("/messager/" + AppConfig.protocolShortNames[kind] + "/message.png");
        } catch (Exception e) {
            this.messageImage = messageIcon;
        }

        // Every account reports the size of status icon 0 through getImageWidth and
        // getImageHeight.
        this.imageWidth = (short) this.statusImages[0].getWidth();
        this.imageHeight = (short) this.statusImages[0].getHeight();
    }

    /**
     * Every account packet carries the account kind as its first body byte.
     */
    protected final PacketWriter createPacket(short command) {
        PacketWriter packet;
        (packet = new PacketWriter(command)).writeByte(this.kind);
        return packet;
    }

    public final void sendCredentials(String login, String password) {
        PacketWriter packet;
        (packet = this.createPacket((short) 101)).writeString(login);
        packet.writeString(password);
        SocketSender.enqueue(packet);
    }

    /**
     * An empty reply string means success, after which non-zero accounts queue command 103. Any
     * other string is an error shown in a dialog. When it contains "пароль" together with either
     * spelling of "Неправильный" (wrong password), the saved password setting is overwritten with
     * an empty value, so the login form is no longer prefilled with it.
     */
    public final void handleReply(DataInputStream input) throws IOException {
        String message;
        if ((message = input.readUTF()).equals("")) {
            if (this.kind != 0) {
                SocketSender.enqueue(this.createPacket((short) 103));
            }
        } else {
            AppState.isBusy = false;
            if ((message.indexOf("Неправильный ") >= 0 || message.indexOf("Не правильный") >= 0) && message.indexOf("пароль") >= 0) {
                RecordStorage.writeSetting("M:MESSENGER" + this.kind + "-PWD", "".getBytes());
            }

            MainScreen.addDialog("Ошибка!", message);
        }

    }

    /**
     * Replaces the contact list with one parsed from the stream. On success or failure, a pending
     * state 0 moves to 1 and the busy flag is cleared; on failure the previous list is kept.
     */
    public final void readContactList(DataInputStream input) {
        try {
            this.contactList = new GroupedListModel(this, input);
            if (state == 0) {
                state = 1;
            }

            AppState.isBusy = false;
        } catch (Exception e) {
            if (state == 0) {
                state = 1;
            }

            AppState.isBusy = false;
        }

    }

    public static void readContactListFor(byte index, DataInputStream input) {
        getAccount(index).readContactList(input);
    }

    public final void resetStatus() {
        this.statusCode = 0;
    }

    public final void sendStatus(byte status) {
        PacketWriter packet;
        (packet = this.createPacket((short) 107)).writeByte(status);
        SocketSender.enqueue(packet);
    }

    public final void readStatus(DataInputStream input) throws IOException {
        this.statusCode = input.readByte();
    }

    /**
     * The flag is static, so it applies to all accounts. Only turning it on asks the current list
     * to ensure a valid selection.
     */
    public final void toggleHideOffline() {
        if ((hideOffline = !hideOffline) && this.contactList != null) {
            this.contactList.ensureSelection();
        }

    }

    public final void pinContact(Entry2 contact) {
        this.pinnedContacts.addItem(contact);
    }

    /**
     * Keeps focusIndex on the same entry: with focus 2, removing index 1 makes it 1. Removing
     * index 0 leaves focusIndex unchanged.
     */
    public final void unpinContact(Entry2 contact) {
        int index;
        if ((index = this.pinnedContacts.findIndex(contact)) >= 0) {
            if (index <= this.focusIndex && index != 0) {
                --this.focusIndex;
            }

            this.pinnedContacts.removeElementAt(index);
        }

    }

    /**
     * Moves through pinned contacts in stored order with wraparound; if the current item is not
     * pinned, the first pinned contact is chosen. With three pinned contacts, backwards from index
     * 0 goes to 2, and forwards from 2 goes to 0.
     */
    public final void moveSelection(boolean backwards) {
        ItemList2 current;
        if ((current = this.contactList) != null && this.pinnedContacts.size() > 0) {
            Entry2 selected = current.currentItem();
            int index;
            if ((index = this.pinnedContacts.findIndex(selected)) < 0) {
                index = 0;
            } else if (backwards) {
                if (index <= 0) {
                    index = this.pinnedContacts.size();
                }

                --index;
            } else if (++index >= this.pinnedContacts.size()) {
                index = 0;
            }

            current.accepts((Entry2) this.pinnedContacts.elementAt(index));
        }

    }

    public final boolean isPinned(Entry2 contact) {
        return this.pinnedContacts.contains(contact);
    }

    public final byte getKind() {
        return this.kind;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * An index outside the icons, or a null icon array, yields the blank 16x16 image instead of an
     * exception.
     */
    public final Image getStatusImage(int index) {
        try {
            return this.statusImages[index];
        } catch (Exception e) {
            System.out.println("Can't find status image #" + index);
            return blankImage;
        }
    }

    public final short getImageWidth() {
        return this.imageWidth;
    }

    public final short getImageHeight() {
        return this.imageHeight;
    }

    public final Image getMessageImage() {
        return this.messageImage;
    }

    public final Image getGroupImage(int index) {
        return this.groupImages[index];
    }

    public final ItemList2 getContactList() {
        return this.contactList;
    }

    public static boolean hidesOffline() {
        return hideOffline;
    }

    public static Image getMessageIcon() {
        return messageIcon;
    }

    public static boolean isIdle() {
        return state == 0;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public static byte getState() {
        return state;
    }

    public final MessageListScreen getCallback() {
        return this.callback;
    }

    /**
     * Setting a callback moves the shared state to 2; clearing it moves the state to 1.
     */
    public final void setCallback(MessageListScreen callback) {
        this.callback = callback;
        state = (byte) (callback == null ? 1 : 2);
    }

    public final boolean hasUnreadMessages() {
        return this.contactList != null && this.contactList.isOpen();
    }

    public final void checkLogin() {
        // Only state 0 shows the login form; states 1 and 2 leave the screen as it is.
        switch (state) {
            case 0:
                this.showLoginForm();
        }

    }

    /**
     * Builds a login page prefilled from the stored -UIN and -PWD settings, with a numeric field
     * for kinds 0 and 1 and an e-mail prompt for kind 2. A cached current page is pushed onto the
     * navigation history before the new page is shown.
     */
    private void showLoginForm() {
        Page page;
        (page = new Page(AppConfig.protocolNames[this.kind])).addItem(new LabelItem("Введите ваш номер"));
        byte[] savedUin = RecordStorage.readSetting("M:MESSENGER" + this.kind + "-UIN");
        byte[] savedPassword = RecordStorage.readSetting("M:MESSENGER" + this.kind + "-PWD");
        String uin = savedUin == null ? "" : new String(savedUin);
        String password = savedPassword == null ? "" : new String(savedPassword);
        page.addItem(new TextInputItem(this.kind == 2 ? "Введите Ваш e-mail" : "Введите здесь свой UIN", uin, this.kind == 0 || this.kind == 1 ? TextField.NUMERIC : TextField.NON_PREDICTIVE));
        page.addItem(new LabelItem("Ваш пароль"));
        page.addItem(new TextInputItem("Введите здесь свой пароль", password, TextField.PASSWORD));
        page.addItem(new CheckItem("Запомнить", false));
        page.addItem(new ActionItem("Подключиться", new byte[]{1, 0, 101}));
        if (!page.loaded) {
            PageLoader.load(page);
        }

        if (AppState.currentPage != null && AppState.currentPage.cached) {
            PageNavigator.history.addElement(AppState.currentPage);
        }

        AppState.setPage(page);
    }

    public static String[] getStatusNames() {
        return Contact.STATUS_NAMES;
    }

    /**
     * Returns the protocol name of the current account, followed by " - " and the nickname when
     * one is set. Any exception, including a null account, gives "Messenger".
     */
    public static String getDisplayName() {
        try {
            MessengerAccount account = getAccount(currentIndex);
            String title = AppConfig.protocolNames[account.kind];
            boolean hasNickname = true;
            if (account.nickname == null || account.nickname.length() == 0) {
                hasNickname = false;
            }

            if (hasNickname) {
                title = title + " - " + account.nickname;
            }

            return title;
        } catch (Exception e) {
            return "Messenger";
        }
    }
}
