package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Текстовый элемент формы. После изменения текста нужно вызвать
 * {@link #layout()}.
 */
public class TextItem extends Widget {
// Field
	public int top = 0;
	public int bottom = 0;
	public byte continuation = 0;
	public Vector pieces = new Vector();
	public Vector xs = new Vector();
	public Vector ys = new Vector();
	/**
	 * смещение иконки по вертикали
	 */
	public int yOffset = 0;

// Constructor

	/**
	 * Constructeur par défaut
	 */
	public TextItem() {
		super();
	}

	/**
	 * Constructeur
	 */
	public TextItem(byte style, int textColor, String text, byte type, byte continuation) {
		super();

		// The face: bit 6 gives FACE_PROPORTIONAL, otherwise bit 5 (FACE_MONOSPACE or
		// FACE_SYSTEM). Bits 0–2 are the bold, italic and underline style flags.
		int face = (style & (0x01 << 6)) != 0 ? Font.FACE_PROPORTIONAL : (style & (0x01 << 5));

		try {
			super.font = Font.getFont(face, (style & 0x07), FontHelper.currentFont().getSize());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		super.color = textColor;
		super.text = SmileEntry.replaceSmiles(text);
		super.type = type;
		this.continuation = continuation;
	}

	/**
	 * Constructeur
	 * 
	 * @param text
	 */
	public TextItem(String text) {
		super();
		super.text = text;
	}

	/**
	 * Constructeur
	 * 
	 * @param text
	 * @param continuation
	 */
	public TextItem(String text, byte continuation) {
		super();
		super.text = text;
		this.continuation = continuation;
	}

	public void paint(Graphics g) {

		if (icon != null && (y + yOffset) > (top - icon.getHeight()))
			g.drawImage(icon, x, y + yOffset, Graphics.TOP | Graphics.LEFT);
		final int fontHeight = FontHelper.currentHeight();

		for (int i = 0; i < pieces.size(); i++) {
			final int y = ((Integer) ys.elementAt(i)).intValue();
			// One font height of slack on each side lets partly visible rows be drawn.
			if (y < (top - fontHeight) || y >= bottom + fontHeight)
				continue;

			if (null == pieces.elementAt(i))
				continue;

			FontHelper.drawTextFont(g, ((Integer) xs.elementAt(i)).intValue(), y, pieces.elementAt(i).toString(),
					super.font, color);
		}

	}

	/**
	 * Ignores the key.
	 */
	public final void handleKey(int keyCode, int gameAction) {
	}

	public void paintSelected(Graphics g) {

	}

	/**
	 * Fais une mise en page de l'item
	 */
	public final void layout() {
		// Measures with the current font, not this item's font, and always as a single row.
		height = FontHelper.currentFont().getHeight();
		width = FontHelper.textWidth(super.text, FontHelper.currentFont());
	}
}
