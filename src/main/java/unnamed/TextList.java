package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Element that draws several rich-text rows. texts, rowPositions and rowColors are parallel
 * vectors with one entry per row.
 */
public class TextList
    extends Element
{

    public int viewHeight;
    public int scrollOffset;
    public Vector texts;
    public Vector rowPositions;
    public Vector rowColors;
    public byte mode;
    public int rowGap;

    public TextList()
    {
        viewHeight = 0;
        scrollOffset = 0;
        mode = 0;
        rowGap = 0;
        texts = new Vector();
        rowPositions = new Vector();
        rowColors = new Vector();
    }

    public TextList(String t)
    {
        viewHeight = 0;
        scrollOffset = 0;
        mode = 0;
        rowGap = 0;
        texts = new Vector();
        rowPositions = new Vector();
        rowColors = new Vector();
        text = t;
    }

    /**
     * style bit 0x40 selects face 64; otherwise bit 0x20 gives the face, and the low three bits
     * give the font style. For example, 0x41 gives face 64 with style 1.
     */
    public TextList(byte style, int textColor, String data, byte group, byte select)
    {
        viewHeight = 0;
        scrollOffset = 0;
        mode = 0;
        rowGap = 0;
        texts = new Vector();
        rowPositions = new Vector();
        rowColors = new Vector();
        int face = (style & 0x40) == 0 ? style & 0x20 : 64;
        try
        {
            // If the font cannot be created, the font inherited from Element is kept.
            super.font = Font.getFont(face, style & 7, Fonts.getCurrentFont().getSize());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // In this element, color carries the text colour.
        color = textColor;
        text = Smiley.toSmileCodes(data);
        type = group;
        mode = select;
    }

    public TextList(String t, byte mode)
    {
        viewHeight = 0;
        scrollOffset = 0;
        this.mode = 0;
        rowGap = 0;
        texts = new Vector();
        rowPositions = new Vector();
        rowColors = new Vector();
        text = t;
        this.mode = mode;
    }

    public void paint(Graphics g)
    {
        if(icon != null && y > viewHeight - icon.getHeight())
            g.drawImage(icon, x, y, 20);
        int fontHeight = Fonts.getFontHeight();
        for(int i = 0; i < texts.size(); i++)
        {
            int rowY = ((Integer)rowPositions.elementAt(i)).intValue();
            // A row is drawn only when its y lies between viewHeight − fontHeight and scrollOffset
            // + fontHeight. Rows that are null are skipped.
            if(rowY >= viewHeight - fontHeight && rowY < scrollOffset + fontHeight && texts.elementAt(i) != null)
                Fonts.drawRichText(g, ((Integer)rowColors.elementAt(i)).intValue(), rowY, texts.elementAt(i).toString(), super.font, color);
        }

    }

    public void paintSelected(Graphics g)
    {
    }

    public final void handleKey(int keyCode, int gameAction)
    {
    }

    /**
     * Measured with the current global font, not with this element's own font.
     */
    public final void updateMetrics()
    {
        height = Fonts.getCurrentFont().getHeight();
        width = Fonts.measureWidth(text, Fonts.getCurrentFont());
    }
}
