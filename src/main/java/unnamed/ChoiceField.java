/*
 * A selectable form field that draws a background image with an arrow, then shows its current text
 * or, while that text is empty, its label. paint and paintSelected both go through drawItem, which
 * picks the focused or normal pair of images. The constructor sizes the text area from the screen
 * width and image sizes, and centres the text vertically.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceField extends Widget {
    /**
     * Static, so one colour is shared by every ChoiceField and passed as the text colour to
     * FontHelper.drawTextClipped.
     */
    public static int labelColor = 0;
    public String label = "";
    public String[] options = null;
    private int textInsetX = 0;
    private int textInsetY = 0;

    public ChoiceField(String name, String value) {
        this.label = name;
        this.text = value;
        this.selectable = true;
        // Leaves room for a 2 px margin on each side, the scroll indicator and two arrow widths.
        this.width = Settings.screenWidth - 4 - Images.scrollIndicator.getWidth() - Images.fieldArrow.getWidth() * 2;
        this.textInsetX = 3;
        // Centres one line of the current font in the background, e.g. a 20 px background with a
        // 14 px font gives a 3 px inset.
        this.textInsetY = (Images.fieldBackground.getHeight() - FontHelper.fontHeight(FontHelper.currentFont())) / 2;
    }

    public final void paint(Graphics g) {
        drawItem(g, false);
    }

    public final void paintSelected(Graphics g) {
        drawItem(g, true);
    }

    public final void handleKey(int px, int py) {
    }

    private void drawItem(Graphics g, boolean selected) {
        String display = this.label;
        // Any non-empty text replaces the label, so the label only shows while text is null or "".
        if (this.text != null && this.text.length() > 0)
            display = this.text;
        if (selected) {
            g.drawImage(Images.fieldFocused, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            // The arrow sits two arrow widths in from the background image's right edge (not from
            // this.width), centred vertically.
            g.drawImage(Images.fieldArrowFocused, this.x + Images.fieldBackground.getWidth() - Images.fieldArrowFocused.getWidth() * 2, this.y + Images.fieldBackground.getHeight() / 2 - Images.fieldArrowFocused.getHeight() / 2, 0);
        } else {
            g.drawImage(Images.fieldBackground, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(Images.fieldArrow, this.x + Images.fieldBackground.getWidth() - Images.fieldArrow.getWidth() * 2, this.y + Images.fieldBackground.getHeight() / 2 - Images.fieldArrow.getHeight() / 2, 0);
        }
        // Clipping to this.width keeps the text clear of the arrow area subtracted in the
        // constructor.
        FontHelper.drawTextClipped(g, this.x + this.textInsetX, this.y + this.textInsetY, this.width, display, false, labelColor);
    }
}
