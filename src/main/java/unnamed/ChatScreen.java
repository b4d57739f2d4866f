package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.Yapp;

public final class ChatScreen implements CommandListener {

	/**
	 * Step for scrolling inside a message taller than the view: the view height minus two font
	 * lines.
	 */
	private static final short visibleHeight = (short) (MenuView
			.getViewHeight() - (FontHelper.currentHeight() << 1));

	private static final int headerHeight;
	private static final int footerHeight;
	private static final int bodyHeight;

	private final Vector messages;
	private final Contact contact;
	private int topIndex;
	private int selectedIndex = -1;
	private int scrollOffset;
	public int unreadCount = 0;

	static {
		new Command("Отмена", Command.CANCEL, 0);
		new Command("Отправить", Command.OK, 1);
		new Command(Localization.translate("smiles"), Command.EXIT, 1);
		headerHeight = Images.headerBar.getHeight();
		footerHeight = Images.footerBar.getHeight();
		// Settings.screenHeight serves as the full drawable height, here and in paint.
		bodyHeight = Settings.screenHeight - headerHeight - footerHeight;
	}

	public ChatScreen(Contact contact) {
		this.contact = contact;
		messages = new Vector();
	}

	/**
	 * Keeps messages ordered by compareTo, scanning from the end so an equal message goes after
	 * existing ones; a new 4 added to [1, 3, 5] lands at index 2.
	 */
	public final void addMessage(ChatMessage msg) {
		int idx;
		if (messages.size() > 0) {
			idx = messages.size() - 1;
			while (idx >= 0) {
				ChatMessage prev = (ChatMessage) messages.elementAt(idx);
				if (prev.compareTo(msg) <= 0) {
					break;
				}
				idx--;
			}
		} else {
			idx = -1;
		}

		messages.insertElementAt(msg, ++idx);
		// unreadCount counts messages that are neither outgoing nor read; messageAt with markRead
		// set removes them from the count again.
		if (!msg.outgoing && !msg.read) {
			unreadCount++;
		}

		// An insert above the top jumps the view to the new message. Otherwise the selection is
		// bumped when the insert lands at most one past it: it stays on the same message when the
		// insert comes before it, and moves to the new one when it was last.
		if (topIndex > idx) {
			topIndex = idx;
			scrollOffset = 0;
			selectedIndex = idx;
			adjustTop();
		} else {
			if (idx - selectedIndex <= 1) {
				selectedIndex++;
				adjustTop();
			}
		}
	}

	private ChatMessage messageAt(int index, boolean markRead) {
		ChatMessage msg = (ChatMessage) messages.elementAt(index);
		if (!msg.outgoing && !msg.read && markRead) {
			msg.read = true;
			unreadCount--;
		}
		return msg;
	}

	public final void clear() {
		unreadCount = 0;
		messages.removeAllElements();
		topIndex = 0;
		selectedIndex = -1;
		scrollOffset = 0;
	}

