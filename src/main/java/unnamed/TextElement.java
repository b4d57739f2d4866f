/*
 * Button-like element that draws a frame image, an optional icon and one line of text. Normal
 * painting resets the scroll counter and truncates long text with an ellipsis. Selected painting
 * advances the counter each frame while animation is enabled, scrolls the text, and stores the
 * counter that drawScrolledText returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextElement extends Element{
    /**
     * Static, so these colours apply to every instance.
     */
    public static int textColor = 3947580;
    public static int selectedColor = 0;
    private int scrollOffset = 0;
    private int textX;
    private int textY;
    private int iconOffset;

    public TextElement(byte type, String text) {
        layout();
        this.type = type;
        this.text = text;
    }

    public TextElement(String text, byte[] data) {
        layout();
        this.text = text;
        this.data = data;
    }

    /**
     * Runs in the constructors before icon is assigned, so iconWidth is 0 there and textX becomes
     * 6. textY centres the font in the frame, e.g. a 30-pixel frame and a 14-pixel font give 8.
     */
    private void layout() {
        this.selectable = true;
        this.width = Resources.buttonFrame.getWidth();
        int iconWidth = 0;
        if(this.icon != null) {
            iconWidth = this.icon.getWidth();
        }

        this.iconOffset = 4;
        this.textX = this.iconOffset + iconWidth + 2;
        this.textY = (Resources.buttonFrame.getHeight() - Fonts.getFontHeight()) / 2;
    }

    public final void paint(Graphics g) {
        this.scrollOffset = 0;
        g.drawImage(Resources.buttonFrame, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        // The icon is drawn only when shorter than the frame.
        if(this.icon != null && this.icon.getHeight() < Resources.buttonFrame.getHeight()) {
            g.drawImage(this.icon, this.x + this.iconOffset, this.y + this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }

        Fonts.drawClippedText(g, this.x + this.textX, this.y + this.textY, this.width - Fonts.spaceWidth - 1, this.text, false, textColor);

    }

    public final void paintSelected(Graphics g) {
        this.scrollOffset += AppConfig.animationEnabled ? 1 : 0;
        g.drawImage(Resources.buttonFrameSelected, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        if(this.icon != null && this.icon.getHeight() < Resources.buttonFrame.getHeight()) {
            g.drawImage(this.icon, this.x + this.iconOffset, this.y + this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }


        // The scroll width leaves textX on both sides, so a 120-pixel frame gives 108. Delay 2
        // holds the text still for the first frames after selection.
        this.scrollOffset = Fonts.drawScrolledText(g, this.x + this.textX, this.y + this.textY, this.width - (this.textX << 1), this.text, false, selectedColor, this.scrollOffset, 2);

    }

    public final void handleKey(int keyCode, int gameAction) {}
}
