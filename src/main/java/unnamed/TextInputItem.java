/*
 * Selectable input box drawn as a box image with text clipped inside it. It shows the hint when no
 * text is set and otherwise the text, masked in password mode. Focused drawing uses the framed box
 * image; keys are not handled here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class TextInputItem extends Element {
    public static int textColor = 3947580;
    public String hint = "";
    private int padX = 0;
    private int padY = 0;
    public int inputMode = 0;
    public short maxChars = 512;

    public TextInputItem(String hint, String text, short maxChars, int inputMode) {
        this.init();
        this.hint = hint;
        this.text = text;
        // Zero or negative limits fall back to 512 characters.
        this.maxChars = maxChars > 0 ? maxChars : 512;
        this.inputMode = inputMode;
    }

    public TextInputItem(String hint, String text, int inputMode) {
        this.init();
        this.hint = hint;
        this.text = text;
        this.inputMode = inputMode;
    }

    private void init() {
        super.selectable = true;
        this.width = Resources.filledBox.getWidth();
        this.padX = 2;
        // Centers the current font vertically in the box: box height 20 and font height 14 give
        // padY 3.
        this.padY = (Resources.filledBox.getHeight() - Fonts.fontHeight(Fonts.getCurrentFont())) / 2;
    }

    public final void paint(Graphics graphics) {
        this.drawItem(graphics, false);
    }

    public final void paintSelected(Graphics graphics) {
        this.drawItem(graphics, true);
    }

    public final void handleKey(int keyCode, int gameAction) {
    }

    private void drawItem(Graphics graphics, boolean focused) {
        String shown = this.hint;
        if (super.text != null && super.text.length() > 0) {
            shown = super.text;
            // Draws one asterisk per character, so "abc" appears as "***".
            if (this.inputMode == TextField.PASSWORD) {
                shown = "";

                for (int i = 0; i < super.text.length(); ++i) {
                    shown = shown + "*";
                }
            }
        }

        if (focused) {
            graphics.drawImage(Resources.filledBoxFramed, super.x, super.y, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(Resources.filledBox, super.x, super.y, Graphics.TOP | Graphics.LEFT);
        }

        if (shown != null) {
            // Text is clipped to the item width minus 2.
            Fonts.drawClippedText(graphics, super.x + this.padX, super.y + this.padY, super.width - 2, shown, false, textColor);
        }

    }
}
