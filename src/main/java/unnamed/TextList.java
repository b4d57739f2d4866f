/*
 * Draws a block of already laid-out text rows, each at its own position, clipped to a vertical
 * band given by top and bottom. Other code fills texts, rowYs and rowXs and sets top and bottom.
 * paint only reads these vectors and skips rows outside the band. updateMetrics sizes the element
 * from the single text field in the current font, separately from the rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Element that draws several rich-text rows. texts, rowYs and rowXs are parallel
 * vectors with one entry per row.
 */
public class TextList
    extends Element
{

    /**
     * top and bottom are in the same coordinates as the row y values. Both start at 0, so until
     * they are set, paint draws only rows within one font height of 0.
     */
    public int top;
    public int bottom;
    public Vector texts;
    public Vector rowYs;
    public Vector rowXs;
    public byte continuation;
    public int rowGap;

    public TextList()
    {
        top = 0;
        bottom = 0;
        continuation = 0;
        rowGap = 0;
        texts = new Vector();
        rowYs = new Vector();
        rowXs = new Vector();
    }

    public TextList(String text)
    {
        top = 0;
        bottom = 0;
        continuation = 0;
        rowGap = 0;
        texts = new Vector();
        rowYs = new Vector();
        rowXs = new Vector();
        this.text = text;
    }

    public TextList(byte style, int textColor, String text, byte type, byte continuation)
    {
        top = 0;
        bottom = 0;
        this.continuation = 0;
        rowGap = 0;
        texts = new Vector();
        rowYs = new Vector();
        rowXs = new Vector();
        // Maps style bits onto MIDP font constants. Bit 0x40 selects the proportional face (64);
        // otherwise bit 0x20 gives the monospace face (32) or the system face (0). The low three
        // bits become the bold, italic and underlined style. For example, style 0x21 gives face 32
        // with style 1.
        int face = (style & 0x40) == 0 ? style & 0x20 : 64;
        try
        {
            // If creation fails, the exception is printed and super.font keeps whatever value it
            // already had.
            super.font = Font.getFont(face, style & 7, Fonts.getCurrentFont().getSize());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // In this element, color carries the text colour.
        color = textColor;
        // Only this constructor converts the text to smiley codes; the other constructors store
        // the text unchanged.
        this.text = Smiley.toSmileCodes(text);
        this.type = type;
        this.continuation = continuation;
    }

    public TextList(String text, byte continuation)
    {
        top = 0;
        bottom = 0;
        this.continuation = 0;
        rowGap = 0;
        texts = new Vector();
        rowYs = new Vector();
        rowXs = new Vector();
        this.text = text;
        this.continuation = continuation;
    }

    public void paint(Graphics g)
    {
        // The icon is drawn while its bottom edge is still below top (y > top − icon height). It
        // is not checked against bottom.
        if(icon != null && y > top - icon.getHeight())
            g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
        int fontHeight = Fonts.getFontHeight();
        for(int i = 0; i < texts.size(); i++)
        {
            // rowYs and rowXs are read at the same index as texts, so each must hold an Integer
            // for every text row, or the cast or elementAt fails.
            int rowY = ((Integer)rowYs.elementAt(i)).intValue();
            // A row is drawn only when its y lies between top − fontHeight and bottom
            // + fontHeight. Rows that are null are skipped.
            if(rowY >= top - fontHeight && rowY < bottom + fontHeight && texts.elementAt(i) != null)
                Fonts.drawRichText(g, ((Integer)rowXs.elementAt(i)).intValue(), rowY, texts.elementAt(i).toString(), super.font, color);
        }

    }

    public void paintSelected(Graphics g)
    {
    }

    public final void handleKey(int keyCode, int gameAction)
    {
    }

    public final void updateMetrics()
    {
        height = Fonts.getCurrentFont().getHeight();
        width = Fonts.measureWidth(text, Fonts.getCurrentFont());
    }
}
