/*
 * Represents one contact of an Account session, identified by its uin, in the contact list. It
 * builds the contact's context menu and the rename, move, delete and add-to-group screens, and
 * turns the chosen actions into packets that the session creates and ServerConnection sends.
 * Messages and unread counts go through a ChatScreen that is created on first use and then kept.
 * mapStatus folds the fifteen status codes into a few basic ones.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Contact extends ListItem {
    /**
     * Indexed by the status byte; the trailing comments give each index.
     */
    public static final String[] STATUS_NAMES = new String[]{
            "Offline",           // 0
            "Online",            // 1
            "Away",              // 2
            "Invisible",         // 3
            "DND",               // 4
            "N/A",               // 5
            "Occupied",          // 6
            "Free For Chat",     // 7
            "Lunch",             // 8
            "Evil",              // 9
            "Depression",        // 10
            "Home",              // 11
            "Work",              // 12
            "Not in list",       // 13
            "Awaiting authorization" // 14
    };

    public static final String[] SELECTABLE_STATUS_NAMES;

    static {
        // Drops the last two names: of the 15 entries it copies indexes 0 to 12, leaving out Not
        // in list and Awaiting authorization.
        SELECTABLE_STATUS_NAMES = new String[STATUS_NAMES.length - 2];
        System.arraycopy(STATUS_NAMES, 0, SELECTABLE_STATUS_NAMES, 0, SELECTABLE_STATUS_NAMES.length);
    }

    public String uin;
    public String nickname;
    public byte status;
    public ChatScreen chat;

    /**
     * parentId holds the id of the contact's group; getGroupId returns it and getOtherGroupNames
     * compares group ids against it.
     */
    public Contact(Account session, String uin, String nickname, int parentId, byte status) {
        super(session);
        this.parentId = parentId;
        this.uin = uin;
        this.nickname = nickname;
        this.status = status;
    }

    public int compareTo(ListItem b) {
        // Compares b's nickname with this one's, giving the reverse of ascending order: this Anna
        // against b Boris gives a positive result, so Anna sorts after Boris.
        return ((Contact) b).nickname.compareTo(this.nickname);
    }

    public final boolean sameAs(ListItem other) {
        // Equality is by uin alone; nickname and status may differ.
        if (other instanceof Contact && this.uin.equals(((Contact) other).uin)) {
            return true;
        }

        return false;
    }

    public final MenuNode buildMenu() {
        ListMenu list = this.getContactList();
        // The group-add and move entries appear only when a list exists and is grouped.
        boolean grouped = list != null && list.isGrouped();
        MenuNode menu = new MenuNode("Пажощ меню");
        menu.addChild(mainMenuItem);
        menu.addChild(openChatItem);

        // The add submenu always has the new-user entry; the new-group entry needs a grouped list.
        MenuNode submenu = new MenuNode("Добавить");
        if (grouped) submenu.addChild(newGroupItem);
        submenu.addChild(newUserItem);
        menu.addChild(submenu);

        // Shows detach or attach depending on membership in the session's pinned contacts.
        if (this.session.pinnedContacts.contains(this)) {
            menu.addChild(detachItem);
        } else {
            menu.addChild(attachItem);
        }

        menu.addChild(myStatusItem);
        menu.addChild(infoItem);
        menu.addChild(messageHistoryItem);

        // status 13 gets addUserItem in place of rename and move.
        if (status == 13) {
            menu.addChild(addUserItem);
        } else {
            menu.addChild(renameItem);
            if (grouped) menu.addChild(moveToGroupItem);
        }

        menu.addChild(deleteItem);
        menu.addChild(new MenuNode("Настройки", ServerConnection.buildPacket((short) 52, "")));
        menu.addChild(new MenuNode("Помощь", ServerConnection.buildPacket((short) 96, "")));
        return menu;
    }

    public final ChatScreen getChat() {
        // Created lazily and then kept, so getChat never returns null.
        if (this.chat == null) {
            this.chat = new ChatScreen(this);
        }

        return this.chat;
    }

    public final void writeMessage() {
        ChatScreen chat;
        if ((chat = this.getChat()) != null) {
            // Passes a FIRE key to the chat screen, with 0 as the first argument.
            chat.handleKey(0, Canvas.FIRE);
        }
    }

    public final boolean isSelectable() {
        // A contact is unselectable only when the account hides offline contacts and its status is
        // 0.
        return !Account.hidesOffline() || this.status != 0;
    }

    public final void setName(String name) {
        this.nickname = name;
    }

    public final int getUnreadCount() {
        // Does not create a chat, so a contact without one reports 0.
        return this.chat == null ? 0 : this.chat.unreadCount;
    }

    public final void applyUpdate(ChatMessage message) {
        // The first incoming message creates the chat screen.
        this.getChat().addMessage(message);
    }

    public final void activate() {
        ChatScreen chat;
        if ((chat = this.getChat()) != null) {
            // Routes the session's events to this contact's chat.
            this.session.setListener(chat);
        }
    }

    public String toString() {
        return this.nickname + " (" + this.uin + ")";
    }

    public final Displayable createRenameForm() {
        // At most 25 characters, or the nickname's length when it is longer, since TextBox throws
        // IllegalArgumentException for a text over its limit.
        Displayable screen = new TextBox("Переименовать пользователя ", this.nickname, Math.max(25, this.nickname.length()), TextField.ANY);
        screen.addCommand(cancelCommand);
        screen.addCommand(renameCommand);
        return screen;
    }

    public final Displayable createMoveToGroupForm() {
        String[] groupNames;
        if ((groupNames = this.getOtherGroupNames()).length == 0) {
            // With no other groups, an alert is returned in place of the list.
            return new Alert("Ошибка", "Другие группы не существуют", null, AlertType.WARNING);
        }

        // List order matches shownGroups, which getOtherGroupNames fills, so a selected index maps
        // to the group at the same position.
        Displayable screen = new List("Выберите группу", Choice.IMPLICIT, groupNames, null);
        screen.addCommand(cancelCommand);
        screen.addCommand(moveCommand);
        return screen;
    }

    public final Displayable createDeleteConfirm() {
        Alert alert = new Alert("Удалить пользователя " + this.nickname + "?");
        alert.addCommand(cancelCommand);
        alert.addCommand(deleteCommand);
        return alert;
    }

    public final int getGroupId() {
        return this.parentId;
    }

    public final Displayable createInfoAlert() {
        // Only sends the request and returns null, so the caller gets no screen.
        this.getContactList().requestInfo(this.uin);
        return null;
    }

    public final Displayable createAddUserForm() {
        String[] groupNames = this.getOtherGroupNames();
        // Unlike createMoveToGroupForm, an empty group list still opens the screen.
        Displayable screen = new List("Выберите группу для пользователя", Choice.IMPLICIT, groupNames, null);
        screen.addCommand(sendRequestCommand);
        screen.addCommand(cancelCommand);
        return screen;
    }

    public final String[] getOtherGroupNames() {
        // shownGroups refers to the same vector that is filtered below, so it ends up holding
        // exactly the groups behind the returned names.
        Vector groups = this.shownGroups = this.getContactList().getGroups();
        // skip the special group and the contact's current one
        for (int i = 0; i < groups.size(); i++) {
            GroupItem group = (GroupItem) groups.elementAt(i);
            // Compared against parentId, not status.
            if (group.groupId == 999999999 || group.groupId == this.parentId) {
                groups.removeElementAt(i);
                // Steps back so the element that shifted into index i is checked as well. Example:
                // ids 999999999, 7 and 3 with parentId 3 leave only group 7.
                i--;
            }
        }

        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((GroupItem) groups.elementAt(i)).name;
        }

        return names;
    }

    public final Displayable createHistory() {
        this.getContactList().requestHistory(this.uin);
        return null;
    }

    public final void sendMessage(String text) throws IOException {
        // Command 104 carries the uin and then the text, each as a length-prefixed UTF string.
        Packet packet = this.session.createPacket((short) 104);
        packet.writeString(this.uin);
        packet.writeString(text);
        ServerConnection.send(packet);
    }

    public final void applyRename(String newNickname) {
        // Only the request is sent; nickname stays unchanged here, since setName is what changes
        // it.
        Packet packet = this.session.createPacket((short) 109);
        packet.writeString(this.uin);
        packet.writeString(newNickname);
        ServerConnection.send(packet);
    }

    public final void sendRequest(int groupId) {
        this.getContactList().sendAddContact(this.uin, groupId);
    }

    public final void sendDelete(int target, byte deleteGroup) {
        // target and deleteGroup are not sent; only the uin is written.
        Packet packet = this.session.createPacket((short) 106);
        packet.writeString(this.uin);
        ServerConnection.send(packet);
    }

    public final void moveTo(int targetGroupId) {
        // The uin as a UTF string, followed by the group id as a 4-byte big-endian int.
        Packet packet = this.session.createPacket((short) 108);
        packet.writeString(this.uin);
        packet.writeInt(targetGroupId);
        ServerConnection.send(packet);
    }

    public static byte mapStatus(byte status) {
        // Folds detailed statuses into 0 to 3; codes not listed, such as 0, 1 and 14, come back
        // unchanged. Example: Home (11) gives 1 and Lunch (8) gives 2.
        if (status == 7) {
            return 1;  // FFChat -> Online
        } else if (status == 11) {
            return 1;  // Home -> Online
        } else if (status == 12) {
            return 1;  // Work -> Online
        } else if (status == 9) {
            return 2;  // Evil -> Away
        } else if (status == 10) {
            return 2;  // Depression -> Away
        } else if (status == 2) {
            return 2;  // Away
        } else if (status == 4) {
            return 2;  // DND
        } else if (status == 5) {
            return 2;  // NA
        } else if (status == 8) {
            return 2;  // Lunch
        } else if (status == 13) {
            return 3;  // Not in list
        } else if (status == 6) {
            return 2;  // Occupied
        } else if (status == 3) {
            return 0;  // Invisible -> Offline
        } else {
            return status;
        }
    }

}
