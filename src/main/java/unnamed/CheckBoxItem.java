/*
 * Draws a selectable square check box with its label to the right. paint and paintSelected share
 * one routine that differs only in the colours it picks. FormLayout sets the height, and the
 * routine copies it into the width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Square box with its label to the right. checked overrides the fill but not the border.
 */
public final class CheckBoxItem extends Widget {
    public static int normalBackground = 0xFFFFFF;
    public static int highlightBackground = 0xECF7FF;
    public static int normalBorder = 0xD7D7D7;
    public static int highlightBorder = 0xC90000;
    public static int checkedBackground = 0xEBA3A3;
    public boolean checked = false;

    public CheckBoxItem(String text, boolean checked) {
        this.selectable = true;
        super.text = text;
        this.checked = checked;
        this.x = 2;
    }

    public final void paint(Graphics g) {
        this.paintButton(g, false);
    }

    public final void paintSelected(Graphics g) {
        this.paintButton(g, true);
    }

    /**
     * Ignores left and right keys; FIRE is handled by MenuView, which toggles checked.
     */
    public final void handleKey(int keyCode, int gameAction) {
    }

    private void paintButton(Graphics g, boolean selected) {
        // Width is copied from height on every paint, so the box stays square and follows whatever
        // height layout last assigned.
        this.width = height;
        g.setColor(checked ? checkedBackground : !selected ? CheckBoxItem.normalBackground : CheckBoxItem.highlightBackground);
        g.fillRect(this.x, this.y, this.width, this.height);
        // Only the border reacts to selection; a checked box keeps checkedBackground as its fill
        // whether or not it is selected.
        g.setColor(!selected ? CheckBoxItem.normalBorder : CheckBoxItem.highlightBorder);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        // The label starts one space past the box and is centred on the box height using the
        // current font's height. Its clip width is the screen width minus the box width.
        FontHelper.drawTextClipped(g, this.x + this.width + FontHelper.spaceWidth, this.y + (this.height - FontHelper.fontHeight(FontHelper.currentFont())) / 2, Settings.screenWidth - this.width, this.text, false, 0);
    }
}
