package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBox extends Widget {
	public int align;
	public Image image;
	public byte[] imageData;
	public ImageBox (byte align) {
		this.align = 0;
		this.image = null;
		super.selectable = true;
		this.align = align;
	}
	
	public ImageBox (byte[] data, int align) {
		this.align = 0;
		this.image = null;
		super.selectable = true;
		this.imageData = data;
		this.align = align;
	}
	
	// Scales the image to the given size pixel by pixel; 0 means the available screen area
	public static Image scaleImage (Image image, int width, int height) {
		int imgWidth = image.getWidth();
		int imgHeight = image.getHeight();
		Image scaled = null;
		width = ((width == 0) ? Settings.screenWidth : width);
		// A height of 0 becomes screenHeight minus the header and footer bar heights, so
		// Images.loadImages must have run first.
		height = ((height == 0) ? (Settings.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight()) : height);
		scaled = Image.createImage(width, height);
		final Graphics g = scaled.getGraphics();
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				g.setClip(x, y, 1, 1);
				// The 1x1 clip shows one source pixel at (x, y). With a 10 px image and a 20 px
				// target, x = 5 shifts the image to 3, so source pixel 2 lands at 5.
				g.drawImage(image, x - x * imgWidth / width, y - y * imgHeight / height, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Image.createImage(Image) returns an immutable copy of the mutable buffer.
		return Image.createImage(scaled);
	}
	
	public final void paint (Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, super.x, super.y, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public final void paintSelected (Graphics g) {
		if (this.image != null) {
			g.drawImage(this.image, super.x, super.y, Graphics.TOP | Graphics.LEFT);
			// The width follows the image so the selection border below fits it.
			super.width = this.image.getWidth();
		}
		g.setColor(13831690);
		// The border sits one pixel outside the widget on every side.
		g.drawRect(super.x - 1, super.y - 1, super.width + 1, super.height + 1);
	}
	
	public final void handleKey (int keyCode, int gameAction) {
	}
}