	/**
	 * Blank or whitespace-only input is not sent, and a failed send adds no message. Every command
	 * ends by returning to the main canvas.
	 */
	public final void commandAction(Command cmd, Displayable screen) {
		TextEditor editor = (TextEditor) screen;
		if (cmd == editor.okCommand) {
			String input = editor.getString();
			if (input != null && input.length() > 0 && input.trim().length() > 0) {
				String converted = SmileEntry.replaceSmiles(input);
				String encoded = converted.replace('~', '-');
				try {
					contact.sendMessage(encoded);
					ChatMessage msg = new ChatMessage(encoded, true, false, true,
							System.currentTimeMillis(), true);
					addMessage(msg);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		} else if (cmd == editor.smilesCommand) {
			MainCanvas.overlayScreen = new GridPicker(editor);
		}
		Yapp.display.setCurrent(MainCanvas.instance);
	}

	public final void handleKey(int keyCode, int gameAction) {
		Displayable next = null;
		// These two configurable key codes are tested before the fixed keys and take precedence.
		if (keyCode == Settings.softLeftKey) {
			MainCanvas.rootMenu = createMenu();
			MenuView.popupOpen = true;
			return;
		}
		if (keyCode == Settings.softRightKey) {
			Account acct = contact.session;
			acct.setListener(null);
			return;
		}
		// 48-57 are the MIDP codes for keys '0' to '9'.
		switch (keyCode) {
			case 48:
			case 50:
				Account acct = contact.session;
				ListMenu list = acct.contactList;
				acct.moveSelection(true);
				acct.setListener(list.getCurrent().getChat());
				break;
			case 51:
				acct = contact.session;
				list = acct.contactList;
				if (list.moveToNextUnread(true)) {
					acct.setListener(list.getCurrent().getChat());
				}
				break;
			case 52:
				pageUp();
				break;
			case 53:
				if (currentMessage() != null) {
					next = createEditor(currentMessage().summary());
				}
				break;
			case 54:
				pageDown();
				break;
			case 56:
				acct = contact.session;
				list = acct.contactList;
				acct.moveSelection(false);
				acct.setListener(list.getCurrent().getChat());
				break;
			case 57:
				acct = contact.session;
				list = acct.contactList;
				if (list.moveToNextUnread(false)) {
					acct.setListener(list.getCurrent().getChat());
				}
				break;
			default:
				switch (gameAction) {
					case Canvas.UP:
						moveUpLine();
						break;
					case Canvas.LEFT:
						pageUp();
						break;
					case Canvas.RIGHT:
						pageDown();
						break;
					case Canvas.DOWN:
						moveDownLine();
						break;
					case Canvas.FIRE:
						next = createEditor(null);
						break;
				}
		}
		if (next != null) {
			next.setCommandListener(this);
		}
	}

	/**
	 * With the selection below the top, the first press only jumps to the top. Otherwise it moves
	 * up past roughly one body height of messages, stopping at index 0.
	 */
	private void pageUp() {
		if (selectedIndex <= topIndex) {
			if (selectedIndex <= 0) {
				return;
			}
			// The body loses the contact line drawn under the header.
			int remaining = bodyHeight - contact.session.iconHeight;
			do {
				selectedIndex--;
				remaining -= currentMessage().getHeight();
			} while (remaining >= 0 && selectedIndex > 0);
			adjustTop();
		} else {
			selectedIndex = topIndex;
		}
	}

	private void pageDown() {
		if (topMessage() == null) {
			return;
		}
		// A selection above the last fully visible message first jumps to that message.
		int targetIdx = lastVisibleIndex() - 1;
		if (selectedIndex < targetIdx) {
			selectedIndex = targetIdx;
			return;
		}
		if (selectedIndex >= messages.size()) {
			return;
		}
		int remaining = bodyHeight - contact.session.iconHeight;
		do {
			remaining -= currentMessage().getHeight();
			selectedIndex++;
		} while (remaining >= 0 && selectedIndex < messages.size());
		adjustTop();
	}

	/**
	 * Returns the first message below the top that no longer fits, or the last index if all fit.
	 * topIndex must be valid, as topMessage() is dereferenced.
	 */
	private int lastVisibleIndex() {
		int remaining = bodyHeight - contact.session.iconHeight
				- topMessage().getHeight();
		int idx = topIndex;
		while (remaining >= 0 && idx < messages.size() - 1) {
			idx++;
			ChatMessage m = messageAt(idx, false);
			remaining -= m.getHeight();
		}
		return idx;
	}

	/**
	 * Inside a tall message this scrolls back one step. At the message's start it selects the
	 * previous message, wrapping from the first to the last, and shows the bottom part of a tall
	 * one.
	 */
	private void moveUpLine() {
		if (scrollOffset > 0) {
			if (scrollOffset < visibleHeight) {
				scrollOffset = 0;
			} else {
				scrollOffset -= visibleHeight;
			}
		} else {
			if (selectedIndex <= 0) {
				selectedIndex = messages.size();
			}
			selectedIndex--;
			if (currentMessage() != null && currentMessage().getHeight() > visibleHeight) {
				scrollOffset = currentMessage().getHeight() - visibleHeight;
			}
			adjustTop();
		}
	}

	/**
	 * Moves one step inside a tall message, first bringing it to the top when it is below it,
	 * otherwise to the next message; past the last it wraps to index 0.
	 */
	private void moveDownLine() {
		if (selectedIndex >= 0 && scrollOffset + visibleHeight < ((ChatMessage) messages
				.elementAt(selectedIndex)).getHeight()) {
			if (topIndex < selectedIndex) {
				topIndex = selectedIndex;
			} else {
				scrollOffset += visibleHeight;
			}
		} else {
			scrollOffset = 0;
			if (selectedIndex < 0) {
				selectedIndex = messages.size() - 1;
			} else {
				selectedIndex++;
				if (selectedIndex >= messages.size()) {
					selectedIndex = 0;
				}
			}
		}
		adjustTop();
	}

	/**
	 * Keeps the selection visible. An empty list leaves both indexes at -1, which paint resets to
	 * 0.
	 */
	private void adjustTop() {
		if (selectedIndex >= messages.size()) {
			selectedIndex = messages.size() - 1;
			topIndex = selectedIndex;
			return;
		}
		if (selectedIndex <= topIndex) {
			topIndex = selectedIndex;
			return;
		}
		// Walks back from the selection, summing heights until the body overflows or the current
		// top is reached; top becomes the message after the overflow, or the selection when it
		// alone overflows. A body of 100 with heights 40, 40, 40 at indexes 4 to 6 overflows at 4,
		// so top becomes 5.
		int scanIdx = selectedIndex + 1;
		int remaining = bodyHeight - contact.session.iconHeight;
		do {
			scanIdx--;
			ChatMessage m = messageAt(scanIdx, false);
			remaining -= m.getHeight();
		} while (remaining >= 0 && scanIdx >= 0 && scanIdx != topIndex);
		System.out.println("curElement=" + selectedIndex + "newTopElement="
				+ scanIdx + "; shift=" + remaining);
		if (remaining < 0) {
			if (scanIdx >= selectedIndex) {
				topIndex = selectedIndex;
			} else {
				topIndex = scanIdx + 1;
			}
		}
	}

	public final void paint(Graphics g) {
		Account acct = contact.session;
		byte statusIndex;
		if (acct.type == 0) {
			statusIndex = Contact.mapStatus(contact.status);
		} else {
			statusIndex = contact.status;
		}
		if (topIndex < 0) {
			topIndex = 0;
			scrollOffset = 0;
		}
		g.setColor(MainCanvas.backgroundColor);
		g.fillRect(0, headerHeight, Settings.screenWidth, bodyHeight);
		g.drawImage(acct.statusImage(statusIndex), 2, headerHeight, 0);
		int nickWidth = FontHelper.textWidth(contact.nickname,
				FontHelper.currentFont());
		int textY = headerHeight + acct.iconHeight / 2
				- FontHelper.fontHeight(FontHelper.fontFor(true)) / 2;
		FontHelper.drawText(g, acct.iconWidth + 4, textY, contact.nickname);
		textY = headerHeight + acct.iconHeight / 2 - FontHelper.currentHeight() / 2;
		StringBuffer sb = new StringBuffer(26);
		sb.append(" (");
		// status must be a valid index into STATUS_NAMES.
		sb.append(Contact.STATUS_NAMES[contact.status]);
		sb.append(")");
		FontHelper.drawText(
				g,
				acct.iconWidth + 4 + nickWidth + 2,
				textY,
				sb.toString());
		// Drawing stops once a message would start below the footer, but the loop runs on so that
		// totalHeight covers every message for the scrollbar.
		int bodyBottom = Settings.screenHeight - footerHeight;
		int drawY = headerHeight + acct.iconHeight - scrollOffset;
		g.setClip(0, headerHeight + acct.iconHeight, Settings.screenWidth, bodyHeight);
		int scrollTop = 0;
		int totalHeight = 0;
		boolean started = false;
		int count = messages.size();
		for (int i = 0; i < count; i++) {
			if (i == topIndex) {
				started = true;
				scrollTop = scrollOffset;
			}
			// Every message the loop reaches is marked read and leaves unreadCount, whether drawn
			// or not.
			ChatMessage msg = messageAt(i, true);
			totalHeight += msg.getHeight();
			if (started) {
				if (drawY > bodyBottom) {
					started = false;
					continue;
				}
				drawY = msg.paint(g, (short) drawY, msg == currentMessage());
				if (!msg.read) {
					msg.read = true;
				}
			}
		}
		// The clip is reset to the full screen so the scrollbar is not cut by the body clip.
		g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
		MenuView.paintScrollbar(g, totalHeight, scrollTop);
	}

	/**
	 * Returns null when nothing is selected; callers that dereference the result need a selection.
	 */
	private ChatMessage currentMessage() {
		if (selectedIndex < 0 || selectedIndex >= messages.size()) {
			return null;
		}
		return (ChatMessage) messages.elementAt(selectedIndex);
	}

	private ChatMessage topMessage() {
		if (topIndex < 0 || topIndex >= messages.size()) {
			return null;
		}
		return (ChatMessage) messages.elementAt(topIndex);
	}

	private Displayable createEditor(String initialText) {
		TextInputField inputField = new TextInputField("", initialText,
				(short) 1024, 0);
		TextEditor editor = new TextEditor(inputField);
		editor.setCommandListener(this);
		return editor;
	}

	private MenuNode createMenu() {
		MenuNode menu = new MenuNode("Пажощ меню");
		menu.addChild(ListItem.writeItem);
		// Quote is offered only when a message is selected. Attach or detach depends on whether
		// the session already holds this contact.
		if (currentMessage() != null) {
			menu.addChild(ListItem.quoteItem);
		}
		if (contact.session.isPinned(contact)) {
			menu.addChild(ListItem.detachItem);
		} else {
			menu.addChild(ListItem.attachItem);
		}
		menu.addChild(ListItem.myStatusItem);
		menu.addChild(ListItem.clearMessagesItem);
		return menu;
	}
}
