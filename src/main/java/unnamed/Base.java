/*
 * Holds one account's contact list as groups and entries stored by subclass hooks. The constructor
 * fills it from a roster stream, and the load methods read further records from a DataInputStream
 * and apply them. move and moveSkipping change the current item through the hooks and then call
 * scrollIntoView. scrollIntoView shifts cursor, the first row drawn in skip mode, so the current
 * item stays within the rows that fit on screen. paint clears the list area and then draws either
 * the list with a three-tab strip or the chat screen, depending on the shared account state.
 * Outgoing requests are built as packets and queued on SocketSender.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.MainScreen;
import ru.calravo.mobile.Yapp;

public abstract class Base{
    /**
     * Owning account; it supplies the kind used for tab labels and packets, the image sizes for
     * rows, the pinned set and the chat screen.
     */
    protected final MessengerAccount host;
    /**
     * Read from ScreenHolder.barTop while an instance is being created, so barTop must already be
     * set before either constructor runs.
     */
    protected int lineHeight = ScreenHolder.barTop.getHeight();
    /**
     * First row drawn: while skip mode is on, paintEntries passes over every entry before this
     * one, and scrollIntoView moves it so the current item stays on screen.
     */
    protected Entry2 cursor;

    /**
     * Copies only the account; cursor starts null and lineHeight is read again from the top bar.
     */
    protected Base(Base source) {
        host = source.host;
    }

    /**
     * Reads the error string, the groups, the contacts and then optional stored messages, in that
     * order. A non-empty error string aborts before anything is added.
     */
    protected Base(MessengerAccount host, DataInputStream stream) {
        this.host = host;

        try {
            String errorMessage = stream.readUTF();

            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                throw new IOException(errorMessage);
            }

            int groupCount = stream.readShort();
            // Four spare slots leave room for groups added later, such as group 999999999 from
            // getDefaultGroup or loadRoster.
            this.ensureGroupCapacity(groupCount + 4);

            for (int i = 0; i < groupCount; i++) {
                String name = stream.readUTF();
                int id = stream.readInt();

                this.addGroup(id, name, 0);
            }

            int contactCount = stream.readShort();
            this.ensureContactCapacity(contactCount + 4);

            for (int i = 0; i < contactCount; i++) {
                String nickname = stream.readUTF();
                String id = stream.readUTF();
                byte state = stream.readByte();
                int groupId = stream.readInt();

                this.addEntry(new Entry(host, nickname, id, groupId, state));
            }

            // The history block is read only when the flag is set and bytes remain. The int and
            // byte ahead of the message count are read only to move past them.
            boolean hasHistory = stream.readBoolean();

            if (hasHistory && (stream.available() > 0)) {
                stream.readInt();

                stream.readByte();

                int messageCount = stream.readShort();

                for (int i = 0; i < messageCount; i++) {
                    String person = stream.readUTF();
                    String text = stream.readUTF();
                    long time = stream.readLong();

                    // A message for a person not in the list is still read, so the stream stays in
                    // step, but it is then dropped.
                    Entry entry = this.findEntry(person);

                    if (entry != null) {
                        entry.addAction(new MessageItem(text, false, true, false, time));
                    }
                }
            }
        }
        catch (IOException ex) {
            // the constructor declares no checked exceptions, so the error is rethrown unchecked
            throw Base.<RuntimeException>sneakyThrow(ex);
        }
    }

    protected abstract void ensureGroupCapacity(int groupCount);

    protected abstract void ensureContactCapacity(int contactCount);

    protected abstract Item addGroup(int id, String name, int parent);

    protected abstract int moveTo(int entryId, int targetId);

    public abstract void addEntry(Entry e);

    /**
     * Returns the new entry so the caller can attach actions to it at once, as loadRoster does.
     */
    public final Entry createEntry(String nickname, String id, int groupId, byte status) {
        Entry newEntry = new Entry(host, nickname, id, groupId, status);
        addEntry(newEntry);

        return newEntry;
    }

    public abstract boolean hasEntries();
    public abstract Entry findEntry(String uin);
    protected abstract Item findGroup(int id);
    public abstract Entry2 currentItem();
    protected abstract Enumeration items(boolean visibleOnly);

    /**
     * The first pass walks the visible items until it meets cursor or the current item, then
     * counts the steps to the other one. The count is positive when the current item lies below
     * cursor (20 rows below gives 20) and negative when it lies above. When above, cursor jumps to
     * the current item. When the two are the same item or either is not found, the distance stays
     * 0.
     */
    public final void scrollIntoView() {
        Enumeration currentElements = this.items(true);
        Entry2 current2 = null;
        Entry2 target = null;
        Entry2 current3 = null;
        Entry2 previousItem = this.currentItem();
        int foundIndex = 0;
        int scrollDirection = 0;

        while (true) {
            if (!currentElements.hasMoreElements()) {
                break;
            }

            current3 = (Entry2)currentElements.nextElement();

            if (current2 == null) {
                if (current3 == this.cursor) {
                    current2 = current3;
                    target = previousItem;
                }

                if (current3 == previousItem) {
                    current2 = previousItem;
                    target = this.cursor;
                }
            }
            else {
                foundIndex++;

                if (current3 == target) {
                    scrollDirection = target == this.cursor ? -foundIndex : foundIndex;

                    break;
                }
            }
        }

        if (scrollDirection < 0) {
            cursor = currentItem();
        }

        int root = scrollDirection;
        // The distance minus the rows that fit, plus one. Example: screenHeight 320, both bars 20,
        // font height 16 and rowSpacing 18 give 264 / 18 = 14 rows, so a distance of 20 gives 7. A
        // distance of 13 or less moves nothing.
        int rootCount = root - (Config.screenHeight - ScreenHolder.barBottom.getHeight() - ScreenHolder.barTop.getHeight() -
            FontPrefs.getFontHeight()) / this.rowSpacing() + 1;

        if (rootCount > 0) {
            currentElements = this.items(true);
            current3 = null;
            int counter = -1;

            // Counting starts at cursor, and the element met when counter equals rootCount lies
            // rootCount + 1 rows below the old cursor. With rootCount 7, cursor moves 8 rows down
            // and the current item ends up 12 rows below it. If the list ends first, cursor
            // becomes the last visible item.
            while (currentElements.hasMoreElements()) {
                current3 = (Entry2)currentElements.nextElement();

                if (counter < 0) {
                    if (current3 == cursor) {
                        counter = 0;
                    }
                }
                else if (counter == rootCount) {
                    this.cursor = current3;

                    return;
                }
                else {
                    counter++;
                }
            }

            this.cursor = current3;
        }
    }

    public abstract boolean movePrevious();

    public abstract boolean moveNext();

    public abstract boolean accepts(Entry2 element);

    /**
     * Steps one way until the current item is an Entry with pending actions, or is the starting
     * item again. The loop ends only on one of these two. Returns true when the selection ends on
     * a different item.
     */
    public final boolean moveSkipping(boolean backward) {
        Entry2 previous = currentItem();
        Entry2 current = previous;

        while (true) {
            if (backward) {
                movePrevious();
            }
            else {
                moveNext();
            }

            current = currentItem();

            if ((current == previous) || ((current != null) && (current instanceof Entry) && (((Entry)current).getActionCount() != 0))) {
                break;
            }
        }

        scrollIntoView();

        if (current != previous) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns a signed count of steps taken. Already at the start when moving back, or at the end
     * when moving forward, it makes one hook call and returns -1 or 1. These early returns, and
     * the ones inside the loops, skip scrollIntoView. Example: distance -3 from mid-list calls
     * movePrevious three times, returns -3 and scrolls, while distance 0 only scrolls.
     */
    public final int move(int distance) {
        int actualDistance = 0;

        if (distance < 0) {
            if (atStart()) {
                movePrevious();

                return -1;
            }

            actualDistance = 0;

            while (actualDistance > distance) {
                movePrevious();

                if (atStart()) {
                    return actualDistance;
                }

                actualDistance--;
            }
        }

        if (distance > 0) {
            if (atEnd()) {
                moveNext();

                return 1;
            }

            actualDistance = 0;

            while (actualDistance < distance) {
                moveNext();

                if (atEnd()) {
                    return actualDistance;
                }

                actualDistance++;
            }
        }

        scrollIntoView();

        return actualDistance;
    }

    protected abstract boolean atStart();

    protected abstract boolean atEnd();

    protected abstract boolean containsName(String name);

    protected abstract boolean updateEntry(String id, String nickname, int groupId, byte status);

    protected abstract int indexOf(String person);

    protected abstract Collection getEntries();

    protected abstract int linkEntry(Entry entry, Item group);

    protected abstract boolean scrollTo(int id);

    protected abstract Section createRenderer(Graphics g);

    /**
     * The clear is skipped when there is no top bar. With a non-negative kind, state 1 draws the
     * list and tab strip, and state 2 hands painting to the chat screen if one is set. Unread
     * icons are drawn last, on top.
     */
    public final void paint(Graphics g) {
        if (ScreenHolder.barTop != null) {
            g.setColor(MainScreen.backgroundColor);
            g.fillRect(0, ScreenHolder.barTop.getHeight(), Config.screenWidth,
                Config.screenHeight - ScreenHolder.barTop.getHeight() - ScreenHolder.barBottom.getHeight());
        }

        if (host.getKind() >= 0) {
            switch (MessengerAccount.getState()) {
            case 1:
                Entry2 currentEntry = currentItem();

                if (currentEntry == null) {
                    ensureSelection();
                }

                createRenderer(g);

                // Placed just above the bottom bar, with its last row overlapping that bar by one
                // pixel.
                int imageY = (Config.screenHeight - ScreenHolder.barBottom.getHeight() - ScreenHolder.menuBar.getHeight()) + 1;

                g.drawImage(ScreenHolder.menuBar, 0, imageY, 0);

                for (int leftCounter = 0; leftCounter < 3; leftCounter++) {
                    // The middle tab shows this account's kind, the left tab the kind below it and
                    // the right tab the kind above it, wrapping within 0..2. Example: kind 0 gives
                    // names 2, 0, 1. A single wrap step only covers kinds 0 to 2.
                    int nearbyTarget = leftCounter + host.getKind() - 1;

                    if (nearbyTarget > 2) {
                        nearbyTarget = 0;
                    }
                    else if (nearbyTarget < 0) {
                        nearbyTarget = 2;
                    }

                    int color = (leftCounter == 1) ? (Strings.getColor(69)) : (Strings.getColor(70));

                    FontPrefs.drawClippedText(g, (Config.tabWidth * leftCounter) + (Config.tabWidth / 2) -
                        (FontPrefs.measureWidth(Config.protocolNames[nearbyTarget],
                        FontPrefs.getCurrentFont()) / 2), imageY, Config.tabWidth,
                        Config.protocolNames[nearbyTarget], false, color);
                }

                break;
            case 2:
                MessageListScreen chat = host.getCallback();

                if (chat != null) {
                    chat.paint(g);
                }

                break;
            }
        }

        InputHandler.drawUnreadIcons(g);
    }

    /**
     * Taller of font and status image, plus a 2-pixel gap; font 14 and image 16 give 18.
     */
    protected final int rowSpacing() {
        if (FontPrefs.getFontHeight() > host.getImageHeight()) {
            return FontPrefs.getFontHeight() + 2;
        }
        else {
            return host.getImageHeight() + 2;
        }
    }

    /**
     * Draws one collection downward from originY and returns the y for the next row, so calls can
     * be chained one group after another. While skipMode is on, rows before cursor are neither
     * drawn nor counted. currentIndex is compared with the position in items, hidden entries
     * included.
     */
    protected final int paintEntries(Graphics g, Collection items, int originX, int originY, int currentIndex, boolean skipMode) {
        int itemHeight = host.getImageHeight() < FontPrefs.getFontHeight() ? FontPrefs.getFontHeight() : host.getImageHeight();

        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            Entry entry = (Entry)items.elementAt(itemIndex);

            int color = 0;

            if (skipMode && (entry == cursor)) {
                skipMode = false;
            }

            // With offline contacts hidden, an entry with status 0 and no pending actions takes no
            // row at all.
            if (!MessengerAccount.hidesOffline() || (entry.getStatus() != 0) || (entry.getActionCount() != 0)) {
                if (!skipMode) {
                    if (currentIndex == itemIndex) {
                        g.setColor(0x808080);
                        g.fillRect(0, originY - 1, Config.screenWidth - 1, itemHeight);

                        color = MainScreen.textColor;
                    }

                    // A row starting at or above y 0 is not drawn but still advances originY. A
                    // row starting at or below the top of the menu bar ends the paint.
                    if (originY > 0) {
                        if (originY >= (Config.screenHeight - ScreenHolder.barBottom.getHeight() - ScreenHolder.menuBar.getHeight())) {
                            return originY;
                        }

                        g.drawImage(MessengerAccount.getStatusImage(host.getKind()).getImage(entry.getStatus()), originX, originY, 0);

                        String entryName;

                        if (host.pinnedContacts.contains(entry)) {
                            entryName = entry.getName() + " " + '\u221a';
                        }
                        else {
                            entryName = entry.getName();
                        }

                        FontPrefs.drawColoredText(g, originX + host.getImageWidth() + 2, originY, entryName, color);

                        int actionNumber = entry.getActionCount();

                        if (actionNumber > 0) {
                            int actionX = originX + host.getImageWidth() + 2 + FontPrefs.measureWidth(entry.getName(),
                                FontPrefs.getCurrentFont()) + 5;

                            FontPrefs.drawColoredText(g, actionX, originY, Integer.toString(actionNumber), color);
                            g.drawImage(MessengerAccount.getMessageIcon(), actionX +
                                FontPrefs.measureWidth(Integer.toString(actionNumber) + 1, FontPrefs.getCurrentFont()), originY, 0);
                        }
                    }

                    originY += rowSpacing();
                }
            }
        }

        return originY;
    }

    public abstract boolean isOpen();

    protected abstract void ensureSelection();

    public abstract Item getGroupAt(int index);

    /**
     * Every field, the error string included, is read before the error is checked, so the stream
     * is past the record whether or not it is applied. The other load methods that carry an error
     * string read in the same way.
     */
    public final void loadEntry(DataInputStream stream) throws IOException {
        String id = stream.readUTF();
        String name = stream.readUTF();
        int groupId = stream.readInt();
        byte status = stream.readByte();

        String errorMessage = stream.readUTF();

        if ((errorMessage == null) || (errorMessage.length() == 0)) {
            updateEntry(id, name, groupId, status);
        }
    }

    public final void loadGroup(DataInputStream stream) throws IOException {
        int id = stream.readInt();
        String name = stream.readUTF();

        String errorMessage = stream.readUTF();

        if ((errorMessage == null) || (errorMessage.length() == 0)) {
            addGroup(id, name, 0);
        }
    }

    /**
     * Each record holds a sender, a text and a timestamp that is discarded; the local clock is
     * used instead. An unknown sender becomes a new entry named by its id, with status 13, in
     * group 999999999, which is created on first use. Vibration and sound run once per message.
     */
    public final void loadRoster(DataInputStream stream) throws IOException {
        int numUsers = stream.readShort();

        for (int i = 0; i < numUsers; i++) {
            String username = stream.readUTF();
            String text = stream.readUTF();
            stream.readLong();

            Entry entry = findEntry(username);

            if (entry == null) {
                final int tmpGroup = 999999999;

                if (findGroup(tmpGroup) == null) {
                    addGroup(tmpGroup, "\u041d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", 0);
                }

                entry = createEntry(username, username, tmpGroup, (byte)13);
            }

            if (entry != null) {
                entry.addAction(new MessageItem(text, false, false, false, System.currentTimeMillis()));
            }

            Sound.vibrate();
            Sound.playSound(1);
        }
    }

    public final void loadStatus(DataInputStream stream) throws IOException {
        String uin = stream.readUTF();
        Entry entry = findEntry(uin);
        byte status = stream.readByte();

        // The status byte is always read, but applied only to a known entry whose status is not 13.
        if ((entry != null) && (entry.getStatus() != 13)) {
            entry.status = status;
        }
    }

    public final void loadLabel(DataInputStream stream) throws IOException {
        String id = stream.readUTF();
        String newName = stream.readUTF();

        String errorMessage = stream.readUTF();

        if ((errorMessage == null) || (errorMessage.length() == 0)) {
            Entry entry = findEntry(id);

            // An id not in the list is left alone.
            if (entry != null) {
                entry.name = newName;
            }
        }
    }

    public final void loadGroupName(DataInputStream stream) throws IOException {
        int groupId = stream.readInt();
        String newName = stream.readUTF();

        String errorMessage = stream.readUTF();

        if ((errorMessage == null) || (errorMessage.length() == 0)) {
            Item group = findGroup(groupId);

            if (group != null) {
                group.name = newName;
            }
        }
    }

    /**
     * A known group gets the entry through linkEntry; an unknown entry id is ignored.
     */
    public final void loadMove(DataInputStream stream) throws IOException {
        String entryId = stream.readUTF();
        int groupId = stream.readInt();
        String errorMessage = stream.readUTF();

        if ((errorMessage == null) || (errorMessage.length() == 0)) {
            Entry entry = findEntry(entryId);

            if (entry != null) {
                Item group = findGroup(groupId);

                if (group == null) {
                    entry.getRank();
                }
                else {
                    linkEntry(entry, group);
                }
            }
        }
    }

    public final void loadRemove(DataInputStream stream) throws IOException {
        String id = stream.readUTF();
        String error = stream.readUTF();

        if ((error == null) || (error.length() == 0)) {
            indexOf(id);
        }
    }

    public final void loadMoveTo(DataInputStream stream) throws IOException {
        int idMove = stream.readInt();
        int idTo = stream.readInt();
        String error = stream.readUTF();

        if ((error == null) || (error.length() == 0)) {
            moveTo(idMove, idTo);

            // The emptied group is removed after its contacts moved, except group 0 and group
            // 999999999.
            if ((idMove != 0) && (idMove != 999999999)) {
                scrollTo(idMove);
            }
        }
    }

    /**
     * Queues a packet of type 1120 whose body is the bracketed template with the account kind and
     * message inserted, then switches to the main screen without waiting for any reply.
     */
    public final void showMessage(String message) {
        final short commandAlertIcon = 1120;

        PacketWriter body = new PacketWriter(commandAlertIcon);

        body.writeString(SocketSender.encodeTaggedFields("[i:0][b:2][b:" + host.getKind() + "][u:" + message + "]"));

        SocketSender.enqueue(body);

        Yapp.display.setCurrent(MainScreen.instance);
    }

    /**
     * Same pattern as showMessage, with type 0x74 and the text inserted twice.
     */
    public final void showAlert(String text) {
        final short answerRequestAlertIcon = 0x74;

        PacketWriter body = new PacketWriter(answerRequestAlertIcon);

        body.writeString(SocketSender.encodeTaggedFields("[u:" + text + "][u:" + text + "][b:" + host.getKind() +
            "][u:10]"));

        SocketSender.enqueue(body);

        Yapp.display.setCurrent(MainScreen.instance);
    }

    /**
     * Unlike the show methods, the packet comes from host.createPacket and carries the raw text
     * without a template.
     */
    public final void sendMessage(String text) {
        final short msgSndAlertIcon = 0x6e;

        PacketWriter writer = host.createPacket(msgSndAlertIcon);

        writer.writeString(text);
        SocketSender.enqueue(writer);
    }

    public final void sendCommandWithValue(String text, int value) {
        final short completeSearchAlertIcon = 0x69;

        PacketWriter body = host.createPacket(completeSearchAlertIcon);

        body.writeString(text);
        body.writeInt(value);
        SocketSender.enqueue(body);
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * When group 999999999 is absent, it is created with the same name loadRoster uses; later
     * calls find the existing one.
     */
    public final Item getDefaultGroup() {
        Item item = findGroup(999999999);

        if (item == null) {
            item = addGroup(999999999, "\u041d\u0435 \u0432 \u0441\u043f\u0438\u0441\u043a\u0435", 0);
        }

        return item;
    }

    /**
     * The cast to T is erased, so the original exception leaves unwrapped even where no checked
     * exception is declared. The RuntimeException return type only lets the call site be written
     * as a throw statement.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
