/*
 * Abstract base for screen items: it holds position, size, text, icon, data, font and colour, and
 * leaves normal painting, selected painting and key handling to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Element {

    public abstract void paint(Graphics gx);

    public abstract void paintSelected(Graphics gx);

    public abstract void handleKey(int keyCode, int gameAction);

    public byte[] data = null;
    public Image icon = null;

    public byte type = 0;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    /**
     * Set to whatever font is current when the element is built.
     */
    public Font font = FontHelper.currentFont();
    public int color = 0;
    public boolean handlesSideKeys = false;
    public String text = null;

    public boolean selectable = false;
}
