package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Input field drawn over the prebuilt Images.fieldBackground or Images.fieldFocused. Build it only
 * after Images.loadImages, because init reads those images.
 */
public final class TextInputField extends Widget {
	public String label;
	private int offsetX;
	private int offsetY;
	public int flags;
	public short maxLength;
	public static int textColor;
	public TextInputField (String label, String text, short maxLength, int flags) {
		this.label = "";
		this.offsetX = 0;
		this.offsetY = 0;
		this.flags = 0;
		this.maxLength = 512;
		// init runs before the fields below are set, so label, text, maxLength and flags replace its
		// defaults.
		init();
		this.label = label;
		super.text = text;
		// A maxLength of zero or less falls back to 512.
		this.maxLength = (maxLength > 0) ? maxLength : 512;
		this.flags = flags;
	}
	
	public TextInputField (String label, String text, int flags) {
		this.label = "";
		this.offsetX = 0;
		this.offsetY = 0;
		this.flags = 0;
		this.maxLength = 512;
		init();
		this.label = label;
		super.text = text;
		this.flags = flags;
	}
	
	private void init () {
		super.selectable = true;
		super.width = Images.fieldBackground.getWidth();
		this.offsetX = 2;
		// Centers the current font vertically in the field. For example, a 20 px background with a
		// 14 px font gives offsetY 3.
		this.offsetY = (Images.fieldBackground.getHeight() - 
				FontHelper.fontHeight(FontHelper.currentFont())) / 2;
	}
	
	public final void paint (Graphics g) {
		paintField(g, false);
	}
	
	public final void paintSelected (Graphics g) {
		paintField(g, true);
	}
	
	public final void handleKey (int x, int y) {
	}
	
	private void paintField (Graphics g, boolean bFocused) {
		String text = this.label;
		// A non-empty super.text is drawn in place of label. label is shown only when super.text
		// is null or empty.
		if (super.text != null && super.text.length() > 0) {
			text = super.text;
			// A password field shows one '*' per character
			if (this.flags == TextField.PASSWORD) {
				text = "";
				for (int count = 0; count < super.text.length(); ++count) {
					text = new StringBuffer().append(text).append("*").toString();
				}
			}
		}
		if (bFocused) {
			g.drawImage(Images.fieldFocused, super.x, super.y, Graphics.TOP | Graphics.LEFT);
		}
		else {
			g.drawImage(Images.fieldBackground, super.x, super.y, Graphics.TOP | Graphics.LEFT);
		}
		if (text != null) {
			// The text is clipped 2 px short of the field width, leaving the same margin as
			// offsetX.
			FontHelper.drawTextClipped(g, super.x + this.offsetX, 
					super.y + this.offsetY, super.width - 2, text, false, TextInputField.textColor);
		}
	}
	
	static {
		// Default only. Images.loadImages overwrites it from the color scheme.
		TextInputField.textColor = 3947580;
	}
}
