package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatMessage {
	/* Fields */
	/**
	 * Сами строки текста сообщения
	 */
	private Vector lines;
	public boolean outgoing; // исходящее ли сообщение

	public boolean offline; // оффлайн ли сообщение
	public long time; // Время сообщения

	private String text;
	public boolean read;
	private short height = 0;
	private Vector items;

	/**
	 * Builds a header item and a body item, lays them out through a Page, and keeps the result in
	 * items and height. paint calls it only while items is null, so later changes to text, time or
	 * flags are not shown.
	 */
	private void buildItems() {
		// Форма в которой будет элементы данного сообщения
		Page f = new Page("");
		items = f.items;

		// Создаём Время и дату -сообщения
		int h, m, d, mo, y;
		MainCanvas.instance.calendar.setTime(new Date(time));
		h = MainCanvas.instance.calendar.get(Calendar.HOUR_OF_DAY);
		m = MainCanvas.instance.calendar.get(Calendar.MINUTE);
		TextItem ti = new TextItem();
		if (offline) {
			d = MainCanvas.instance.calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH counts from 0, hence the +1. Day and month are not zero-padded; hours
			// and minutes are.
			mo = MainCanvas.instance.calendar.get(Calendar.MONTH) + 1;
			y = MainCanvas.instance.calendar.get(Calendar.YEAR);

			ti.text = d + "." + mo + "." + y + " ";
			ti.text += h < 10 ? "0" + h : Integer.toString(h);
			ti.text += m < 10 ? (":0" + m) : (":" + m);

			ti.text += " (оффлайн сообщение) \n";

		}
		// пометка направления сообщения
		else {

			ti.text = outgoing ? "< " : "> ";

			// For h = 9 and m = 7 this gives "(09:07) " after the direction mark.
			ti.text += h < 10 ? "(0" + h : "(" + h;
			ti.text += m < 10 ? (":0" + m + ") ") : (":" + m + ") ");
		}
		ti.layout();
		/* Нижняя граница видимой области элемента */
		ti.bottom = MenuView.getViewHeight();
		items.addElement(ti);

		ti = new TextItem(text, (byte) 1);

		ti.bottom = MenuView.getViewHeight();
		items.addElement(ti);

		FormLayout.layout(f);
		items = f.items;
		// This replaces any height set by wrapLines. paint fills and frames the selection using
		// this value.
		height = (short) f.contentHeight;
	}

	/**
	 * Computed once when the class is loaded, so Settings.screenWidth must be set before the first
	 * ChatMessage is used.
	 */
	public static final short maxWidth = (short) (Settings.screenWidth - Images.scrollTrack.getWidth() - 5);

	/**
	 * Частный метод который разбивает текст на короткие по длине строки для
	 * последующего отображения
	 */
	private void wrapLines() {

		// Splits text into rows by summed character widths. The first row starts after the header
		// width + 5 and later rows start at 5. A row is closed once the running width reaches
		// maxWidth, and the character that overflowed begins the next row. If the header alone
		// reaches maxWidth, the first closed row is empty.
		int h, m, d, mo, y;

		Vector vec = new Vector();
		StringBuffer tempSb = new StringBuffer();
		height = 0;
		int startX = 0;
		short rowWidth;
		// Высота строки
		final int lineHeight = FontHelper.currentFont().getHeight();
		MainCanvas.instance.calendar.setTime(new Date(time));
		h = MainCanvas.instance.calendar.get(Calendar.HOUR_OF_DAY);
		m = MainCanvas.instance.calendar.get(Calendar.MINUTE);
		TextItem ti = new TextItem();
		if (offline) {
			d = MainCanvas.instance.calendar.get(Calendar.DAY_OF_MONTH);
			mo = MainCanvas.instance.calendar.get(Calendar.MONTH) + 1;
			y = MainCanvas.instance.calendar.get(Calendar.YEAR);

			ti.text = d + "." + mo + "." + y + " ";
			ti.text += h < 10 ? "0" + h : Integer.toString(h);
			ti.text += m < 10 ? (":0" + m) : (":" + m);

			ti.text += " (оффлайн сообщение) \n";

		}
		// пометка направления сообщения
		else {

			ti.text = outgoing ? "< " : "> ";

			ti.text += h < 10 ? "(0" + h : "(" + h;
			ti.text += m < 10 ? (":0" + m + ") ") : (":" + m + ") ");
		}

		ti.layout();
		vec.addElement(ti);
		startX = FontHelper.textWidth(ti.text, FontHelper.currentFont()) + 5;
		rowWidth = (short) startX;

		for (int i = 0; i < text.length(); i++) {
			final char currentCharacter = text.charAt(i);
			final short characterWidth = (short) FontHelper.charWidth(currentCharacter);
			rowWidth += characterWidth;

			if (rowWidth >= maxWidth) {
				ti = new TextItem(tempSb.toString());

				ti.layout();
				vec.addElement(ti);

				tempSb = new StringBuffer();
				rowWidth = 5;

				this.height += lineHeight;
			}
			tempSb.append(currentCharacter);
		}

		if (tempSb.length() > 0) {
			ti = new TextItem(tempSb.toString());

			ti.layout();
			vec.addElement(ti);
		}

		// Counts the last row; empty text still yields one row. this.height is the field, while
		// lineHeight in this method is the local font height.
		this.height += lineHeight;

		lines = vec;
	}

	/* Methods */
	/**
	 * Конструктор
	 * 
	 * @param msg     Сам текст сообщения
	 * @param isOutgoing исходящее ли сообщение
	 * @param offl    оффлайн ли сообщение
	 * @param isRead  прочитано ли сообщение
	 * @param time    время сообщения
	 */
	public ChatMessage(String msg, boolean isOutgoing, boolean offl, boolean isRead, long time) {
		this(msg, isOutgoing, offl, isRead, time, true);
	}

	/**
	 * @param msg     Сам текст сообщения
	 * @param isOutgoing исходящее ли сообщение
	 * @param offl    оффлайн ли сообщение
	 * @param isRead  прочитано ли сообщение
	 * @param time    время сообщения
	 */
	public ChatMessage(String msg, boolean isOutgoing, boolean offl, boolean isRead, long time, boolean shouldWrap) {
		super();
		outgoing = isOutgoing;
		offline = offl;
		read = isRead;
		this.time = time;
		text = msg;
	}

	public final int compareTo(ChatMessage o) {
		return this.time < o.time ? -1 : (this.time > o.time ? 1 : 0);
	}

	/**
	 * Wraps on first call. Whichever of wrapLines or buildItems ran last decides the returned
	 * height.
	 */
	public final short getHeight() {

		if (lines == null) {
			wrapLines();
		}

		return height;
	}

	/**
	 * Отображает сообщение и, если оно выбрано, его выделение
	 * 
	 * @param g        графический контекст
	 * @param y        вертикальная позиция сообщения
	 * @param selected выбрано ли сообщение
	 * @return позиция под сообщением
	 */
	public final short paint(Graphics g, final short y, boolean selected) {

		int y2 = y;

		if (items == null) {
			buildItems();
		}

		if (selected) { // если сообщение выбрано то заливаем её фоновым цветом
			g.setColor(((0xe0 << 16) | (0xe0 << 8) | 0xe0));
			g.fillRect(5, y, maxWidth, height);
		}

		// Items paint relative to the message origin. The offset must be undone below, because
		// Graphics translations add up.
		g.translate(3, y);
		for (int i = 0; i < items.size(); i++) { // проходимся по всем элементам Формы
			Widget it = (Widget) items.elementAt(i);
			// color is passed as the text colour to drawTextFont: opaque blue for outgoing, red
			// for incoming.
			it.color = outgoing ? 0xFF0000FF : 0xFFFF0000;
			it.paint(g);
		}
		g.translate(-3, -y);

		y2 += height;

		if (selected) { // рисуем прямоугольник если сообщение выбрано
			g.setColor(((0x80 << 16) | (0x80 << 8) | 0x80));
			g.drawRect(4, y, maxWidth, height);
		}

		return (short) y2;
	}

	/**
	 * Genere un résumé du message
	 * 
	 * @return le résumé
	 */
	public final String summary() {
		// Reads lines, so wrapLines (via getHeight) must have run first. Index 0 is the header
		// and is skipped.
		StringBuffer ret = new StringBuffer(64); // largement de quoi couvrir le
		// résumé

		ret.append("> ");

		for (int i = 1; i < lines.size(); i++) {
			final Widget currentLine = (Widget) lines.elementAt(i);
			if (null == currentLine.text)
				continue;

			// on ajoute la ligne ou partie de la ligne si on dépasse le
			// nombre de caractères du résumé
			if (ret.length() + currentLine.text.length() > 50) {
				// With 40 chars already held and a 20-char row, 40 + 20 > 50, so 50 - 40 - 3 = 7
				// chars are kept and "..." brings the total to 50.
				ret.append(currentLine.text.substring(0, Math.max(0, 50 - ret.length() - 3)));
				ret.append("...");
				break;
			}
			else
				ret.append(currentLine.text);
		}

		ret.append("  //  \n");

		return ret.toString();
	}
}
