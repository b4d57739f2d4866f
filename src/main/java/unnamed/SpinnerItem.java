/*
 * A one-row number reel that paints the current value in a centred cell, with wrapped neighbour
 * values on each side and a translucent overlay on top. paint and paintSelected share drawReel,
 * and selection only adds a black border. handleKey steps value by one with the left or 4 key and
 * the right or 6 key, wrapping between 1 and maxValue. The value equal to marked is drawn on red
 * wherever it appears.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SpinnerItem extends Element {
  private short maxValue = 0;
  public short value = 0;
  private short marked = 0;
  public String label = "";
  public short minValue = 0;

  /**
   * The clip is saved first and restored at the end, so painting outside the reel box is not
   * limited by the temporary clip set below.
   */
  private void drawReel(Graphics graphics, boolean selected) {
    int right;
    int left;
    int boxX = AppConfig.screenWidth / 2 - Resources.transparentImage.getWidth() / 2;
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.setColor(200, 200, 200);
    graphics.fillRect(boxX, this.y, Resources.transparentImage.getWidth(), Resources.transparentImage.getHeight());
    graphics.setClip(boxX, this.y, Resources.transparentImage.getWidth(), Resources.transparentImage.getHeight());
    // Cells are square, with a side equal to the overlay height.
    int cell = Resources.transparentImage.getHeight();
    int centerX = AppConfig.screenWidth / 2 - cell / 2;
    int textY = this.y + Fonts.getFontHeight() / 4;
    this.drawDigit(graphics, this.value, centerX, this.y, textY, cell);
    left = this.value;
    right = this.value;
    // draw the neighbouring values to the left and right, wrapping around the range
    for (int i = 0; i < 100; ++i) {
      --left;
      ++right;
      // Neighbours wrap within 1..maxValue: with maxValue 12 and value 2, the left side shows 1,
      // 12, 11 and the right side shows 3, 4, and so on. Cells outside the box are cut off by the
      // clip.
      if (left < 1) {
        left = this.maxValue;
      }
      if (right > this.maxValue) {
        right = 1;
      }
      // The i-th neighbour sits (i+1) cells from the centre: with a 20 px cell, that is 20, 40, 60
      // px.
      int offset = (i + 1) * cell;
      this.drawDigit(graphics, left, centerX - offset, this.y, textY, cell);
      this.drawDigit(graphics, right, centerX + offset, this.y, textY, cell);
    }
    // The overlay is drawn over the digits.
    graphics.drawImage(Resources.transparentImage, boxX, this.y, Graphics.TOP | Graphics.LEFT);
    if (selected) {
      graphics.setColor(0);
      // Width and height minus one keep the one-pixel border inside the box.
      graphics.drawRect(boxX, this.y, Resources.transparentImage.getWidth() - 1, Resources.transparentImage.getHeight() - 1);
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final void paint(Graphics graphics) {
    this.drawReel(graphics, false);
  }

  public final void paintSelected(Graphics graphics) {
    this.drawReel(graphics, true);
  }

  private void drawDigit(Graphics graphics, int number, int x, int y, int textY, int cell) {
    // The value equal to marked gets a red cell background.
    if (number == this.marked) {
      graphics.setColor(255, 0, 0);
      graphics.fillRect(x, y, cell, cell);
    }
    String text = Integer.toString(number);
    Fonts.drawColoredText(graphics, x + (cell - Fonts.measureWidth(text, Fonts.getCurrentFont())) / 2, textY, text, 0);
  }

  public final void handleKey(int keyCode, int gameAction) {
    if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
      --this.value;
      // Example: value 1 with LEFT becomes maxValue, and maxValue with RIGHT becomes 1.
      if (this.value < 1) {
        this.value = this.maxValue;
      }
    } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
      ++this.value;
      if (this.value > this.maxValue) {
        this.value = 1;
      }
    }
  }

  public SpinnerItem(short minValue, short maxValue, short value, short marked, String label) {
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.value = value;
    this.marked = marked;
    this.label = label;
    // A new spinner starts selectable and taking the side keys.
    super.selectable = true;
    super.handlesSideKeys = true;
  }
}
