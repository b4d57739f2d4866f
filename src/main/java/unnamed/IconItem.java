/*
 * A menu widget that draws its image at its position and can be selected. When selected, it first
 * fills a full-width band in backgroundColor behind the image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends Widget {

    public static int backgroundColorIndex = 52;

    public static int backgroundColor = 0x000000;

    public int index = 0;

    public Image image = null;

    public IconItem(int index) {
        this.index = index;

        // Menu navigation can select it.
        selectable = true;
    }

    public final void paint(Graphics g) {
        g.drawImage(image, x, y, 0);
    }

    public final void paintSelected(Graphics g) {
        g.setColor(backgroundColor);
        // The band is 4 pixels taller than the image, so image must be set before this is painted.
        // A null image throws a NullPointerException here.
        g.fillRect(0, 0, Settings.screenWidth, image.getHeight()+4);
        g.drawImage(image, x, y, 0);
    }

    public final void handleKey(int keyCode, int gameAction) {
    }
}
