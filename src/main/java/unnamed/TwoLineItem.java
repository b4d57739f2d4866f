/*
 * Draws a selectable list entry as a framed two-line cell: a title in the upper half and a
 * subtitle in the lower half that scrolls sideways while the item is selected. Both paint paths go
 * through drawItem. It swaps the frame image and colour and carries the scroll position in
 * scrollOffset from one frame to the next.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TwoLineItem extends Element
{

    /**
     * These colours are static, so changing one affects every item. drawItem copies one of them
     * into color on each paint.
     */
    public static int normalColor = 0x3c3c3c;
    public static int selectedColor = 0;
    private int scrollOffset;
    private String title;
    private String subtitle;

    public TwoLineItem(byte type, String title, String subtitle)
    {
        scrollOffset = 0;
        this.title = "";
        this.subtitle = "";
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        super.selectable = true;
        // Width is taken from the frame image, so Resources.frameLarge must be loaded before any
        // item is constructed.
        width = Resources.frameLarge.getWidth();
    }

    public final void paint(Graphics g)
    {
        drawItem(g, false);
    }

    public final void paintSelected(Graphics g)
    {
        drawItem(g, true);
    }

    public final void handleKey(int keyCode, int gameAction)
    {
    }

    private void drawItem(Graphics g, boolean selected)
    {
        color = normalColor;
        if(selected)
        {
            color = selectedColor;
            // The offset advances by one per selected paint only when animation is on. It returns
            // to 0 whenever the item is painted unselected.
            scrollOffset += AppConfig.animationEnabled ? 1 : 0;
        } else
        {
            scrollOffset = 0;
        }
        if(selected)
            g.drawImage(Resources.frameLargeSelected, x, y, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(Resources.frameLarge, x, y, Graphics.TOP | Graphics.LEFT);
        int iconW = 0;
        int iconY = 0;
        // An icon is drawn only if it is shorter than the frame. It is centred using the element's
        // height, not the frame height.
        if(icon != null && icon.getHeight() < Resources.frameLarge.getHeight())
        {
            iconW = icon.getWidth();
            iconY = (height - icon.getHeight()) / 2;
            g.drawImage(icon, x + 4, y + iconY, Graphics.TOP | Graphics.LEFT);
        }
        int textPaddingX = iconW + 4;
        int cellPadding = 2;
        int textX = textPaddingX + cellPadding;
        int frameHeight = Resources.frameLarge.getHeight();
        // Centres one title line in the top half of the frame. For example, a 40-pixel frame with
        // a 14-pixel font gives (20 − 14) / 2 + 1 = 4.
        int textY = (frameHeight / 2 - Fonts.fontHeight(Fonts.getFont(true))) / 2 + 1;
        if(title != null)
            Fonts.drawClippedText(g, x + textX, y + textY, width - textX - Fonts.spaceWidth - 1, title, true, color);
        frameHeight = Resources.frameLarge.getHeight();
        // Centres the subtitle in the bottom half. The same 40-pixel frame with a 14-pixel line
        // gives 20 + (20 − 14) / 2 = 23.
        textY = frameHeight / 2 + (frameHeight / 2 - Fonts.getFontHeight()) / 2;
        if(subtitle != null)
            scrollOffset = Fonts.drawScrolledText(g, x + textX, y + textY, width - textX - Fonts.spaceWidth, subtitle, false, color, scrollOffset, 2);
    }

}
