/*
 * Base for entries of an account's contact list that builds and handles their context-menu
 * actions. Each shared MenuItem carries a byte code, and runAction maps that code either to a
 * direct call on the account or to a form, list, text box or alert. Every screen it builds gets
 * this object as its CommandListener. commandAction then tells the shared Commands apart by
 * reference, passes the entered or selected value to an abstract hook or to the account's contact
 * list, and returns to the main screen. Subclasses supply the forms and the rename, move, delete
 * and select behaviour.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import ru.calravo.mobile.MainScreen;
import ru.calravo.mobile.Yapp;

public abstract class MenuScreen implements CommandListener {
  public static final Command acceptCommand = new Command("Принять", Command.OK, 0);
  /**
   * Commands are matched by reference in commandAction, so the two delete commands and the two add
   * commands share a label yet still lead to different actions.
   */
  private static Command deleteCommand = new Command("Удалить",
	  Command.OK, 0);
  public static final Command moveCommand = new Command("Переместить", Command.OK,
	  0);
  public static final Command renameCommand = new Command("Переименовать",
	  Command.OK, 0);
  public static final Command deleteItemCommand = new Command("Удалить", Command.OK, 0);
  public static final Command sendRequestCommand = new Command(
	  "Отправить запрос", Command.OK, 0);
  private static Command addUserCommand = new Command("Добавить", Command.OK, 0);
  private static Command addGroupCommand = new Command("Добавить", Command.OK, 0);
  private static Command changeStatusCommand = new Command(
	  "Изменить статус", Command.OK, 0);
  public static final Command cancelCommand = new Command("Отмена",
	  Command.CANCEL, 0);
  /**
   * The byte given to each item is the code runAction switches on: renameMenu carries 102, which
   * opens createRenameForm, and statusMenu carries 124, which opens the status list.
   */
  protected static final MenuItem renameMenu = new MenuItem(
	  (byte) 102, "Переименовать");
  protected static final MenuItem infoMenu = new MenuItem(
	  (byte) 103, "Информация");
  protected static final MenuItem historyMenu = new MenuItem(
	  (byte) 118, "История сообщений");
  protected static final MenuItem deleteMenu = new MenuItem(
	  (byte) 104, "Удалить");
  protected static final MenuItem moveToGroupMenu = new MenuItem(
	  (byte) 105, "Переместить в группу");
  protected static final MenuItem addUserMenu = new MenuItem(
	  (byte) 107, "Добавить этого пользователя");
  protected static final MenuItem userMenu = new MenuItem(
	  (byte) 108, "Пользователя");
  protected static final MenuItem groupMenu = new MenuItem(
	  (byte) 109, "Группу");
  protected static final MenuItem clearGroupMenu = new MenuItem(
	  (byte) 106, "Очистить группу");
  protected static final MenuItem attachMenu = new MenuItem(
	  (byte) 119, "Прикрепить");
  protected static final MenuItem detachMenu = new MenuItem(
	  (byte) 120, "Открепить");
  protected static final MenuItem clearMessagesMenu = new MenuItem(
	  (byte) 121, "Очистить сообщения");
  protected static final MenuItem quoteMenu = new MenuItem(
	  (byte) 122, "Цитировать");
  protected static final MenuItem writeItemMenu = new MenuItem(
	  (byte) 101, "Написать");
  protected static final MenuItem writeGroupMenu = new MenuItem(
	  (byte) 123, "Написать");
  /**
   * Unlike the other items, this one gets a localized label and a packet from
   * SocketSender.buildPacket instead of a byte action code.
   */
  protected static final MenuItem mainMenu = new MenuItem(Localization
	  .getString("main_menu"), SocketSender.buildPacket((short) 8, ""));
  protected static final MenuItem statusMenu = new MenuItem(
	  (byte) 124, "Мой статус");
  /**
   * The account this entry belongs to; its contact list, callback screen, pinned set and status
   * are all reached through it.
   */
  protected final MessengerAccount store;
  /**
   * Read by getRank; nothing in this class assigns it, so any value comes from subclasses.
   */
  protected int rank;

  public abstract int compareWith(MenuScreen menuscreen);

  public abstract boolean isSameAs(MenuScreen menuscreen);

  public MenuScreen(MessengerAccount store) {
	this.store = store;
  }

  protected final ItemList2 getSession() {
	return store.getContactList();
  }

  public final int getRank() {
	return rank;
  }

  public abstract MenuItem createMenu();

  public abstract MessageListScreen getMessageList();

  public abstract void onWrite();

  public abstract boolean isGroup();

  public abstract Displayable createRenameForm();

  public abstract Displayable createMembersForm();

  public abstract Displayable createDeleteForm();

  public abstract int getId();

  public abstract Displayable createInfoForm();

  public abstract Displayable createHistoryForm();

  /**
   * Codes that build a screen leave it in displayable to be shown after the switch; codes that act
   * at once leave it null. Unknown codes fall to the empty default and change nothing.
   */
  public final void runAction(int actionCode) {
	Displayable displayable = null;
	switch (actionCode) {
	  case 124: {
		String names[] = MessengerAccount.getStatusNames();
		List statusList = new List(
			"Укажите новый статус",
			Choice.IMPLICIT, names, null);
		// The list index doubles as the status code: the current code preselects its row, and
		// changeStatusCommand later sends the chosen row index back as the new code.
		statusList.setSelectedIndex(store.getStatusCode(), true);
		statusList.addCommand(MenuScreen.cancelCommand);
		statusList.addCommand(MenuScreen.changeStatusCommand);
		displayable = statusList;
	  }
		break;
	  case 123: {
		MessageListScreen messageList = getMessageList();
		// Opens the chat by making this entry's message list the account's callback; no screen is
		// built here.
		store.setCallback(messageList);
	  }
		break;
	  case 101: {
		onWrite();
	  }
		break;
	  case 121: {
		store.getCallback().clear();
	  }
		break;
	  case 122: {
		MessageListScreen messageList = getMessageList();
		// Quoting reuses the chat's own key handling, where key 5 opens the editor prefilled with
		// the selected message's preview; without a message list nothing happens.
		if (messageList != null)
		  messageList.handleKey(Canvas.KEY_NUM5, 0);
	  }
		break;
	  case 119: {
		store.pinContact(this);
	  }
		break;
	  case 120: {
		store.unpinContact(this);
	  }
		break;
	  case 118: {
		displayable = createHistoryForm();
	  }
		break;
	  case 109: {
		displayable = new TextBox("Название новой группы ", "", 25,
			TextField.ANY);
		displayable.addCommand(MenuScreen.cancelCommand);
		displayable.addCommand(MenuScreen.addGroupCommand);
	  }
		break;
	  case 108: {
		displayable = new TextBox(
			"Идентификатор пользователя ", "", 50,
			TextField.ANY);
		displayable.addCommand(MenuScreen.cancelCommand);
		displayable.addCommand(MenuScreen.addUserCommand);
	  }
		break;
	  case 107: {
		displayable = createAddUserForm();
	  }
		break;
	  case 106: {
		int groupId = getId();
		GroupItem group = MenuScreen.this.store.getContactList()
			.findGroup(groupId);
		// This break leaves only the inner block and the switch, so a missing group ends with
		// displayable still null and nothing is shown.
		if (group == null)
		  break;
		Alert alert = new Alert(new StringBuffer().append(
			"Удалить всех пользователей из группы ").append(
			group.getName()).append("?").toString());
		alert.addCommand(cancelCommand);
		alert.addCommand(deleteCommand);
		displayable = alert;
	  }
		break;
	  case 104: {
		displayable = createDeleteForm();
	  }
		break;
	  case 105: {
		displayable = createMembersForm();
	  }
		break;
	  case 103: {
		displayable = createInfoForm();
	  }
		break;
	  case 102: {
		displayable = createRenameForm();
	  }
		break;
	  default:
	}
	// Built screens are routed back to commandAction before being shown.
	if (displayable != null) {
	  displayable.setCommandListener(this);
	  Yapp.display.setCurrent(displayable);
	}
  }

  protected abstract Displayable createAddUserForm();

  /**
   * Each branch casts the displayable to the type that runAction built for that command, for
   * example a TextBox for renameCommand and a List for moveCommand.
   */
  public void commandAction(Command command, Displayable displayable) {
	try {
	  if (command == renameCommand) {
		String name = ((TextBox) displayable).getString();
		this.setName(name);
		this.rename(name);
	  } else if (command == sendRequestCommand) {
		int selectedIndex = ((List) displayable).getSelectedIndex();
		this.onSelected(MenuScreen.this.store.getContactList()
			.getGroupAt(selectedIndex).getId());
	  } else if (command == addUserCommand) {
		String contactId = ((TextBox) displayable).getString();
		MenuScreen.this.store.getContactList().sendCommandWithValue(contactId,
			this.getId());
	  } else if (command == addGroupCommand) {
		String text = ((TextBox) displayable).getString();
		MenuScreen.this.store.getContactList().sendMessage(text);
	  } else if (command == deleteCommand) {
		// Both delete commands pass -1 as the id; only the second argument differs, 0 here and 1
		// for deleteItemCommand.
		this.deleteMember(-1, ((byte) 0));
	  } else if (command == deleteItemCommand) {
		this.deleteMember(-1, ((byte) 1));
	  } else if (command == moveCommand) {
		int selectedIndex = ((List) displayable).getSelectedIndex();
		this.moveItem(MenuScreen.this.store.getContactList()
			.getGroupAt(selectedIndex).getId());
	  } else if (command == MenuScreen.changeStatusCommand) {
		int newStatus = ((List) displayable).getSelectedIndex();
		this.store.sendStatus((byte) newStatus);
	  }
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	// Any exception is only printed; afterwards, and also for cancelCommand, which no branch
	// matches, the main screen comes back whenever it exists.
	if (MainScreen.instance != null)
	  Yapp.display.setCurrent(MainScreen.instance);
  }

  public abstract void rename(String name);

  public abstract void onSelected(int id);

  protected abstract void moveItem(int id);

  protected abstract void deleteMember(int id, byte deleteFromServer);

  protected abstract void setName(String name);

  public abstract void toggleExpanded();
}
