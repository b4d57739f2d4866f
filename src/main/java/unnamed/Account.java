package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * one account per protocol index, built lazily by get() with icons from /messager/<short name>/
 */
public final class Account {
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
                // missing group icons fall back to account 0's; for account 0 itself they stay
                // null
                if (index != 0)
                    groupImages[i] = get((byte) 0).groupImages[i];
            }
        }

        // load status icons until the first missing one
        int j = 0;
        Image images[] = new Image[15];
        try {
            for (int k = 0; k < images.length; k++) {
                images[k] = Image.createImage(new StringBuffer()
                        .append("/messager/")
                        .append(Settings.protocolShortNames[index])
                        .append("/status/").append(k).append(".png")
                        .toString());
                j++;
            }

        } catch (Exception e) {
        }
        // with no status icons, account 0's set is reused; account 0 without any leaves
        // statusImages null, so line 561 throws and get() returns null
        if (j == 0) {
            if (index != 0)
                statusImages = get((byte) 0).statusImages;
        } else {
            statusImages = new Image[j];
            System.arraycopy(images, 0, statusImages, 0, j);
        }
        try {
            messageIcon = Image.createImage(new StringBuffer().append("/messager/").append(Settings.protocolShortNames[index]).append("/message.png").toString());
        } catch (Exception e) {
            // falls back to the shared icon, which is null if that also failed to load
            messageIcon = messageImage;
        }
        type = index;
        // icon size comes from the first status icon and is shared by all status icons
        width = (short) statusImages[0].getWidth();
        height = (short) statusImages[0].getHeight();
    }

    /**
     * every account packet starts with the protocol type byte
     */
    public Packet createPacket(short command) {
        Packet packet = new Packet(command);
        packet.writeByte(type);
        return packet;
    }

    public void sendPair(String s, String s1) {
        Packet packet = createPacket((short) 101);
        packet.writeString(s);
        packet.writeString(s1);
        ServerConnection.send(packet);
    }

    public void readReply(DataInputStream datainputstream)
            throws IOException {
        String s;
        // an empty reply means success; any other text is an error shown in a popup
        if ((s = datainputstream.readUTF()).equals("")) {
            // after success only non-zero types go on to request command 103
            if (type != 0)
                sendAuthRequest();
        } else {
            MenuView.inputMode = false;
            // forget the stored password when the server rejects it
            if ((s.indexOf("Неправильный ") >= 0 || s
                    .indexOf("Не правильный") >= 0) && s.indexOf("пароль") >= 0) {
                SettingsStore.saveValue(new StringBuffer().append("M:MESSENGER").append(type).append("-PWD").toString(), "".getBytes());
            }
            MainCanvas.pushPopup("Ошибка!", s);
        }
    }

    private void sendAuthRequest() {
        Packet packet;
        ServerConnection.send(packet = createPacket((short) 103));
    }

    /**
     * success or failure both move status from 0 to 1 and leave input mode; on failure connection
     * keeps its old value
     */
    public void readConnection(DataInputStream datainputstream) {
        try {
            connection = new GroupedList(this, datainputstream);
            if (status == 0)
                status = 1;
            MenuView.inputMode = false;
        } catch (Exception e) {
            if (status == 0)
                status = 1;
            MenuView.inputMode = false;
        }
    }

    public static void readConnectionFor(byte index, DataInputStream datainputstream) {
        get(index).readConnection(datainputstream);
    }

    public void resetState() throws IOException {
        state = 0;
    }

    public void sendStatus(byte value) {
        Packet packet;
        (packet = createPacket((short) 107)).writeByte(value);
        ServerConnection.send(packet);
    }

    public void readState(DataInputStream datainputstream) throws IOException {
        state = datainputstream.readByte();
    }

    /**
     * isFlagged is static, so toggling it on any account changes it for all
     */
    public void toggleFlag() {
        isFlagged = !isFlagged;
        if (isFlagged && connection != null)
            connection.prepareCursor();
    }

    public void addContact(ListItem listitem) {
        contacts.addSorted(listitem);
    }

    public void removeContact(ListItem listitem) {
        int i;
        if ((i = contacts.findItem(listitem)) >= 0) {
            // unreadCount drops only when the removed index is between 1 and unreadCount
            if (i <= unreadCount && i != 0)
                unreadCount--;
            contacts.removeElementAt(i);
        }
    }

    /**
     * flag true moves to the previous contact and false to the next, both wrapping; a selection
     * not in contacts jumps to the first one
     */
    public void moveSelection(boolean flag) {
        ListMenu listmenu;
        if ((listmenu = connection) != null && contacts.size() > 0) {
            ListItem current = listmenu.getCurrent();
            int i;
            if ((i = contacts.findItem(current)) < 0)
                i = 0;
            else if (flag) {
                if (i <= 0)
                    i = contacts.size();
                i--;
            } else {
                i++;
                if (i >= contacts.size())
                    i = 0;
            }
            ListItem listitem = (ListItem) contacts.elementAt(i);
            listmenu.selectNode(listitem);
        }
    }

    public boolean containsContact(ListItem listitem) {
        return contacts.contains(listitem);
    }

    /**
     * an out-of-range index yields a blank 16x16 placeholder instead of throwing
     */
    public Image statusImage(int i) {
        try {
            return statusImages[i];
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Can't find status image #").append(i).toString());
        }
        return placeholderImage;
    }

    public Image groupImage(int i) {
        return groupImages[i];
    }

    public static boolean isFlagged() {
        return isFlagged;
    }

    public static Image messageImage() {
        return messageImage;
    }

    public static boolean isIdle() {
        if (status == 0)
            return true;
        return false;
    }

    public static byte getState() {
        return status;
    }


    /**
     * status is static: 2 while a chat screen listens, 1 once it is cleared
     */
    public void setListener(ChatScreen chatcanvas) {
        listener = chatcanvas;
        status = chatcanvas == null ? (byte) 1 : (byte) 2;
    }

    private boolean usesNumericLogin() {
        if (type == 0 || type == 1)
            return true;
        return false;
    }

    private String loginHint() {
        switch (type) {
            case 2:
                return "Введите Ваш e-mail";
        }
        return "Введите здесь свой UIN";
    }

    public boolean isConnected() {
        if (connection != null && connection.canGoBack())
            return true;
        return false;
    }


    public void refresh() {
        switch (status) {
            case 0:
                showLoginForm();
                return;
        }
    }

    /**
     * the fields are prefilled from keys "M:MESSENGER<type>-UIN" and "-PWD"; missing values become
     * empty strings
     */
    private void showLoginForm() {
        Form2 form;
        (form = new Form2(Settings.protocolNames[type]))
                .addItem(new TextItem("Введите ваш номер"));
        byte uinBytes[] = SettingsStore.loadValue(new StringBuffer()
                .append("M:MESSENGER").append(type).append("-UIN").toString());
        byte passwordBytes[] = SettingsStore.loadValue(new StringBuffer()
                .append("M:MESSENGER").append(type).append("-PWD").toString());
        String s = uinBytes == null ? "" : new String(uinBytes);
        String s1 = passwordBytes == null ? "" : new String(passwordBytes);
        form.addItem(new TextInputField(loginHint(), s,
                usesNumericLogin() ? 2 : 0x80000));
        form.addItem(new TextItem("Ваш пароль"));
        form.addItem(new TextInputField("Введите здесь свой пароль",
                s1, 0x10000));
        form.addItem((new ButtonItem2("Запомнить", false)));
        form.addItem(new Button("Подключиться", new byte[]{1, 0, 101}));
        if (!form.layoutDirty)
            FormLayout.layout(form);
        // only an enabled current page goes onto the history, so back returns to it
        if (MenuView.currentPage != null && MenuView.currentPage.enabled)
            Navigator.history.addElement(MenuView.currentPage);
        MenuView.setPage(form);
    }

    public static String[] statusNames() {
        return Contact.SELECTABLE_STATUS_NAMES;
    }

    /**
     * any failure, including current() being null, gives "Messenger"
     */
    public static String displayName() {
        try {
            Account account;
            String s = Settings.protocolNames[(account = current()).type];
            if (account.nickname != null && account.nickname.length() != 0)
                s = (new StringBuffer()).append(s).append(" - ").append(account.nickname).toString();
            return s;
        } catch (Exception e) {
        }
        return "Messenger";
    }


    private static byte currentIndex = 0;
    private static boolean isFlagged = false;
    private static byte status = 0;
    /**
     * one slot per protocol; an index outside 0..protocolCount-1 throws
     */
    private final static Account accounts[] = new Account[Settings.protocolCount];
    public final byte type;
    public String nickname;
    public byte state;
    private static Image messageImage = null;
    public short height;
    public short width;
    private Image statusImages[];
    private Image groupImages[];
    public Image messageIcon;
    private static Image placeholderImage = Image.createImage(16, 16);
    public ChatScreen listener;
    public ListMenu connection;
    public final SortedItemVector contacts = new SortedItemVector(8, false);
    public int unreadCount;

    static {
        try {
            messageImage = Image.createImage("/messager/message.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * a failed construction is swallowed and returns null; the next call tries to build it again
     */
    public static Account get(byte index) {
        if (accounts[index] == null)
            try {
                accounts[index] = new Account(index);
            } catch (Exception e) {
            }
        return accounts[index];
    }


    public static int count() {
        return accounts.length;
    }

    public static byte currentIndex() {
        return currentIndex;
    }

    public static Account current() {
        return get(currentIndex);
    }

    public static ListMenu currentConnection() {
        return get(currentIndex).connection;
    }

    /**
     * wraps inside 0..count-1; account 0 never shows the login form, while other accounts without
     * a connection do and set status 0
     */
    public static void selectPrevious() {
        if (currentIndex <= 0)
            currentIndex = (byte) accounts.length;
        currentIndex--;
        if (currentIndex() > 0 && currentConnection() == null) {
            current().showLoginForm();
            status = 0;
            return;
        } else {
            status = 1;
            Navigator.update();
            return;
        }
    }

    public static void selectNext() {
        currentIndex++;
        if (currentIndex >= accounts.length)
            currentIndex = 0;
        if (currentIndex() > 0 && currentConnection() == null) {
            current().showLoginForm();
            status = 0;
            return;
        } else {
            status = 1;
            Navigator.update();
            return;
        }
    }

    /**
     * only editable connections change; non-empty ones become a GroupedList, empty ones an
     * ItemList
     */
    public void upgradeConnection() {
        try {
            if (connection == null || !connection.allowsEdit())
                return;
            if (!connection.isEmpty())
                connection = new GroupedList((ItemList) connection);
            else
                connection = new ItemList((GroupedList) connection);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * an OfflineConnection goes back to its entries, any other becomes a new OfflineConnection; a
     * null connection throws inside the try and only gets logged
     */
    public void downgradeConnection() {
        try {
            if (connection instanceof OfflineConnection)
                connection = ((OfflineConnection) connection).menu;
            else if (connection.isEmpty())
                connection = new OfflineConnection((GroupedList) connection);
            else
                connection = new OfflineConnection((ItemList) connection);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
