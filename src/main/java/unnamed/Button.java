package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Button extends Widget {

	public static int normalColor = 3947580;
	public static int selectedColor = 0;
	private int scrollOffset = 0;
	private int textX;
	private int textY;
	private int iconPadding;

	public Button(byte type, String label) {
		layout();
		this.type = type;
		super.text = label;
	}

	public Button(String label, byte[] iconData) {
		layout();
		super.text = label;
		super.data = iconData;
	}

	/**
	 * Runs before icon is assigned, so icon is null here and textX comes out as 4 + 0 + 2 = 6.
	 */
	private void layout() {
		selectable = true;
		width = Images.buttonFrame.getWidth();
		int iconW = 0;
		if (icon != null) {
			iconW = icon.getWidth();
		}
		iconPadding = 4;
		textX = iconPadding + iconW + 2;
		// Centres one line of the current font in the frame, e.g. frame height 20 and font height
		// 14 give 3.
		textY = (Images.buttonFrame.getHeight() - FontHelper.currentHeight()) / 2;
	}

	public final void paint(Graphics canvas) {
		scrollOffset = 0;

		canvas.drawImage(Images.buttonFrame, x, y, Graphics.LEFT
				| Graphics.TOP);
		if (icon != null && icon.getHeight() < Images.buttonFrame.getHeight()) {
			canvas.drawImage(icon, x + iconPadding, y + height / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		FontHelper.drawTextClipped(canvas, x + textX, y + textY, width
				- FontHelper.spaceWidth - 1, text, false, normalColor);
	}

	public final void paintSelected(Graphics canvas) {
		// Counts frames while selected, and paint() resets it. It only grows when animation is on,
		// and with delay 2 scrolling starts on the third selected frame.
		scrollOffset += Settings.animated ? 1 : 0;

		canvas.drawImage(Images.buttonFrameSelected, x, y, Graphics.LEFT
				| Graphics.TOP);
		if (icon != null && icon.getHeight() < Images.buttonFrame.getHeight()) {
			canvas.drawImage(icon, x + iconPadding, y + height / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		scrollOffset = FontHelper.drawTextScrolled(canvas, x + textX, y
				+ textY, width - textX * 2, text, false, selectedColor,
				scrollOffset, 2);
	}

	public final void handleKey(int keyCode, int gameAction) {
	}
}
