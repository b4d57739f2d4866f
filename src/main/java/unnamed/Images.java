/*
 * Draws the shared interface images at run time from color-scheme colors, the screen size and the
 * current font height, and keeps them in static fields that other widgets draw from. It also
 * copies scheme colors into static color fields of other classes. The static initializer loads
 * only the splash image. Everything else is built by loadImages, which init calls, so it must run
 * before any code reads headerBar, footerBar, fieldBackground or the other images.
 * ImageBox.scaleImage, TextInputField.init and ItemList.paintList all depend on that. fillGradient
 * is the shared helper behind every gradient.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Images {
	public static SmileEntry[] smiles;
	public static Image buttonFrame;
	public static Image buttonFrameSelected;
	public static Image frameTall;
	public static Image frameTallSelected;
	public static Image fieldBackground;
	public static Image fieldFocused;
	public static Image scrollTrack;
	public static Image scrollIndicator;
	public static Image headerBar;
	public static Image footerBar;
	public static Image splash;
	public static Image logoLarge;
	public static Image logoConnectedLarge;
	public static Image menuArrow;
	public static Image menuArrowSelected;
	public static Image fieldArrow;
	public static Image fieldArrowFocused;
	public static Image protocolBar;
	public static Image stripes;
	
	static {
		headerBar = null;
		footerBar = null;
		splash = null;
		logoLarge = null;
		logoConnectedLarge = null;
		// If /splash.png is missing or cannot be read, the caught IOException leaves splash null
		// and class initialization still completes.
		try {
			Images.splash = Image.createImage("/splash.png");
		}
		catch (IOException ex) {}
	}
	
	// Draws "steps" lines (mode 0: vertical, mode 1: horizontal) blending fromColor into toColor
	private static void fillGradient (final Graphics g, final int x, final int y, final int width, final int height, final int mode, final int steps, final int fromColor, final int toColor) {
		// The unsigned shift keeps the top byte positive, so an alpha of 0xFF gives 255 rather
		// than -1.
		final int fromAlpha = fromColor >>> 24;
		final int fromRed = fromColor >>> 16 & 0xFF;
		final int fromGreen = fromColor >>> 8 & 0xFF;
		final int fromBlue = fromColor & 0xFF;
		final int toAlpha = toColor >>> 24;
		final int toRed = toColor >>> 16 & 0xFF;
		final int toGreen = toColor >>> 8 & 0xFF;
		final int toBlue = toColor & 0xFF;
		// The channels step in 8.8 fixed point, and a steps value of zero would divide by zero.
		// For example, red going from 0 to 255 over 4 steps steps by (255 << 8) / 4 = 16320. Its
		// lines get 0, 63, 127 and 191, because the last line is step steps-1, so toColor itself
		// is never drawn.
		final int stepAlpha = (toAlpha - fromAlpha << 8) / steps;
		final int stepRed = (toRed - fromRed << 8) / steps;
		final int stepGreen = (toGreen - fromGreen << 8) / steps;
		final int stepBlue = (toBlue - fromBlue << 8) / steps;
		int currentAlpha = fromAlpha << 8;
		int currentRed = fromRed << 8;
		int currentGreen = fromGreen << 8;
		int currentBlue = fromBlue << 8;
		for (int position = 0; position < steps; ++position) {
			// Each shift and mask moves bits 8..15 of a fixed-point channel into that channel's
			// byte of a packed 0xAARRGGBB value, which drops the fraction.
			g.setColor(currentAlpha << 16 & 0xFF000000 | currentRed << 8 & 0xFF0000 | (currentGreen & 0xFF00) | currentBlue >>> 8);
			// Mode 0 uses height and mode 1 uses width. Any other mode still runs the loop but
			// draws nothing.
			switch (mode) {
				case 0:
				{
					// drawLine includes both ends, so each line covers height + 1 pixels. Anything
					// past the target image is clipped.
					g.drawLine(x + position, y, x + position, y + height);
					break;
				}
				case 1:
				{
					g.drawLine(x, y + position, x + width, y + position);
					break;
				}
			}
			currentAlpha += stepAlpha;
			currentRed += stepRed;
			currentGreen += stepGreen;
			currentBlue += stepBlue;
		}
	}
	
	public static void init () throws Exception {
		loadImages();
	}
	
	public static void loadImages () throws Exception {
		// The bar is 1.25 times the font height, but never under 10 px. A 14 px font gives 14 + 3
		// = 17.
		int protocolBarHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		if (protocolBarHeight < 10) {
			protocolBarHeight = 10;
		}
		Images.protocolBar = Image.createImage(Settings.screenWidth, protocolBarHeight);
		Graphics g = Images.protocolBar.getGraphics();
		// Passing the bar height as steps gives one gradient row per pixel row.
		fillGradient(g, 0, 0, Settings.screenWidth, protocolBarHeight, 1, protocolBarHeight, ColorSchemes.getColor(63), ColorSchemes.getColor(64));
		g.setColor(ColorSchemes.getColor(65));
		g.drawLine(0, 0, Settings.screenWidth, 0);
		g.setColor(ColorSchemes.getColor(66));
		g.drawLine(0, protocolBarHeight - 1, Settings.screenWidth, protocolBarHeight - 1);
		// The middle third of the bar is filled as a box. Its x offset and width are both
		// screenWidth / 3, kept in Settings.tabWidth.
		Settings.tabWidth = Settings.screenWidth / 3;
		g.setColor(ColorSchemes.getColor(67));
		g.fillRect(Settings.tabWidth, 0, Settings.tabWidth, protocolBarHeight);
		g.setColor(ColorSchemes.getColor(68));
		g.drawRect(Settings.tabWidth, 0, Settings.tabWidth, protocolBarHeight);
		// arrowX starts 2 px right of the middle box, where the first triangle points right.
		int arrowX = Settings.tabWidth * 2 + 2;
		int arrowSize = protocolBarHeight / 2;
		int quarterHeight = arrowSize / 2;
		// The offset and height are rounded to even values. A 20 px bar gives arrowSize = 10 and arrowTop = 4,
		// so the triangle spans y 4..14.
		final int arrowTop = quarterHeight - quarterHeight % 2;
		arrowSize += arrowSize % 2;
		g.setColor(ColorSchemes.getColor(71));
		// The first triangle has its flat side at arrowX + 1 and points right. Its tip is half of
		// arrowSize further on, at the vertical middle.
		g.fillTriangle(arrowX + 1, arrowTop, arrowX + 1, arrowSize + arrowTop, arrowX + arrowSize / 2 + 1, arrowSize / 2 + arrowTop);
		// This moves arrowX to tabWidth - 2, just left of the middle box, where the second
		// triangle points left. On a 240 px screen tabWidth is 80, so arrowX goes from 162 to 78.
		arrowX -= Settings.tabWidth + 4;
		g.setColor(ColorSchemes.getColor(71));
		g.fillTriangle(arrowX, arrowTop, arrowX, arrowSize + arrowTop, arrowX - arrowSize / 2, arrowSize / 2 + arrowTop);
		Images.stripes = Image.createImage(Settings.screenWidth, 2);
		g = Images.stripes.getGraphics();
		// The strip is 2 px tall and has a line in every third column: 0, 3, 6 and so on.
		for (int column = 0; column < Settings.screenWidth; ++column) {
			g.setColor(ColorSchemes.getColor(7));
			if (column % 3 == 0) {
				g.drawLine(column, 0, column, Images.stripes.getHeight());
			}
		}
		// The header is at least 20 px high. The image adds 5 rows: one separator line and a 4-row
		// shade.
		int headerHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		if (headerHeight < 20) {
			headerHeight = 20;
		}
		Images.headerBar = Image.createImage(Settings.screenWidth, headerHeight + 5);
		g = Images.headerBar.getGraphics();
		// The gradient covers the top headerHeight rows, the line is drawn at headerHeight, and the
		// 4-row shade fills headerHeight+1 to headerHeight+4.
		fillGradient(g, 0, 0, Settings.screenWidth, headerHeight + 5, 1, headerHeight, ColorSchemes.getColor(5), ColorSchemes.getColor(6));
		g.setColor(ColorSchemes.getColor(2));
		g.drawLine(0, headerHeight, Settings.screenWidth, headerHeight);
		// This gets a fresh Graphics for the same image, so it draws onto headerBar just as g
		// does.
		fillGradient(Images.headerBar.getGraphics(), 0, headerHeight + 1, Settings.screenWidth, 4, 1, 4, ColorSchemes.getColor(8), ColorSchemes.getColor(9));
		int footerHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		if (footerHeight < 20) {
			footerHeight = 20;
		}
		Images.footerBar = Image.createImage(Settings.screenWidth, footerHeight + 5);
		g = Images.footerBar.getGraphics();
		// The footer reverses the header's layout. The shade fills rows 0..3, the line is at row
		// 4, and the gradient starts at row 5, so the bar's gradient sits below the shade.
		fillGradient(g, 0, 5, Settings.screenWidth, footerHeight, 1, footerHeight, ColorSchemes.getColor(5), ColorSchemes.getColor(6));
		g.setColor(ColorSchemes.getColor(7));
		g.drawLine(0, 4, Settings.screenWidth, 4);
		fillGradient(g, 0, 0, Settings.screenWidth, 4, 1, 4, ColorSchemes.getColor(8), ColorSchemes.getColor(9));
		// The tall frame is twice the font height plus a third, and 8 px narrower than the screen.
		final int tallFrameHeight = FontHelper.currentHeight() * 2 + FontHelper.currentHeight() / 3;
		Images.frameTall = Image.createImage(Settings.screenWidth - 1 - 3 - 3 - 1, tallFrameHeight);
		g = Images.frameTall.getGraphics();
		// Each half gets height / 2 rows. With an odd height such as 37, both halves are 18 rows
		// and row 36 is left for the outer border to cover.
		fillGradient(g, 0, 0, Settings.screenWidth, Images.frameTall.getHeight() / 2, 1, Images.frameTall.getHeight() / 2, ColorSchemes.getColor(10), ColorSchemes.getColor(11));
		fillGradient(g, 0, Images.frameTall.getHeight() / 2, Settings.screenWidth, Images.frameTall.getHeight() / 2, 1, Images.frameTall.getHeight() / 2, ColorSchemes.getColor(12), ColorSchemes.getColor(13));
		g.setColor(ColorSchemes.getColor(14));
		// drawRect spans width + 1 pixels, so the -1, -3 and -5 sizes fit three nested rings
		// exactly inside the image.
		g.drawRect(0, 0, Images.frameTall.getWidth() - 1, Images.frameTall.getHeight() - 1);
		g.drawRect(1, 1, Images.frameTall.getWidth() - 1 - 2, Images.frameTall.getHeight() - 1 - 2);
		g.setColor(ColorSchemes.getColor(15));
		g.drawRect(1 + 1, 1 + 1, Images.frameTall.getWidth() - 1 - 2 - 2, Images.frameTall.getHeight() - 1 - 2 - 2);
		// The normal text color for ButtonItem is set here, next to the frame it is drawn on.
		ButtonItem.colorNormal = ColorSchemes.getColor(16);
		final int tallFrameSelectedHeight = FontHelper.currentHeight() * 2 + FontHelper.currentHeight() / 3;
		Images.frameTallSelected = Image.createImage(Settings.screenWidth - 1 - 3 - 3 - 1, tallFrameSelectedHeight);
		g = Images.frameTallSelected.getGraphics();
		fillGradient(g, 0, 0, Settings.screenWidth, Images.frameTallSelected.getHeight() / 2, 1, Images.frameTallSelected.getHeight() / 2, ColorSchemes.getColor(17), ColorSchemes.getColor(18));
		fillGradient(g, 0, Images.frameTallSelected.getHeight() / 2, Settings.screenWidth, Images.frameTallSelected.getHeight() / 2, 1, Images.frameTallSelected.getHeight() / 2, ColorSchemes.getColor(19), ColorSchemes.getColor(20));
		g.setColor(ColorSchemes.getColor(21));
		g.drawRect(1, 1, Images.frameTallSelected.getWidth() - 1 - 2, Images.frameTallSelected.getHeight() - 1 - 2);
		g.drawRect(1 + 1, 1 + 1, Images.frameTallSelected.getWidth() - 1 - 2 - 2, Images.frameTallSelected.getHeight() - 1 - 2 - 2);
		g.setColor(ColorSchemes.getColor(22));
		g.drawRect(0, 0, Images.frameTallSelected.getWidth() - 1, Images.frameTallSelected.getHeight() - 1);
		ButtonItem.colorSelected = ColorSchemes.getColor(23);
		final int buttonHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		Images.buttonFrame = Image.createImage(Settings.screenWidth - 1 - 3 - 3 - 1, buttonHeight);
		g = Images.buttonFrame.getGraphics();
		// Unlike the tall frames, the button gradients are sized to the image width, not the
		// screen width.
		fillGradient(g, 0, 0, Images.buttonFrame.getWidth(), Images.buttonFrame.getHeight() / 2, 1, Images.buttonFrame.getHeight() / 2, ColorSchemes.getColor(24), ColorSchemes.getColor(25));
		fillGradient(g, 0, Images.buttonFrame.getHeight() / 2, Images.buttonFrame.getWidth(), Images.buttonFrame.getHeight() / 2, 1, Images.buttonFrame.getHeight() / 2, ColorSchemes.getColor(26), ColorSchemes.getColor(27));
		g.setColor(ColorSchemes.getColor(28));
		g.drawRect(0, 0, Images.buttonFrame.getWidth() - 1, Images.buttonFrame.getHeight() - 1);
		g.drawRect(1, 1, Images.buttonFrame.getWidth() - 1 - 2, Images.buttonFrame.getHeight() - 1 - 2);
		Button.normalColor = ColorSchemes.getColor(29);
		final int selectedButtonHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		Images.buttonFrameSelected = Image.createImage(Settings.screenWidth - 1 - 3 - 3 - 1, selectedButtonHeight);
		g = Images.buttonFrameSelected.getGraphics();
		fillGradient(g, 0, 0, Images.buttonFrameSelected.getWidth(), Images.buttonFrameSelected.getHeight() / 2, 1, Images.buttonFrameSelected.getHeight() / 2, ColorSchemes.getColor(30), ColorSchemes.getColor(31));
		fillGradient(g, 0, Images.buttonFrameSelected.getHeight() / 2, Images.buttonFrameSelected.getWidth(), Images.buttonFrameSelected.getHeight() / 2, 1, Images.buttonFrameSelected.getHeight() / 2, ColorSchemes.getColor(32), ColorSchemes.getColor(33));
		g.setColor(ColorSchemes.getColor(34));
		g.drawRect(0, 0, Images.buttonFrameSelected.getWidth() - 1, Images.buttonFrameSelected.getHeight() - 1);
		g.drawRect(1, 1, Images.buttonFrameSelected.getWidth() - 1 - 2, Images.buttonFrameSelected.getHeight() - 1 - 2);
		Button.selectedColor = ColorSchemes.getColor(35);
		final int fieldHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		// The field image is 9 px narrower than the screen, one less than the frames.
		// TextInputField takes its width from this image and centers text vertically in its
		// height.
		Images.fieldBackground = Image.createImage(Settings.screenWidth - 2 - 3 - 3 - 1, fieldHeight);
		g = Images.fieldBackground.getGraphics();
		g.setColor(ColorSchemes.getColor(36));
		g.fillRect(0, 0, Images.fieldBackground.getWidth(), Images.fieldBackground.getHeight());
		g.setColor(ColorSchemes.getColor(37));
		g.drawRect(0, 0, Images.fieldBackground.getWidth() - 1, Images.fieldBackground.getHeight() - 1);
		TextInputField.textColor = ColorSchemes.getColor(38);
		// Input text and ChoiceField labels share scheme color 38.
		ChoiceField.labelColor = ColorSchemes.getColor(38);
		final int focusedFieldHeight = FontHelper.currentHeight() + FontHelper.currentHeight() / 4;
		Images.fieldFocused = Image.createImage(Settings.screenWidth - 2 - 3 - 3 - 1, focusedFieldHeight);
		g = Images.fieldFocused.getGraphics();
		g.setColor(ColorSchemes.getColor(39));
		g.fillRect(0, 0, Images.fieldFocused.getWidth(), Images.fieldFocused.getHeight());
		g.setColor(ColorSchemes.getColor(40));
		g.drawRect(0, 0, Images.fieldFocused.getWidth() - 1, Images.fieldFocused.getHeight() - 1);
		g.setColor(ColorSchemes.getColor(41));
		g.drawRect(1, 1, Images.fieldFocused.getWidth() - 1 - 2, Images.fieldFocused.getHeight() - 1 - 2);
		final int menuArrowWidth = FontHelper.currentHeight() / 2;
		final int menuArrowHeight = menuArrowWidth;
		// The menu arrow is a square, half the font height on each side. Its fill is scheme color
		// 42, the same as MenuNode.bgColor, so the square matches a normal menu row.
		Images.menuArrow = Image.createImage(menuArrowWidth, menuArrowHeight);
		g = Images.menuArrow.getGraphics();
		g.setColor(ColorSchemes.getColor(42));
		g.fillRect(0, 0, Images.menuArrow.getWidth(), Images.menuArrow.getHeight());
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, 0, Images.menuArrow.getHeight(), Images.menuArrow.getWidth() / 2, Images.menuArrow.getHeight() / 2);
		final int selectedArrowWidth = FontHelper.currentHeight() / 2;
		final int selectedArrowHeight = selectedArrowWidth;
		// The selected arrow uses fill 45, the same as MenuNode.selectedFillColor, so it matches a
		// highlighted row.
		Images.menuArrowSelected = Image.createImage(selectedArrowWidth, selectedArrowHeight);
		g = Images.menuArrowSelected.getGraphics();
		g.setColor(ColorSchemes.getColor(45));
		g.fillRect(0, 0, Images.menuArrowSelected.getWidth(), Images.menuArrowSelected.getHeight());
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, 0, Images.menuArrowSelected.getHeight(), Images.menuArrowSelected.getWidth() / 2, Images.menuArrowSelected.getHeight() / 2);
		int fieldArrowHeight = FontHelper.currentHeight() / 2;
		// The field arrow side is rounded down to an even number so the downward triangle's tip
		// lands on a whole pixel. A 15 px font gives 7, which becomes 6.
		final int fieldArrowWidth = fieldArrowHeight - fieldArrowHeight % 2;
		fieldArrowHeight = fieldArrowWidth;
		Images.fieldArrow = Image.createImage(fieldArrowWidth, fieldArrowHeight);
		g = Images.fieldArrow.getGraphics();
		// Fill 36 is the fieldBackground color. The focused arrow below uses 39, the fieldFocused
		// color.
		g.setColor(ColorSchemes.getColor(36));
		g.fillRect(0, 0, Images.fieldArrow.getWidth(), Images.fieldArrow.getHeight());
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, Images.fieldArrow.getWidth(), 0, Images.fieldArrow.getWidth() / 2, Images.fieldArrow.getHeight() / 2);
		int focusedArrowHeight = FontHelper.currentHeight() / 2;
		final int focusedArrowWidth = focusedArrowHeight - focusedArrowHeight % 2;
		focusedArrowHeight = focusedArrowWidth;
		Images.fieldArrowFocused = Image.createImage(focusedArrowWidth, focusedArrowHeight);
		g = Images.fieldArrowFocused.getGraphics();
		g.setColor(ColorSchemes.getColor(39));
		g.fillRect(0, 0, Images.fieldArrowFocused.getWidth(), Images.fieldArrowFocused.getHeight());
		g.setColor(ColorSchemes.getColor(48));
		g.fillTriangle(0, 0, Images.fieldArrowFocused.getWidth(), 0, Images.fieldArrowFocused.getWidth() / 2, Images.fieldArrowFocused.getHeight() / 2);
		// The track is 7 px wide and as tall as the screen, with a 1 px line down column 3.
		Images.scrollTrack = Image.createImage(7, Settings.screenHeight);
		g = Images.scrollTrack.getGraphics();
		g.setColor(ColorSchemes.getColor(54));
		g.drawLine(Images.scrollTrack.getWidth() / 2, 0, Images.scrollTrack.getWidth() / 2, Settings.screenHeight);
		Images.scrollIndicator = Image.createImage(7, Settings.screenHeight);
		g = Images.scrollIndicator.getGraphics();
		g.setColor(ColorSchemes.getColor(53));
		// The indicator is a 3 px bar in columns 2..4, centered on the track line.
		g.fillRect(2, 0, 3, Settings.screenHeight);
		// These loads are not caught. An IOException leaves loadImages after every drawn image
		// above has already been assigned, but before the colors below are set.
		Images.logoConnectedLarge = Image.createImage("/logo_connected_large.png");
		Images.logoLarge = Image.createImage("/logo_large.png");
		MenuNode.bgColor = ColorSchemes.getColor(42);
		MenuNode.borderColor = ColorSchemes.getColor(43);
		MenuNode.textColor = ColorSchemes.getColor(47);
		MenuNode.dimTextColor = ColorSchemes.getColor(46);
		MenuNode.selectedBorderColor = ColorSchemes.getColor(44);
		MenuNode.selectedFillColor = ColorSchemes.getColor(45);
		MainCanvas.dashColor = ColorSchemes.getColor(49);
		MainCanvas.backgroundColor = ColorSchemes.getColor(50);
		MainCanvas.textColor = ColorSchemes.getColor(51);
		// IconItem chooses its own scheme index, unlike the fixed indexes used elsewhere.
		IconItem.backgroundColor = ColorSchemes.getColor(IconItem.backgroundColorIndex);
		LinkItem.selectedBackground = ColorSchemes.getColor(56);
		CheckBoxItem.normalBackground = ColorSchemes.getColor(58);
		CheckBoxItem.highlightBackground = ColorSchemes.getColor(59);
		CheckBoxItem.normalBorder = ColorSchemes.getColor(60);
		CheckBoxItem.highlightBorder = ColorSchemes.getColor(61);
		CheckBoxItem.checkedBackground = ColorSchemes.getColor(62);
	}
}
