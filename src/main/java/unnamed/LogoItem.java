/*
 * A widget that only draws the shared stripes image at its position. Its selected painting and key
 * handling do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoItem extends Widget {

    public final void paint(Graphics g) {
        g.drawImage(Images.stripes, x, y, 0);
    }

    public final void paintSelected(Graphics g) {
    }

    public final void handleKey(int keyCode, int gameAction) {
    }

}
