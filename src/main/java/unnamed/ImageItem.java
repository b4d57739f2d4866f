/*
 * Item that shows an optional image. paint draws it at the item's position, paintSelected also
 * draws a one-pixel frame around it, and scaleImage builds a resized copy by nearest-neighbour
 * sampling; key input is not handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Element {
    public int align = 0;
    public Image image = null;
    public byte[] imageData;

    public ImageItem(byte align) {
        super.selectable = true;
        this.align = align;
    }

    public ImageItem(byte[] data, int mode) {
        super.selectable = true;
        this.imageData = data;
        this.align = 1;
    }

    // Scales the image to the given size; a zero size means the screen area between the top and bottom bars.
    public static Image scaleImage(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int targetWidth = width == 0 ? AppConfig.screenWidth : width;
        int targetHeight = height == 0 ? AppConfig.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight() : height;
        Image result = Image.createImage(targetWidth, targetHeight);
        Graphics graphics = result.getGraphics();

        // Each target pixel is drawn through a 1x1 clip, with the source shifted so that target
        // (col,row) shows source (col*sourceWidth/targetWidth, row*sourceHeight/targetHeight). For
        // example, with source width 32, target width 16 and col 5, the source is placed at x -5,
        // so source pixel 10 lands on column 5.
        for (int row = 0; row < targetHeight; ++row) {
            for (int col = 0; col < targetWidth; ++col) {
                graphics.setClip(col, row, 1, 1);
                graphics.drawImage(source, col - col * sourceWidth / targetWidth, row - row * sourceHeight / targetHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Returns an immutable copy of the mutable drawing buffer.
        return Image.createImage(result);
    }

    public final void paint(Graphics graphics) {
        if (this.image != null) {
            graphics.drawImage(this.image, super.x, super.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void paintSelected(Graphics graphics) {
        if (this.image != null) {
            graphics.drawImage(this.image, super.x, super.y, Graphics.TOP | Graphics.LEFT);
            // The frame width follows the image. Without an image, the existing width and height
            // are used and the frame is still drawn.
            super.width = this.image.getWidth();
        }

        graphics.setColor(13831690);
        graphics.drawRect(super.x - 1, super.y - 1, super.width + 1, super.height + 1);
    }

    public final void handleKey(int keyCode, int gameAction) {
    }
}
