/*
 * Keeps one contact's chat history, draws it under a header with the contact's status, and turns
 * keys into scrolling, quoting, switching chats or opening the editor. Messages stay sorted by
 * timestamp in items. selectedIndex marks the highlighted message and topIndex the first one
 * drawn, and updateScroll moves topIndex so the selection fits in listHeight minus the account's
 * image height. Incoming messages count as unread until getItem with makeRead, or paint, flags
 * them. Text confirmed in the editor is sent through the contact and appended as an outgoing
 * message.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.MainScreen;
import ru.calravo.mobile.Yapp;

public final class MessageListScreen implements CommandListener {
  private static final Command cancelCommand = new Command("Отмена",
	  Command.CANCEL, 0);
  private static final Command okCommand = new Command("Отправить",
	  Command.OK, 1);
  private static final Command smilesCommand = new Command(
	  Localization.getString("smiles"), Command.EXIT, 1);
  /**
   * Set once in the static block from the bar images; listHeight is the screen height left between
   * the two bars.
   */
  private static final int headerHeight;
  private static final int footerHeight;
  private static final int listHeight;
  private final Vector items;
  private final Contact contact;
  private int topIndex, topOffset = 0;
  /**
   * -1 means no message is selected, the state of a new or cleared list.
   */
  private int selectedIndex = -1;
  private int unreadCount = 0;

  public MessageListScreen(Contact contact) {
	this.contact = contact;
	items = new Vector();
  }

  /**
   * Scans from the newest message back to the last one not later than newItem and inserts just
   * after it. With timestamps 10, 20, 30 and a new 25, 30 is skipped, 20 gives j = 1, and the
   * insert lands at 2. Equal timestamps keep arrival order, and a message earlier than all others
   * goes to index 0.
   */
  public final void addMessage(MessageItem newItem) {
	int i = -1;
	if (items.size() > 0) {
	  for (int j = items.size() - 1; j >= 0; j--) {
		MessageItem oldMessageItem = (MessageItem) items.elementAt(j);
		if (oldMessageItem.compareTimestamp(newItem) > 0) {
		  // insertion position is less than this member, so move all latter
		  // below
		} else {
		  i = j;
		  break;
		}
	  }
	}
	i++;
	items.insertElementAt(newItem, i);
	// For incoming messages the sent flag serves as the read mark.
	if (newItem.outgoing == false && newItem.sent == false) {
	  unreadCount++;
	}
	// A message inserted above the view jumps the view to it. Otherwise an insert at or before the
	// selection, or just after it, raises selectedIndex by one; on an empty list this takes -1 to
	// 0.
	if (topIndex > i) {
	  topIndex = i;
	  topOffset = 0;
	  selectedIndex = i;
	  updateScroll();
	} else if (i - selectedIndex <= 1) {
	  selectedIndex++;
	  updateScroll();
	}
  }

  public final int getUnreadCount() {
	return unreadCount;
  }

  /**
   * Only reads with makeRead lower unreadCount, and only once per message because the flag is set
   * first.
   */
  private MessageItem getItem(int index, boolean makeRead) {
	MessageItem item = (MessageItem) items.elementAt(index);
	if (item.outgoing == false && item.sent == false && makeRead) {
	  item.sent = true;
	  unreadCount--;
	}
	return item;
  }

  /**
   * The indexes go back to those of a new, empty list.
   */
  public final void clear() {
	unreadCount = 0;
	items.removeAllElements();
	topIndex = 0;
	topOffset = 0;
	selectedIndex = -1;
  }

  /**
   * Both commands are the editor's own fields, not the static ones here; blank text sends nothing
   * and just returns to the main screen.
   */
  public final void commandAction(Command command, Displayable displayable) {
	TextEditor textEditor = (TextEditor) displayable;
	if (command == textEditor.okCommand) {
	  String text = textEditor.getString();
	  if ((text != null) && (text.length() > 0) && text.trim().length() > 0) { // sending
																				// some
																				// text
		text = Smiley.toSmileCodes(text);
		// Tildes are replaced before sending, after the smiley conversion.
		text = text.replace('~', '-');
		try {
		  contact.sendNameChange(text);
		  addMessage(new MessageItem(text, true, false, true, System
			  .currentTimeMillis(), true));
		} catch (IOException ex1) {
		  ex1.printStackTrace();
		  // The editor comes back with the text under an alert saying it was not sent.
		  Yapp.display.setCurrent(new Alert("Ошибка", "Сообщение не отправлено", null,
			  AlertType.ERROR), textEditor);
		  return;
		}
	  }
	} else if (command == textEditor.smilesCommand) { // show smiles gallery
	  // The gallery gets the editor so it can return to it; the main screen is still set below.
	  MainScreen.currentScreen = new GalleryScreen(textEditor);
	}
	Yapp.display.setCurrent(MainScreen.instance);
  }

  public final void handleKey(int keyCode, int gameAction) {
	Displayable displayable = null;
	if (keyCode == AppConfig.softLeftKey) {
	  MenuItem menu = new MenuItem("Пажощ меню");
	  menu.addChild(MenuScreen.writeItemMenu);
	  if (getSelectedItem() != null)
		menu.addChild(MenuScreen.quoteMenu);
	  // The cast assumes every contact is also a MenuScreen, which is how the account is reached
	  // throughout this class.
	  if (((MenuScreen) contact).store.isPinned(contact) == false)
		menu.addChild(MenuScreen.attachMenu);
	  else
		menu.addChild(MenuScreen.detachMenu);
	  menu.addChild(MenuScreen.statusMenu);
	  menu.addChild(MenuScreen.clearMessagesMenu);
	  MainScreen.rootMenu = menu;
	  MenuController.menuOpen = true;
	} else if (keyCode == AppConfig.softRightKey) {
	  ((MenuScreen) contact).store
		  .setCallback((MessageListScreen) null);
	} else if (keyCode == '0' || keyCode == '2') {
	  // Moves the account's selection and shows the chat of the newly current entry in place of
	  // this one.
	  MessengerAccount store = ((MenuScreen) contact).store;
	  ItemList2 session = store.getContactList();
	  store.moveSelection(true);
	  store.setCallback(session.currentItem()
		  .getMessageList());
	} else if (keyCode == '3') {
	  MessengerAccount store = ((MenuScreen) contact).store;
	  ItemList2 session = store.getContactList();
	  // The chat switches only when moveSkipping reports that the selection moved.
	  if (session.moveSkipping(true)) {
		store.setCallback(session.currentItem()
			.getMessageList());
	  }
	} else if (keyCode == '4') {
	  pageUp();
	} else if (keyCode == '5') {
	  // Key 5, also sent by the quote action, opens the editor prefilled with the selected
	  // message's preview.
	  if (getSelectedItem() != null)
		displayable = createInputBox(getSelectedItem().getPreview());
	} else if (keyCode == '6') {
	  pageDown();
	} else if (keyCode == '8') {
	  MessengerAccount store = ((MenuScreen) contact).store;
	  ItemList2 session = store.getContactList();
	  store.moveSelection(false);
	  store.setCallback(session.currentItem()
		  .getMessageList());
	} else if (keyCode == '9') {
	  MessengerAccount store = ((MenuScreen) contact).store;
	  ItemList2 session = store.getContactList();
	  if (session.moveSkipping(false)) {
		store.setCallback(session.currentItem()
			.getMessageList());
	  }
	} else if (gameAction == Canvas.UP) {
	  // Up wraps: from the first message, or from no selection, it goes to the last.
	  if (selectedIndex <= 0) {
		selectedIndex = items.size();
	  }
	  selectedIndex--;
	  updateScroll();
	} else if (gameAction == Canvas.LEFT) {
	  pageUp();
	} else if (gameAction == Canvas.RIGHT) {
	  pageDown();
	} else if (gameAction == Canvas.DOWN) {
	  // Down with no selection starts at the last message; past the last it wraps to 0.
	  if (selectedIndex < 0) {
		selectedIndex = items.size() - 1;
	  } else {
		selectedIndex++;
		if (selectedIndex >= items.size())
		  selectedIndex = 0;
	  }
	  updateScroll();
	} else if (gameAction == Canvas.FIRE) {
	  displayable = createInputBox(null);
	}
	if (displayable != null) {
	  displayable.setCommandListener(this);
	  Yapp.display.setCurrent(displayable);
	}
  }

  /**
   * Moves back about one screenful from the top of the view, stopping at index 0. Selections below
   * the top only jump to the top.
   */
  private void pageUp() {
	if (selectedIndex <= topIndex) {
	  if (selectedIndex <= 0)
		return;
	  int freeRoom = listHeight - ((MenuScreen) contact).store.getImageHeight();
	  while (true) {
		selectedIndex--;
		MessageItem prev = getSelectedItem();
		freeRoom -= prev.layoutLines();
		if (freeRoom >= 0 && selectedIndex > 0) {
		} else {
		  break;
		}
	  }
	  updateScroll();
	} else {
	  selectedIndex = topIndex;
	}
  }

  /**
   * Finds the last message that fully fits from topIndex. With room 100 and heights of 30, the
   * sums reach 10 at index 2 and -20 at index 3, so last ends at 2. A selection above it jumps
   * there; otherwise the selection advances a screenful.
   */
  private void pageDown() {
	int freeRoom = listHeight - ((MenuScreen) contact).store.getImageHeight();
	MessageItem item = null;
	int last;
	if (topIndex >= 0 && topIndex < items.size()) {
	  item = (MessageItem) items.elementAt(topIndex);
	}
	if (item == null)
	  return;
	freeRoom -= item.layoutLines();
	for (last = topIndex; freeRoom >= 0 && last < items.size() - 1;) {
	  last++;
	  item = getItem(last, false);
	  freeRoom -= item.layoutLines();
	}
	last--;
	if (selectedIndex < last) {
	  selectedIndex = last;
	  return;
	}
	// A selection already past the end, such as the one left by pageDown, is handled by the clamp
	// in updateScroll.
	if (selectedIndex >= items.size()) {
	  return;
	}
	freeRoom = listHeight - ((MenuScreen) contact).store.getImageHeight();
	do {
	  MessageItem selected = getSelectedItem();
	  freeRoom -= selected.layoutLines();
	  selectedIndex++;
	} while (freeRoom >= 0 && selectedIndex < items.size());
	updateScroll();
  }

  /**
   * Walks back from the selection, summing heights, until room runs out or topIndex is reached.
   * With room 100, heights 40, top 0 and selection 3, the room drops to 60, 20 and -20 at index 1,
   * so topIndex becomes 2. An empty list leaves topIndex at -1, which paint resets.
   */
  private void updateScroll() {
	if (selectedIndex >= items.size()) {
	  selectedIndex = items.size() - 1;
	  topIndex = selectedIndex;
	} else if (selectedIndex <= topIndex) {
	  topIndex = selectedIndex;
	  topOffset = 0;
	} else {
	  int curElement = selectedIndex;
	  int newTopElement = selectedIndex + 1;
	  int shift = listHeight - ((MenuScreen) contact).store.getImageHeight();
	  do {
		newTopElement--;
		MessageItem item = getItem(newTopElement, false);
		shift -= item.layoutLines();
	  } while (shift >= 0 && newTopElement >= 0
		  && newTopElement != topIndex);
	  System.out.println("curElement=" + curElement + "newTopElement="
		  + newTopElement + "; shift=" + shift);
	  if (shift >= 0) {
		// topIndex stays the same
	  } else {
		// When the selected message alone overflows, it is drawn from the top anyway.
		if (newTopElement >= curElement) { // the selection alone overflows
		  topIndex = curElement;
		} else {
		  topIndex = newTopElement + 1;
		}
	  }
	}
  }

  public final void paint(Graphics graphics) {
	MessengerAccount store = ((MenuScreen) contact).store;
	// Accounts of kind 0 map the status to a category before choosing its image.
	byte statusCode = (store.getKind() == 0 ? Contact
		.mapStatusCategory(contact.getStatus())
		: contact.getStatus());
	if (topIndex < 0)
	{
	  topIndex = 0;
	  topOffset = 0;
	}

	graphics.setColor(MainScreen.backgroundColor);
	graphics.fillRect(0, headerHeight, AppConfig.screenWidth, listHeight);
	// paint header
	graphics.drawImage(store.getStatusImage(statusCode), 2,
		headerHeight, 0);
	int contactNameWidth = Fonts.measureWidth(contact.getName(), Fonts
		.getCurrentFont());
	int y = headerHeight + store.getImageHeight() / 2
		- Fonts.fontHeight(Fonts.getFont(true)) / 2;
	Fonts.drawText(graphics, store.getImageWidth() + 4, y, contact
		.getName());
	y = headerHeight + store.getImageHeight() / 2
		- Fonts.getFontHeight() / 2;
	Fonts
		.drawText(graphics, store.getImageWidth() + 4
			+ contactNameWidth + 2, y, new StringBuffer(26)
			.append(" (").append(
				Contact.ALL_STATUS_NAMES[contact.getStatus()])
			.append(")").toString());
	// paint message list
	final int bottomY = AppConfig.screenHeight - footerHeight;
	y = headerHeight + store.getImageHeight();
	boolean visible = false;
	int pageHeight = 0;
	int scrollOffset = 0;
	// Every message adds to pageHeight so the scrollbar gets the full length, while drawing starts
	// at topIndex and stops once y passes bottomY. scrollOffset is the height above topIndex.
	for (int i = 0; i < items.size(); i++) {
	  if (i == topIndex) {
		visible = true;
		scrollOffset = pageHeight;
	  }
	  // Painting counts every incoming message as read, including those outside the view.
	  MessageItem item = getItem(i, true);
	  pageHeight += item.layoutLines();
	  if (visible == false) {
		continue;
	  }
	  if (y > bottomY) {
		visible = false;
		continue;
	  }
	  // Each item draws itself and returns the y where the next one starts.
	  y = item.paint(graphics, (short) y, (item == getSelectedItem()));
	  if (item.sent == false) {
		item.sent = true;
	  }
	}
	MenuController.drawScrollBar(graphics, pageHeight, scrollOffset);
  }

  /**
   * Returns null when there is no selection or the index is out of range.
   */
  private MessageItem getSelectedItem() {
	if (selectedIndex < 0 || selectedIndex >= items.size())
	  return null;
	return (MessageItem) items.elementAt(selectedIndex);
  }

  /**
   * The editor holds up to 1024 characters and reports its commands to commandAction here.
   */
  private Displayable createInputBox(String initialText) {
	TextInputItem textInputItem = new TextInputItem("", initialText,
		(short) 1024, 0);
	TextEditor textEditor = new TextEditor(textInputItem);
	textEditor.setCommandListener(this);
	return textEditor;
  }

  static {
	headerHeight = Resources.barTop.getHeight();
	footerHeight = Resources.barBottom.getHeight();
	listHeight = AppConfig.screenHeight - headerHeight - footerHeight;
  }
}
