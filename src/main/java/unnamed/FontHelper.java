package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontHelper {

	public static final String SIZE_SMALL = Localization.translate("small");
	public static final String SIZE_MIDDLE = Localization.translate("middle");
	public static final String SIZE_LARGE = Localization.translate("large");

	public static short fontIndex = 0;
	public static Font[] fonts;
	public static int spaceWidth = 0;

	public static void initFonts() {
		// Nine fonts in three sizes of three styles: slots 0-2 small, 3-5 medium, 6-8 large, each
		// ordered plain, bold, underlined.
		fonts = new Font[9];

		fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
		fonts[3] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		fonts[4] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fonts[5] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
		fonts[6] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		fonts[7] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		fonts[8] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);

		// Computed once from the font selected at init; changing fontIndex later leaves it
		// unchanged.
		spaceWidth = charWidth(' ', fonts[fontIndex]);
	}

	/**
	 * A '\0' followed by a code with a loaded image counts as that image's width and consumes the
	 * code char, so "ab", '\0' and a code whose image is 12 wide measure width(a)+width(b)+12. A
	 * '\0' without a usable smile adds nothing.
	 */
	public static int textWidth(String str, Font font) {
		int width = 0;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\0') {
				SmileEntry entry;
				if (i + 1 < str.length()
						&& (entry = findSmile(str.charAt(i + 1))) != null
						&& entry.image != null) {
					width += entry.image.getWidth();
					i++;
				}
			} else {
				width += font.charWidth(ch);
			}
		}
		return width;
	}

	/**
	 * The result is never below the font height; a taller smile image raises it to the image
	 * height.
	 */
	public static int textHeight(String str, Font font) {
		int height = font.getHeight();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\0' && i + 1 < str.length()) {
				SmileEntry entry = findSmile(str.charAt(i + 1));
				if (entry != null && entry.image != null
						&& entry.image.getHeight() > height) {
					height = entry.image.getHeight();
				}
			}
		}
		return height;
	}

	/**
	 * A char is never negative, so only the upper bound needs checking; null when the table is
	 * absent or the code is past its end.
	 */
	private static SmileEntry findSmile(char code) {
		if (Images.smiles != null && code < Images.smiles.length) {
			return Images.smiles[code];
		}
		return null;
	}

	// Text segments are separated by '\0' followed by a smile code
	private static void drawRichText(Graphics canvas, String str, int x, int y,
			Font font) {
		int shift = 0;
		int pos = 0;
		if (str != null) {
			while (pos < str.length()) {
				SmileEntry entry = null;
				int end = str.indexOf('\0', pos);
				if (end == -1) {
					end = str.length();
				} else if (end + 1 < str.length()) {
					entry = findSmile(str.charAt(end + 1));
				}
				String segment = str.substring(pos, end);
				canvas.drawString(segment, x + shift, y, 0);
				if (entry != null && entry.image != null) {
					// The segment width is added first so the image starts right after the text.
					shift += textWidth(segment, font);
					canvas.drawImage(entry.image, x + shift, y, 0);
					shift += entry.image.getWidth();
				}
				// Skips the segment plus the '\0' and its code char; with no '\0' left this passes
				// the end and stops the loop.
				pos += segment.length() + 2;
			}
		}
	}

	private static int charWidth(char ch, Font font) {
		return font.charWidth(ch);
	}

	public static int charWidth(char ch) {
		return fonts[fontIndex].charWidth(ch);
	}

	public static int fontHeight(Font font) {
		return font.getHeight();
	}

	public static int currentHeight() {
		return fonts[fontIndex].getHeight();
	}

	public static void drawText(Graphics canvas, int x, int y, String str) {
		canvas.setColor(0);
		canvas.setFont(currentFont());
		canvas.drawString(str, x, y, 0);
	}

	public static void drawTextColor(Graphics canvas, int x, int y, String str,
			int color) {
		canvas.setColor(color);
		canvas.setFont(currentFont());
		canvas.drawString(str, x, y, 0);
	}

	public static void drawTextFont(Graphics canvas, int x, int y, String str,
			Font font, int color) {
		canvas.setColor(color);
		canvas.setFont(font);
		drawRichText(canvas, str, x, y, font);
	}

	public static void drawTextStyled(Graphics canvas, int x, int y, String str,
			boolean bold, int color) {
		canvas.setColor(color);
		canvas.setFont(fontFor(bold));
		canvas.drawString(str, x, y, 0);
	}

	public static Font currentFont() {
		return fonts[fontIndex];
	}

	public static Font fontFor(boolean bold) {
		// Assumes fontIndex points at a plain slot (0, 3 or 6) so that the bold font is the next
		// slot.
		return fonts[bold ? fontIndex + 1 : fontIndex];
	}

	public static void drawTextClipped(Graphics canvas, int x, int y,
			int maxWidth, String str, boolean bold, int color) {
		// The caller's clip is saved and put back before the ellipsis is drawn, because the
		// ellipsis lies outside the text clip.
		int clipX = canvas.getClipX();
		int clipY = canvas.getClipY();
		int clipWidth = canvas.getClipWidth();
		int clipHeight = canvas.getClipHeight();

		// Check if text fits
		int textW = FontHelper.textWidth(str, FontHelper.fontFor(bold));
		if (textW > maxWidth) {
			String ellipsis = "...";
			int ellipW = FontHelper.textWidth(ellipsis, FontHelper
					.fontFor(bold));
			// Clip the text, leaving room for the ellipsis
			canvas.setClip(x, y, maxWidth - ellipW, FontHelper
					.fontHeight(FontHelper.fontFor(bold)));
			FontHelper.drawTextStyled(canvas, x, y, str, bold, color);
			// Draw "..."
			canvas.setClip(clipX, clipY, clipWidth, clipHeight);
			FontHelper.drawTextStyled(canvas, x + maxWidth - ellipW, y, ellipsis,
					bold, color);
		} else {
			FontHelper.drawTextStyled(canvas, x, y, str, bold, color);
		}
	}

	// Scrolls a too long text back and forth once ticks exceed the delay;
	// returns the updated tick counter
	public static int drawTextScrolled(Graphics canvas, int x, int y,
			int maxWidth, String str, boolean bold, int color, int ticks,
			int delay) {
		int clipX = canvas.getClipX();
		int clipY = canvas.getClipY();
		int clipWidth = canvas.getClipWidth();
		int clipHeight = canvas.getClipHeight();

		// Check if text fits
		int textW = FontHelper.textWidth(str, FontHelper.fontFor(bold));
		if (textW > maxWidth) {
			canvas.setClip(x, y, maxWidth, FontHelper.fontHeight(FontHelper
					.fontFor(bold)));
			// Always positive here, so cycle below is never zero.
			int overflow = textW - maxWidth;
			int offset = 0;
			if (ticks > delay) {
				// Requests another frame so the scroll keeps moving without input.
				MainCanvas.requestRedraw();
				int cycle = overflow * 2;
				// Triangle wave over the overflow: with overflow 20, ticks past the delay of 1, 20
				// and 30 give offsets 1, 20 and 10, so the text slides left and back.
				offset = Math.abs((ticks - delay + overflow) % cycle - overflow);
				// Compares raw ticks, not ticks past the delay, so the counter restarts and the
				// delay pause repeats.
				if (ticks > cycle) {
					ticks = 0;
				}
			}
			FontHelper.drawTextStyled(canvas, x - offset, y, str, bold, color);
			canvas.setClip(clipX, clipY, clipWidth, clipHeight);
		} else {
			FontHelper.drawTextStyled(canvas, x, y, str, bold, color);
		}
		return ticks;
	}
}
