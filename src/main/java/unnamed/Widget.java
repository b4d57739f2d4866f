package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {

	public Image icon = null;
	public byte type = 0;
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	/**
	 * Taken from the font selected when the widget is built.
	 */
	public Font font = FontHelper.currentFont();
	public int color = 0;
	public boolean handlesSideKeys = false;
	public String text = null;
	public byte[] data = null;
	public boolean selectable = false;

	/**
	 * Keeps face and style but adopts the size of the currently selected font; call after
	 * fontIndex changes.
	 */
	public final void refreshFont() {
		int style = font.getStyle();
		font = Font.getFont(font.getFace(), style, FontHelper.currentFont()
				.getSize());
	}

	public abstract void paint(Graphics canvas);

	public abstract void paintSelected(Graphics canvas);

	public abstract void handleKey(int keyCode, int gameAction);
}
