package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A horizontal number reel whose values cycle through 1..maxValue.
 */
public final class SpinnerItem extends Element {
  private short maxValue = 0;
  public short value = 0;
  private short selected2 = 0;
  public String label = "";
  public short minValue = 0;

  private void drawReel(Graphics graphics, boolean bl) {
    int n3;
    int n4;
    int n5 = AppConfig.screenWidth / 2 - Resources.transparentImage.getWidth() / 2;
    int n6 = graphics.getClipX();
    int n7 = graphics.getClipY();
    int n8 = graphics.getClipWidth();
    int n9 = graphics.getClipHeight();
    graphics.setColor(200, 200, 200);
    graphics.fillRect(n5, this.y, Resources.transparentImage.getWidth(), Resources.transparentImage.getHeight());
    // The clip limits drawing to the reel box, so only the nearest of the 100 neighbours each way
    // show. The caller's clip is restored at the end.
    graphics.setClip(n5, this.y, Resources.transparentImage.getWidth(), Resources.transparentImage.getHeight());
    int n10 = Resources.transparentImage.getHeight();
    // Cells are square, with the reel image's height as their side, and the current value is
    // centred on the screen.
    int n = AppConfig.screenWidth / 2 - n10 / 2;
    int n2 = this.y + Fonts.getFontHeight() / 4;
    this.drawDigit(graphics, this.value, n, this.y, n2, n10);
    n4 = this.value;
    n3 = this.value;
    // draw the neighbouring values to the left and right, wrapping around the range
    for (int i = 0; i < 100; ++i) {
      --n4;
      ++n3;
      if (n4 < 1) {
        n4 = this.maxValue;
      }
      if (n3 > this.maxValue) {
        n3 = 1;
      }
      // For example, with a cell of 20 px, i = 0 puts the neighbours 20 px to either side.
      int offset = (i + 1) * n10;
      this.drawDigit(graphics, n4, n - offset, this.y, n2, n10);
      this.drawDigit(graphics, n3, n + offset, this.y, n2, n10);
    }
    // Anchor 20 is TOP|LEFT. The overlay is drawn over the digits.
    graphics.drawImage(Resources.transparentImage, n5, this.y, 20);
    if (bl) {
      graphics.setColor(0);
      graphics.drawRect(n5, this.y, Resources.transparentImage.getWidth() - 1, Resources.transparentImage.getHeight() - 1);
    }
    graphics.setClip(n6, n7, n8, n9);
  }

  public final void paint(Graphics graphics) {
    this.drawReel(graphics, false);
  }

  public final void paintSelected(Graphics graphics) {
    this.drawReel(graphics, true);
  }

  private void drawDigit(Graphics graphics, int n, int n2, int n3, int n4, int n5) {
    // The value equal to selected2 gets a red cell background.
    if (n == this.selected2) {
      graphics.setColor(255, 0, 0);
      graphics.fillRect(n2, n3, n5, n5);
    }
    String string = Integer.toString(n);
    Fonts.drawColoredText(graphics, n2 + (n5 - Fonts.measureWidth(string, Fonts.getCurrentFont())) / 2, n4, string, 0);
  }

  public final void handleKey(int keyCode, int gameAction) {
    // The LEFT game action or key 4 steps down, and RIGHT or key 6 steps up. Both wrap between 1
    // and maxValue.
    if (gameAction == 2 || keyCode == 52) {
      --this.value;
      if (this.value < 1) {
        this.value = this.maxValue;
      }
    } else if (gameAction == 5 || keyCode == 54) {
      ++this.value;
      if (this.value > this.maxValue) {
        this.value = 1;
      }
    }
  }

  public SpinnerItem(short s, short s2, short s3, short s4, String string) {
    this.minValue = s;
    this.maxValue = s2;
    this.value = s3;
    this.selected2 = s4;
    this.label = string;
    // A new spinner starts selectable and taking the side keys.
    super.selectable = true;
    super.handlesSideKeys = true;
  }
}
