/*
 * Paints a selectable text item over a background fill that covers the text width of each wrapped
 * piece, switching to selected colours when highlighted. The second constructor builds a link that
 * carries a byte packet in data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LinkItem extends TextItem {

    public int selectedTextColor = 0;
    public static int selectedBackground = 1601970;

    public LinkItem(byte style, int textColor, int selectedTextColor, String text, byte type, byte continuation) {
        super(style, textColor, text, type, continuation);
        this.selectedTextColor = selectedTextColor;
        super.selectable = true;
    }

    public LinkItem(String text, byte packet[]) {
        // A packet link is built with style 68, type 0 and continuation 0, and it uses
        // selectedBackground as its text colour.
        super((byte) 68, LinkItem.selectedBackground, text, (byte) 0, (byte) 0);
        super.data = packet;
        super.selectable = true;
    }


    public final void paint(Graphics g) {
        this.paintText(g, false);
    }


    public final void paintSelected(Graphics g) { // нажатая ссылка
        this.paintText(g, true);
    }

    /**
     * Only the text width of each piece is filled, not the full row. Unselected text uses the
     * item colour.
     */
    private void paintText(Graphics g, boolean selected) {
        int lineY;

        // The icon is drawn at y plus yOffset.
        if (icon != null)g.drawImage(icon, super.x, super.y + this.yOffset, Graphics.TOP | Graphics.LEFT);
        if (pieces != null)
            for (int i = 0; i < pieces.size(); i++)
                if ((lineY = ((Integer) super.ys.elementAt(i)).intValue()) >= top && lineY < super.bottom) {
                    g.setColor(selected ? selectedBackground : MenuView.currentPage.backgroundColor);
                    g.fillRect(((Integer) xs.elementAt(i)).intValue(), lineY,
                            FontHelper.textWidth(pieces.elementAt(i).toString(), super.font), super.font.getHeight());
                    // Unselected pieces use the fill of the current page's background colour.
                    FontHelper.drawTextFont(g, ((Integer) xs.elementAt(i)).intValue(), lineY, pieces.elementAt(i).toString(), super.font, selected ? selectedTextColor : color);
                }
    }
}
