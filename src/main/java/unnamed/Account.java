/*
 * Keeps one lazily built Account per protocol index in a static array. Each account holds icons
 * loaded from its protocol's resource folder, plus its contact list, pinned contacts and own
 * status; account 0 supplies missing icons for the others. Requests are built by createPacket,
 * which writes the type byte first, and are handed to ServerConnection.send, while the read
 * methods take replies from a DataInputStream. Static state shared by all accounts drives which
 * screen refresh and the selection methods show: the current index, the offline filter and
 * screenState (0 login form, 1 list, 2 chat listening).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class Account {
    /**
     * Build accounts only through get: the icon fallbacks call get(0), which builds account 0
     * first when needed.
     */
    private Account(byte index)
            throws Exception {
        groupImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            try {
                groupImages[i] = Image
                        .createImage(new StringBuffer()
                                .append("/messager/")
                                .append(Settings.protocolShortNames[index])
                                .append("/groups/").append(i).append(".png")
                                .toString());
            } catch (Exception e) {
                // A missing group icon for index 0 leaves that slot null.
                if (index != 0)
                    groupImages[i] = get((byte) 0).groupImages[i];
            }
        }

        // load status icons until the first missing one
        int count = 0;
        // At most 15 status icons; the loop stops at the first missing file, e.g. files 0 to 6
        // present give count 7.
        Image loaded[] = new Image[15];
        try {
            for (int i = 0; i < loaded.length; i++) {
                loaded[i] = Image.createImage(new StringBuffer()
                        .append("/messager/")
                        .append(Settings.protocolShortNames[index])
                        .append("/status/").append(i).append(".png")
                        .toString());
                count++;
            }

        } catch (Exception e) {
        }
        // with no status icons, account 0's set is reused; account 0 without any leaves
        // statusImages null, so the icon size below throws and get() returns null
        if (count == 0) {
            if (index != 0)
                statusImages = get((byte) 0).statusImages;
        } else {
            statusImages = new Image[count];
            System.arraycopy(loaded, 0, statusImages, 0, count);
        }
        try {
            messageIcon = Image.createImage(new StringBuffer().append("/messager/").append(Settings.protocolShortNames[index]).append("/message.png").toString());
        } catch (Exception e) {
            // Falls back to the shared static message image, which is itself null if its load
            // failed.
            messageIcon = messageImage;
        }
        type = index;
        // The icon size for the whole account comes from status icon 0.
        iconWidth = (short) statusImages[0].getWidth();
        iconHeight = (short) statusImages[0].getHeight();
    }

    /**
     * The type byte becomes the first body field of every packet this account sends.
     */
    public Packet createPacket(short command) {
        Packet packet = new Packet(command);
        packet.writeByte(type);
        return packet;
    }

    public void sendLogin(String uin, String password) {
        // The login body is type byte, uin, then password.
        Packet packet = createPacket((short) 101);
        packet.writeString(uin);
        packet.writeString(password);
        ServerConnection.send(packet);
    }

    /**
     * An empty string means success; only non-zero accounts then request their contact list with
     * command 103. A non-empty string is an error: busy is cleared and the text is shown as a
     * popup.
     */
    public void readReply(DataInputStream in)
            throws IOException {
        String message;
        if ((message = in.readUTF()).equals("")) {
            if (type != 0)
                requestContactList();
        } else {
            MenuView.busy = false;
            // forget the stored password when the server rejects it
            if ((message.indexOf("Неправильный ") >= 0 || message
                    .indexOf("Не правильный") >= 0) && message.indexOf("пароль") >= 0) {
                // The stored password is overwritten with an empty byte array rather than deleted.
                SettingsStore.saveValue(new StringBuffer().append("M:MESSENGER").append(type).append("-PWD").toString(), "".getBytes());
            }
            MainCanvas.pushPopup("Ошибка!", message);
        }
    }

    private void requestContactList() {
        ServerConnection.send(createPacket((short) 103));
    }

    /**
     * success or failure both move screenState from 0 to 1 and leave input mode; on failure contactList
     * keeps its old value
     */
    public void readContactList(DataInputStream in) {
        try {
            contactList = new GroupedList(this, in);
            if (screenState == 0)
                screenState = 1;
            MenuView.busy = false;
        } catch (Exception e) {
            if (screenState == 0)
                screenState = 1;
            MenuView.busy = false;
        }
    }

    /**
     * Relies on get(index) having built the account.
     */
    public static void readContactListFor(byte index, DataInputStream in) {
        get(index).readContactList(in);
    }

    /**
     * Changes only the local value; nothing is sent to the server.
     */
    public void resetOwnStatus() throws IOException {
        ownStatus = 0;
    }

    public void sendStatus(byte value) {
        Packet packet;
        (packet = createPacket((short) 107)).writeByte(value);
        ServerConnection.send(packet);
    }

    public void readOwnStatus(DataInputStream in) throws IOException {
        ownStatus = in.readByte();
    }

    /**
     * hideOffline is static, so toggling it on any account changes it for all
     */
    public void toggleHideOffline() {
        hideOffline = !hideOffline;
        if (hideOffline && contactList != null)
            contactList.ensureSelection();
    }

    public void pinContact(ListItem item) {
        pinnedContacts.addSorted(item);
    }

    public void unpinContact(ListItem item) {
        int i;
        if ((i = pinnedContacts.indexOfItem(item)) >= 0) {
            // focusIndex drops only when the removed index is between 1 and focusIndex
            if (i <= focusIndex && i != 0)
                focusIndex--;
            // The check runs before removal, e.g. with focusIndex 3, removing index 2 gives 2,
            // while removing index 0 or 5 leaves 3.
            pinnedContacts.removeElementAt(i);
        }
    }

    /**
     * backwards true moves to the previous pinned contact and false to the next, both wrapping; a
     * selection not in pinnedContacts jumps to the first one
     */
    public void moveSelection(boolean backwards) {
        ListMenu list;
        if ((list = contactList) != null && pinnedContacts.size() > 0) {
            ListItem current = list.getCurrent();
            int i;
            if ((i = pinnedContacts.indexOfItem(current)) < 0)
                i = 0;
            else if (backwards) {
                // E.g. with 3 pinned contacts, going back from index 0 gives 3 and then 2; going
                // forward from 2 gives 3, which wraps to 0.
                if (i <= 0)
                    i = pinnedContacts.size();
                i--;
            } else {
                i++;
                if (i >= pinnedContacts.size())
                    i = 0;
            }
            ListItem item = (ListItem) pinnedContacts.elementAt(i);
            list.selectNode(item);
        }
    }

    public boolean isPinned(ListItem item) {
        return pinnedContacts.contains(item);
    }

    /**
     * An out-of-range index or a null array is caught, logged, and answered with the 16x16
     * placeholder.
     */
    public Image statusImage(int i) {
        try {
            return statusImages[i];
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Can't find status image #").append(i).toString());
        }
        return placeholderImage;
    }

    /**
     * Unlike statusImage there is no guard, so indexes outside 0..2 throw.
     */
    public Image groupImage(int i) {
        return groupImages[i];
    }

    public static boolean hidesOffline() {
        return hideOffline;
    }

    public static Image messageImage() {
        return messageImage;
    }

    public static boolean isIdle() {
        if (screenState == 0)
            return true;
        return false;
    }

    public static byte getScreenState() {
        return screenState;
    }


    /**
     * screenState is static: 2 while a chat screen listens, 1 once it is cleared
     */
    public void setListener(ChatScreen chat) {
        listener = chat;
        screenState = chat == null ? (byte) 1 : (byte) 2;
    }

    /**
     * Types 0 and 1 get a NUMERIC login field; every other type gets NON_PREDICTIVE.
     */
    private boolean usesNumericLogin() {
        if (type == 0 || type == 1)
            return true;
        return false;
    }

    /**
     * Type 2 asks for an e-mail; every other type asks for a UIN.
     */
    private String loginHint() {
        switch (type) {
            case 2:
                return "Введите Ваш e-mail";
        }
        return "Введите здесь свой UIN";
    }

    public boolean hasUnreadMessages() {
        if (contactList != null && contactList.hasUnread())
            return true;
        return false;
    }


    /**
     * Only screenState 0 does anything, by redrawing the login form.
     */
    public void refresh() {
        switch (screenState) {
            case 0:
                showLoginForm();
                return;
        }
    }

    /**
     * Prefills the uin and password from the keys "M:MESSENGER<type>-UIN" and "-PWD", using empty
     * text when a key is missing. The current page is pushed onto history only if it is marked
     * keepInHistory.
     */
    private void showLoginForm() {
        Page form;
        (form = new Page(Settings.protocolNames[type]))
                .addItem(new TextItem("Введите ваш номер"));
        byte uinBytes[] = SettingsStore.loadValue(new StringBuffer()
                .append("M:MESSENGER").append(type).append("-UIN").toString());
        byte passwordBytes[] = SettingsStore.loadValue(new StringBuffer()
                .append("M:MESSENGER").append(type).append("-PWD").toString());
        String uin = uinBytes == null ? "" : new String(uinBytes);
        String password = passwordBytes == null ? "" : new String(passwordBytes);
        form.addItem(new TextInputField(loginHint(), uin,
                usesNumericLogin() ? TextField.NUMERIC : TextField.NON_PREDICTIVE));
        form.addItem(new TextItem("Ваш пароль"));
        form.addItem(new TextInputField("Введите здесь свой пароль",
                password, TextField.PASSWORD));
        form.addItem((new CheckBoxItem("Запомнить", false)));
        form.addItem(new Button("Подключиться", new byte[]{1, 0, 101}));
        // Layout runs only for a page that has not been laid out yet.
        if (!form.laidOut)
            FormLayout.layout(form);
        if (MenuView.currentPage != null && MenuView.currentPage.keepInHistory)
            Navigator.history.addElement(MenuView.currentPage);
        MenuView.setPage(form);
    }

    public static String[] statusNames() {
        return Contact.SELECTABLE_STATUS_NAMES;
    }

    /**
     * Gives the protocol name, plus " - nickname" when a nickname is set; any exception, such as
     * current() returning null, yields "Messenger".
     */
    public static String displayName() {
        try {
            Account account;
            String title = Settings.protocolNames[(account = current()).type];
            if (account.nickname != null && account.nickname.length() != 0)
                title = (new StringBuffer()).append(title).append(" - ").append(account.nickname).toString();
            return title;
        } catch (Exception e) {
        }
        return "Messenger";
    }


    private static byte currentIndex = 0;
    private static boolean hideOffline = false;
    private static byte screenState = 0;
    /**
     * Sized by Settings.protocolCount; each slot stays null until get builds it.
     */
    private final static Account accounts[] = new Account[Settings.protocolCount];
    public final byte type;
    public String nickname;
    public byte ownStatus;
    private static Image messageImage = null;
    public short iconHeight;
    public short iconWidth;
    private Image statusImages[];
    private Image groupImages[];
    public Image messageIcon;
    private static Image placeholderImage = Image.createImage(16, 16);
    public ChatScreen listener;
    public ListMenu contactList;
    /**
     * Order and membership drive moveSelection; unpinContact keeps focusIndex in step with
     * removals.
     */
    public final SortedItemVector pinnedContacts = new SortedItemVector(8, false);
    public int focusIndex;

    static {
        try {
            // A failure is printed and leaves messageImage null.
            messageImage = Image.createImage("/messager/message.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A failed construction is swallowed: the slot stays null, this call returns null, and the
     * next call tries again.
     */
    public static Account get(byte index) {
        if (accounts[index] == null)
            try {
                accounts[index] = new Account(index);
            } catch (Exception e) {
            }
        return accounts[index];
    }


    /**
     * Counts every slot, built or not.
     */
    public static int count() {
        return accounts.length;
    }

    public static byte currentIndex() {
        return currentIndex;
    }

    public static Account current() {
        return get(currentIndex);
    }

    public static ListMenu currentContactList() {
        return get(currentIndex).contactList;
    }

    /**
     * wraps inside 0..count-1; account 0 never shows the login form, while other accounts without
     * a contactList do and set screenState 0
     */
    public static void selectPrevious() {
        // E.g. with 3 accounts, index 0 becomes 3 and then 2 after the decrement.
        if (currentIndex <= 0)
            currentIndex = (byte) accounts.length;
        currentIndex--;
        if (currentIndex() > 0 && currentContactList() == null) {
            current().showLoginForm();
            screenState = 0;
            return;
        } else {
            screenState = 1;
            Navigator.trimHistory();
            return;
        }
    }

    /**
     * Mirrors selectPrevious; e.g. with 3 accounts, index 2 goes to 3 and wraps to 0. Account 0
     * always goes straight to screenState 1.
     */
    public static void selectNext() {
        currentIndex++;
        if (currentIndex >= accounts.length)
            currentIndex = 0;
        if (currentIndex() > 0 && currentContactList() == null) {
            current().showLoginForm();
            screenState = 0;
            return;
        } else {
            screenState = 1;
            Navigator.trimHistory();
            return;
        }
    }

    /**
     * only editable lists change; ungrouped ones become a GroupedList, grouped ones an
     * ItemList
     */
    public void toggleGroups() {
        try {
            if (contactList == null || !contactList.allowsEdit())
                return;
            if (!contactList.isGrouped())
                contactList = new GroupedList((ItemList) contactList);
            else
                contactList = new ItemList((GroupedList) contactList);
        } catch (Exception exception) {
            // The assignment happens only after the constructor returns, so a failed conversion
            // leaves the previous list in place.
            exception.printStackTrace();
        }
    }

    /**
     * an UnreadContactList goes back to its full list, any other becomes a new UnreadContactList; a
     * null contactList throws inside the try and only gets logged
     */
    public void toggleUnreadOnly() {
        try {
            // The wrapper keeps its source in fullList, so toggling twice restores the very same
            // list object.
            if (contactList instanceof UnreadContactList)
                contactList = ((UnreadContactList) contactList).fullList;
            else if (contactList.isGrouped())
                contactList = new UnreadContactList((GroupedList) contactList);
            else
                contactList = new UnreadContactList((ItemList) contactList);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
