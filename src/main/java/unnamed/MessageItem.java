/*
 * Holds one chat message (text, direction, delivery flags and time) and lays it out for drawing.
 * layoutLines wraps the text character by character under a time header and caches the lines and
 * their height. paint builds its own cached layout through ListItem and ItemLayout and draws it in
 * the direction's colour. getPreview reads the lines that layoutLines made, so layoutLines must
 * run before it. Both layout paths set the time on the main screen's shared calendar.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageItem {

	/**
	 * Chooses the arrow prefix and the colour: blue for outgoing, red for incoming.
	 */
	public boolean outgoing;
	public boolean sent;
	/**
	 * Offline messages get a full date stamp in place of the arrow and the bracketed time.
	 */
	private boolean offline;
	/**
	 * Pixel height; layoutLines sets it, and paint replaces it with its own value.
	 */
	private short height = 0;
	private String text;
	private long timestamp;
	private Vector lines;
	private Vector lineItems;
	/**
	 * Computed once when the class loads, from the screen width minus the scroll track width minus 5.
	 */
	private static short maxWidth = (short) (AppConfig.screenWidth - Resources.scrollTrack.getWidth() - 5);

	public MessageItem(String text, boolean outgoing, boolean offline, boolean sent, long timeStamp) {
		this(text, outgoing, offline, sent, timeStamp, true);
	}

	public MessageItem(String text, boolean outgoing, boolean offline, boolean sent, long timeStamp, boolean allowHistogram) {
		this.outgoing = outgoing;
		this.offline = offline;
		this.sent = sent;
		this.timestamp = timeStamp;
		this.text = text;
	}

	/**
	 * Orders messages by timestamp, earliest first.
	 */
	public final int compareTimestamp(MessageItem other) {
		return this.timestamp < other.timestamp ? -1 : (this.timestamp > other.timestamp ? 1 : 0);
	}

	/**
	 * Wraps the text and caches the result. The height is one line for each break plus one, so a
	 * text split twice is 3 * lineHeight.
	 */
	public final short layoutLines() {
		if (this.lines == null) {
			Vector list = new Vector();
			StringBuffer line = new StringBuffer();
			this.height = 0;
			short x;
			short lineHeight = (short) Fonts.getCurrentFont().getHeight();

			ru.calravo.mobile.MainScreen.instance.calendar.setTime(new Date(this.timestamp));
			int hour = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.HOUR_OF_DAY);
			int min = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.MINUTE);

			TextList textList = new TextList();
			if (this.offline) {
				int day = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.DATE);
				int month = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.MONTH) + 1;
				int year = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.YEAR);
				textList.text = day + "." + month + "." + year + " ";
				textList.text = textList.text + (hour < 10 ? ("0" + hour) : Integer.toString(hour)) + (min < 10 ? (":0" + min) : (":" + min));
				textList.text = textList.text + " (оффлайн сообщение) \n";
			} else {
				textList.text = this.outgoing ? "< " : "> ";
				// For example, an incoming message at 9:05 gets "> (09:05) ".
				textList.text = textList.text + (hour < 10 ? ("(0" + hour) : ("(" + hour)) + (min < 10 ? (":0" + min + ") ") : (":" + min + ") "));
			}
			textList.updateMetrics();
			list.addElement(textList);
			// The first text row starts after the header's width, so it holds fewer characters.
			x = (short) (5 + Fonts.measureWidth(textList.text, Fonts.getCurrentFont()));
			for (int i = 0; i < this.text.length(); i++) {
				char ch = this.text.charAt(i);
				x += Fonts.charWidth(ch);
				// When a character brings x to maxWidth, the line so far is flushed and that
				// character starts the next line at x = 5.
				if (x >= maxWidth) {
					textList = new TextList(line.toString());
					textList.updateMetrics();
					list.addElement(textList);
					line = new StringBuffer();
					x = 5;
					this.height += lineHeight;
				}
				line.append(ch);
			}
			if (line.length() > 0) {
				textList = new TextList(line.toString());
				textList.updateMetrics();
				list.addElement(textList);
			}
			this.height += lineHeight;
			this.lines = list;
		}
		return this.height;
	}

	/**
	 * Draws the message at y, shaded and framed when it has focus, and returns the y just below
	 * it.
	 */
	public final short paint(Graphics g, short y, boolean cursorFocused) {
		short startY = y;
		if (this.lineItems == null) {
			ListItem formItem;
			this.lineItems = (formItem = new ListItem("")).entries;
			ru.calravo.mobile.MainScreen.instance.calendar.setTime(new Date(this.timestamp));
			int hour = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.HOUR_OF_DAY);
			int min = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.MINUTE);

			TextList textList = new TextList();
			if (this.offline) {
				int day = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.DATE);
				int month = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.MONTH) + 1;
				int year = ru.calravo.mobile.MainScreen.instance.calendar.get(Calendar.YEAR);
				textList.text = day + "." + month + "." + year + " ";
				textList.text = textList.text + (hour < 10 ? ("0" + hour) : Integer.toString(hour)) + (min < 10 ? (":0" + min) : (":" + min));
				textList.text = textList.text + " (оффлайн сообщение) \n";
			} else {
				textList.text = this.outgoing ? "< " : "> ";
				textList.text = textList.text + (hour < 10 ? ("(0" + hour) : ("(" + hour)) + (min < 10 ? (":0" + min + ") ") : (":" + min + ") "));
			}
			textList.updateMetrics();
			textList.bottom = MenuController.getVisibleHeight();
			this.lineItems.addElement(textList);

			textList = new TextList(this.text, (byte) 1);
			textList.bottom = MenuController.getVisibleHeight();
			this.lineItems.addElement(textList);
			ItemLayout.layoutItems(formItem);
			this.lineItems = formItem.entries;
			// From here on the height comes from ItemLayout, not from layoutLines.
			this.height = (short) formItem.scrollPosition;
		}
		if (cursorFocused) {
			g.setColor(0xe0e0e0);
			g.fillRect(5, y, maxWidth, this.height);
		}
		g.translate(3, y);

		for (int i = 0; i < this.lineItems.size(); i++) {
			Element item;
			(item = (Element) this.lineItems.elementAt(i)).color = this.outgoing ? 0xff0000ff : 0xffff0000;
			item.paint(g);
		}
		// Undoes the offset above, so items drawn later keep their origin.
		g.translate(-3, -y);
		y = (short) (startY + this.height);
		if (cursorFocused) {
			g.setColor(0x808080);
			g.drawRect(4, startY, maxWidth, this.height);
		}
		return y;
	}

	/**
	 * Skips the header line and caps the preview at 50 characters. With 40 characters in the
	 * buffer and a 20-character line, it takes 7 characters, and "..." brings the total to 50.
	 */
	public final String getPreview() {
		StringBuffer restrictedBuffer;
		(restrictedBuffer = new StringBuffer(64)).append("> ");

		for (int i = 1; i < this.lines.size(); i++) {
			Element entry = (Element) this.lines.elementAt(i);
			String lineText;
			if ((lineText = entry.text) != null) {
				if (restrictedBuffer.length() + lineText.length() > 50) {
					restrictedBuffer.append(lineText.substring(0, Math.max(0, 50 - restrictedBuffer.length() - 3)));
					restrictedBuffer.append("...");
					break;
				}
				restrictedBuffer.append(lineText);
			}
		}
		return restrictedBuffer.append("  //  \n").toString();
	}
}
