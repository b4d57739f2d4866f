/*
 * Base for contact-list entries that turns menu choices into dialogs and dialog answers into
 * server requests. executeCommand maps a MenuNode id to a subclass-built Displayable or to a
 * direct session action, registers this item as the listener and shows the result. commandAction
 * then identifies the pressed shared Command and reads the TextBox or List. It calls the subclass
 * hooks such as applyRename, sendDelete or moveTo, then returns to MainCanvas. The static Command
 * and MenuNode instances are shared by every item and matched by identity.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.calravo.mobile.Yapp;

/**
 * Abstract base class for items in contact list
 * 
 */
public abstract class ListItem implements CommandListener
{
/**
 * Subclasses define ordering and identity. GroupItem casts its argument, so items of another kind
 * must not be passed to its compareTo.
 */
public abstract int compareTo(ListItem other);
public abstract boolean sameAs(ListItem other);

/**
 * Assigned group number
 */
public int parentId;

public final ListMenu getContactList()
{
	return this.session.contactList;
}

public final Account session;

public ListItem(Account session)
{
	this.session=session;
}

public abstract MenuNode buildMenu();
public abstract ChatScreen getChat();

public abstract void writeMessage();
public abstract boolean isSelectable();

public abstract Displayable createRenameForm();

public abstract Displayable createMoveToGroupForm();

/**
 * Finds the group by this item's getGroupId, so it works for any item kind. The alert uses
 * deleteCommand, so confirming leads commandAction to call sendDelete(-1, 0). A group missing from
 * the list yields null.
 */
public final Displayable createClearGroupAlert()
{
	GroupItem g = this.getContactList().findGroup(this.getGroupId());
	if (g == null)
		return null;
	Alert a = new Alert("Удалить всех пользователей из группы " + g.name + "?");
	a.addCommand(this.cancelCommand);
	a.addCommand(this.deleteCommand);
	return a;
}

public abstract int getGroupId();

/**
 * The groups of the last list made by getOtherGroupNames, in its order; commandAction takes the
 * chosen one from here.
 */
public Vector shownGroups;

public abstract Displayable createInfoAlert();

/**
 * deleteCommand and deleteGroupCommand share a label but are separate objects; commandAction
 * sends 0 or 1 as the last byte for them.
 */
public static final Command 
	acceptCommand = new Command("Принять", Command.OK, 0),
	deleteCommand = new Command("Удалить", Command.OK, 0),
	moveCommand = new Command("Переместить", Command.OK, 0),
	renameCommand = new Command("Переименовать", Command.OK, 0),
	deleteGroupCommand = new Command("Удалить", Command.OK, 0),
	sendRequestCommand = new Command("Отправить запрос", Command.OK, 0),
	addUserCommand = new Command("Добавить", Command.OK, 0),
	addGroupCommand = new Command("Добавить", Command.OK, 0),
	changeStatusCommand = new Command("Изменить статус", Command.OK, 0),
	cancelCommand = new Command("Отмена", Command.CANCEL, 0);

/**
 * The byte ids here are the cases of executeCommand's switch; mainMenuItem instead carries a
 * prebuilt packet 8. Because the nodes are static, the same node objects are added to every item's
 * menu.
 */
public static final MenuNode
	renameItem = new MenuNode((byte) 102, "Переименовать"),
	infoItem = new MenuNode((byte) 103, "Информация"),
	messageHistoryItem = new MenuNode((byte) 118, "История сообщений"),
	deleteItem = new MenuNode((byte) 104, "Удалить"),
	moveToGroupItem = new MenuNode((byte) 105, 
		"Переместить в группу"),
	addUserItem = new MenuNode((byte) 107, 
		"Добавить этого пользователя"),
	newUserItem = new MenuNode((byte) 108, "Пользователя"),
	newGroupItem = new MenuNode((byte) 109, "Группу"),
	clearGroupItem = new MenuNode((byte) 106, 
		"Очистить группу"),
	attachItem = new MenuNode((byte) 119, "Прикрепить"),
	detachItem = new MenuNode((byte) 120, "Открепить"),
	clearMessagesItem = new MenuNode((byte) 121, 
		"Очистить сообщения"),
	quoteItem = new MenuNode((byte) 122, "Цитировать"),
	writeItem = new MenuNode((byte) 101, "Написать")
, openChatItem = new MenuNode((byte) 123, "Написать")
, mainMenuItem = new MenuNode(Localization.translate("main_menu"),ServerConnection.buildPacket((short)8,""))
, myStatusItem = new MenuNode((byte) 124, "Мой статус");

public abstract Displayable createDeleteConfirm();
public abstract Displayable createAddUserForm();
public abstract Displayable createHistory();

/**
 * Ids that need a dialog set d. The action ids 101 and 119 to 123 act at once and leave d null, as
 * does any unknown id.
 */
public final void executeCommand(int itemId)
{
	Displayable d = null;
	switch (itemId)
	{
		case 124:
			d = this.createStatusList();
		break;
		case 101:
			this.writeMessage();
		break;
		case 102:
			d = this.createRenameForm();
		break;
		case 103:
			d = this.createInfoAlert();
		break;
		case 104:
			d = this.createDeleteConfirm();
		break;
		case 105:
			d = this.createMoveToGroupForm();
		break;
		case 106:
			// Null when the group is not found in the list, so nothing is shown.
			d = this.createClearGroupAlert();
		break;
		case 107:
			d = this.createAddUserForm();
		break;
		case 108:
			d = createUserIdForm();
		break;
		case 109:
			d = createGroupNameForm();
		break;
		case 118:
			d = this.createHistory();
		break;
		case 119:
			this.session.pinContact(this);
		break;
		case 120:
			this.session.unpinContact(this);
		break;
		case 121:
			this.session.listener.clear();
		break;
		// Quoting forwards a KEY_NUM5 press to the item's chat screen, so it does nothing for
		// items without one.
		case 122:
		{
			ChatScreen owner = this.getChat();
			if (owner != null)
				owner.handleKey(Canvas.KEY_NUM5,0);
		}
		break;
		case 123:
		{
			ChatScreen target = this.getChat();
			// For items whose getChat returns null, null is passed to setListener as is.
			this.session.setListener(target);
		}
		break;
	}
	if (d != null)
	{
		// Registering this item routes the dialog's commands back to commandAction here.
		d.setCommandListener(this);
		Yapp.display.setCurrent(d);
	}
}

/**
 * The selected row index doubles as the status code: commandAction sends it as a byte to
 * sendStatus.
 */
public final Displayable createStatusList()
{
	String[] items = Account.statusNames();
	List l = new List("Укажите новый статус", Choice.IMPLICIT, items, null);
	// session.ownStatus is used as an index into the status names; an index outside the array makes
	// setSelectedIndex throw.
	l.setSelectedIndex(this.session.ownStatus, true);
	l.addCommand(cancelCommand);
	l.addCommand(changeStatusCommand);
	return l;	
}

/**
 * Allows names of up to 25 characters; addGroupCommand leads to sendAddGroup on the contact list.
 */
public static Displayable createGroupNameForm()
{
	TextBox tb = new TextBox(
		"Название новой группы ", "", 25, TextField.ANY);
	tb.addCommand(cancelCommand);
	tb.addCommand(addGroupCommand);
	return tb;
}

/**
 * The id typed here goes to sendAddContact together with the getGroupId of the item that opened
 * the form, up to 50 characters.
 */
public static Displayable createUserIdForm()
{
	TextBox tb = new TextBox(
		"Идентификатор пользователя ", "", 50, TextField.ANY);
	tb.addCommand(cancelCommand);
	tb.addCommand(addUserCommand);
	return tb;
}
/**
 * Commands are told apart by reference, and each cast assumes the kind of Displayable that carries
 * that command; cancelCommand matches no branch. Any exception, such as a wrong cast or no
 * selection, is printed and swallowed. The screen then returns to MainCanvas when one exists.
 */
public void commandAction(Command c, Displayable d)
{
	try
	{
		if (c == ListItem.renameCommand)
		{
			String name = ((TextBox)d).getString();
			this.setName(name);
			this.applyRename(name);
		}
		else if (c == ListItem.sendRequestCommand)
		{
			int index = ((List)d).getSelectedIndex();
			// The selected index is only valid while shownGroups holds the same groups in the same
			// order as the shown list. With index 2, the third stored GroupItem supplies the id.
			GroupItem g = (GroupItem) this.shownGroups.elementAt(index);
			this.sendRequest(g.groupId);
		}
		else if (c == ListItem.addUserCommand)
		{
			String uin = ((TextBox)d).getString();
			this.getContactList().sendAddContact(
				uin,
				this.getGroupId());
		}
		else if (c == ListItem.addGroupCommand)
		{
			String name = ((TextBox)d).getString();
			this.getContactList().sendAddGroup(name);
		}
		else if (c == ListItem.deleteCommand)
		{
			this.sendDelete(-1,(byte)0);
		}
		else if (c == ListItem.deleteGroupCommand)
		{
			this.sendDelete(-1,(byte)1);
		}
		else if (c == ListItem.moveCommand)
		{
			int index = ((List)d).getSelectedIndex();
			GroupItem g = (GroupItem) this.shownGroups.elementAt(index);
			this.moveTo(g.groupId);
		}
		else if (c == changeStatusCommand)
		{
			// The index is narrowed to a byte; the list built by createStatusList has one row per
			// Account.statusNames entry.
			byte status = (byte)((List)d).getSelectedIndex();
			this.session.sendStatus(status);					
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
	if (MainCanvas.instance != null)
		Yapp.display.setCurrent(MainCanvas.instance);
}

public abstract void applyRename(String name);

public abstract void sendRequest(int groupId);

public abstract void moveTo(int groupId);

public abstract void sendDelete(int target,byte deleteGroup);

public abstract void setName(String name);

public abstract void activate();
	
}
