package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends Element {

    public static int iconSize = 52;

    public static int highlightColor = 0x000000;

    public int index = 0;

    public Image icon2 = null;

    public IconItem(int i) {
        index = i;

        // Marked dirty so menu navigation can select it.
        dirty = true;
    }

    public final void paint(Graphics g) {
        g.drawImage(icon2, x, y, 0);
    }

    /**
     * The highlight band spans the full screen width and is four pixels taller than the icon.
     */
    public final void paintScrolled(Graphics g) {
        g.setColor(highlightColor);
        g.fillRect(0, 0, AppConfig.screenWidth, icon2.getHeight()+4);
        g.drawImage(icon2, x, y, 0);
    }

    public final void setPosition(int keyCode, int repeatCount) {
    }
}
