/*
 * Builds the bitmaps the interface draws, sized from the font height and AppConfig.screenWidth and
 * screenHeight, and coloured by index from ColorSchemes. init only forwards to buildImages, which
 * paints each image with fillGradient, rectangles and triangles. Along the way it copies colour
 * values into static fields of widget classes such as MenuItem, TextElement and CheckBoxItem, and
 * sets AppConfig.tabWidth. Fonts and screen size must be set before buildImages runs, since every
 * size comes from them. Each call replaces all images and reassigns those fields from the current
 * colours, while the splash image is loaded once in the static initializer.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.calravo.mobile.MainScreen;

public final class Resources {
    public static Smiley[] smiles;
    public static Image buttonFrame;
    public static Image buttonFrameSelected;
    public static Image frameLarge;
    public static Image frameLargeSelected;
    public static Image filledBox;
    public static Image filledBoxFramed;
    public static Image scrollTrack;
    public static Image scrollIndicator;
    public static Image barTop = null;
    public static Image barBottom = null;
    public static Image splashImage = null;
    public static Image logoLarge = null;
    public static Image logoConnectedLarge = null;
    public static Image menuArrow;
    public static Image menuArrowSelected;
    public static Image fieldArrow;
    public static Image fieldArrowFocused;
    public static Image protocolBar;
    public static Image dottedLine;
    public static Image transparentImage = null;

    // Draws full-width horizontal lines from y downwards, interpolating each ARGB channel in 8.8 fixed point.
    private static void fillGradient(Graphics g, int x, int y, int width, int height, int step, int lines, int fromColor, int toColor) {
        // Reads fromColor as four bytes, highest first; lines must be above 0 or the step divisions
        // throw ArithmeticException. The x, height and step arguments are not read.
        int fromAlpha = (fromColor >>> 24);
        int fromRed = (fromColor >>> 16) & 0xFF;
        int fromGreen = (fromColor >>> 8) & 0xFF;
        int fromBlue = fromColor & 0xFF;
        int toAlpha = (toColor >>> 24);
        int toRed = (toColor >>> 16) & 0xFF;
        int toGreen = (toColor >>> 8) & 0xFF;
        int toBlue = toColor & 0xFF;
        // Each step is the channel difference in 8.8 fixed point per line. Example: blue from 0 to
        // 255 over 4 lines gives step 16320, so the lines get blue 0, 63, 127 and 191, and the end
        // colour itself is never drawn.
        int stepA = ((toAlpha - fromAlpha) << 8) / lines;
        int stepR = ((toRed - fromRed) << 8) / lines;
        int stepG = ((toGreen - fromGreen) << 8) / lines;
        int stepB = ((toBlue - fromBlue) << 8) / lines;
        int accA = fromAlpha << 8;
        int accR = fromRed << 8;
        int accG = fromGreen << 8;
        int accB = fromBlue << 8;

        for (int i = 0; i < lines; ++i) {
            // Each shift moves a channel's integer part, the high byte of its 8.8 accumulator,
            // into its place in ARGB; the fractions are dropped. Accumulators never pass the end
            // value, so no channel spills into its neighbour.
            int color = ((accA << 16) & 0xFF000000) | ((accR << 8) & 0xFF0000) | (accG & 0xFF00) | (accB >>> 8);
            g.setColor(color);
            g.drawLine(0, y + i, width + 0, y + i);
            accA += stepA;
            accR += stepR;
            accG += stepG;
            accB += stepB;
        }

    }

    public static void init() throws IOException {
        // An IOException from the logo loads in buildImages passes straight to the caller.
        buildImages();
    }

    public static void buildImages() throws IOException {
        int column;
        Graphics g;
        int height;
        Graphics graphics;
        int arrowTop;
        int rawSize;
        int quarterHeight;
        int arrowSize;
        int halfHeight;
        int arrowX;
        // Bar height is the font height plus a quarter, at least 10: a 14 px font gives 14 + 3 =
        // 17.
        if ((rawSize = Fonts.getFontHeight() + Fonts.getFontHeight() / 4) < 10) {
            height = 10;
        } else {
            height = rawSize;
        }

        protocolBar = Image.createImage(AppConfig.screenWidth, height);
        // Gradient from colour 63 to 64 over the whole height, then one-pixel top and bottom edges
        // in colours 65 and 66.
        fillGradient(graphics = protocolBar.getGraphics(), 0, 0, AppConfig.screenWidth, height, 1, height, ColorSchemes.getColor(63),
                ColorSchemes.getColor(64));
        graphics.setColor(ColorSchemes.getColor(65));
        graphics.drawLine(0, 0, AppConfig.screenWidth, 0);
        graphics.setColor(ColorSchemes.getColor(66));
        graphics.drawLine(0, height - 1, AppConfig.screenWidth, height - 1);
        // The middle third's offset and width are stored in AppConfig.tabWidth, and the arrow
        // positions below are derived from it; a 240 px screen gives 80.
        AppConfig.tabWidth = AppConfig.screenWidth / 3;
        graphics.setColor(ColorSchemes.getColor(67));
        // drawRect covers tabWidth + 1 columns and height + 1 rows, so its bottom edge falls
        // outside the image and is clipped.
        graphics.fillRect(AppConfig.tabWidth, 0, AppConfig.tabWidth, height);
        graphics.setColor(ColorSchemes.getColor(68));
        graphics.drawRect(AppConfig.tabWidth, 0, AppConfig.tabWidth, height);

        // Example with height 17: halfHeight is 8 and quarterHeight 4. The arrow size is rounded
        // up to even (8) and its top down to even (4), which keeps the triangle centred
        // vertically.
        quarterHeight = (halfHeight = height / 2) / 2;
        // On a 240 px screen this gives x = 162, just right of the middle third. The triangle
        // points right, with its tip at x 167 and y 8.
        arrowX = ((AppConfig.tabWidth << 1) + 2);
        arrowSize = halfHeight + halfHeight % 2;
        arrowTop = quarterHeight - quarterHeight % 2;
        graphics.setColor(ColorSchemes.getColor(71));
        graphics.fillTriangle(arrowX + 1, arrowTop, arrowX + 1, arrowTop + arrowSize, arrowX + arrowSize / 2 + 1, arrowTop + arrowSize / 2);
        // 162 - 84 = 78, two pixels left of the middle third at 80; this triangle points left,
        // with its tip at x 74.
        arrowX -= AppConfig.tabWidth + 4;
        graphics.setColor(ColorSchemes.getColor(71));
        graphics.fillTriangle(arrowX, arrowTop, arrowX, arrowTop + arrowSize, arrowX - arrowSize / 2, arrowTop + arrowSize / 2);
        dottedLine = Image.createImage(AppConfig.screenWidth, 2);
        graphics = dottedLine.getGraphics();

        // Marks every third column (0, 3, 6, ...) with a line the full 2 px height.
        for (column = 0; column < AppConfig.screenWidth; ++column) {
            graphics.setColor(ColorSchemes.getColor(7));
            if (column % 3 == 0) {
                graphics.drawLine(column, 0, column, dottedLine.getHeight());
            }
        }

        // Minimum 20 here; with a 14 px font, 17 rises to 20 and the image is 25 rows. Rows 0..19
        // hold the gradient, row 20 the separator line and rows 21..24 a 4-row gradient from
        // colour 8 to 9.
        height = (height = Fonts.getFontHeight() + Fonts.getFontHeight() / 4) < 20 ? 20 : height;
        barTop = Image.createImage(AppConfig.screenWidth, height + 5);
        g = barTop.getGraphics();
        fillGradient(g, 0, 0, AppConfig.screenWidth, height + 5, 1, height, ColorSchemes.getColor(5),
                ColorSchemes.getColor(6));
        g.setColor(ColorSchemes.getColor(2));
        g.drawLine(0, height, AppConfig.screenWidth, height);
        fillGradient(barTop.getGraphics(), 0, height + 1, AppConfig.screenWidth, 4, 1, 4, ColorSchemes.getColor(8),
                ColorSchemes.getColor(9));
        height = (height = Fonts.getFontHeight() + Fonts.getFontHeight() / 4) < 20 ? 20 : height;
        // Mirror of barTop: a 4-row gradient in rows 0..3, the separator line in row 4, and the
        // main gradient from row 5 down.
        barBottom = Image.createImage(AppConfig.screenWidth, height + 5);
        g = barBottom.getGraphics();
        fillGradient(g, 0, 5, AppConfig.screenWidth, height, 1, height, ColorSchemes.getColor(5),
                ColorSchemes.getColor(6));
        g.setColor(ColorSchemes.getColor(7));
        g.drawLine(0, 4, AppConfig.screenWidth, 4);
        fillGradient(g, 0, 0, AppConfig.screenWidth, 4, 1, 4, ColorSchemes.getColor(8),
                ColorSchemes.getColor(9));
        // Two font heights plus a third, 8 px narrower than the screen. The two half-height
        // gradients leave the last row unpainted when the height is odd, and the outer rectangle's
        // bottom edge then covers it. Gradient widths use the screen width and are clipped to the
        // image.
        int size = (Fonts.getFontHeight() << 1) + Fonts.getFontHeight() / 3;
        int width = AppConfig.screenWidth - 1 - 7;
        frameLarge = Image.createImage(width, size);
        g = frameLarge.getGraphics();
        fillGradient(g, 0, 0, AppConfig.screenWidth, frameLarge.getHeight() / 2, 1, frameLarge.getHeight() / 2,
                ColorSchemes.getColor(10), ColorSchemes.getColor(11));
        fillGradient(g, 0, frameLarge.getHeight() / 2, AppConfig.screenWidth, frameLarge.getHeight() / 2, 1,
                frameLarge.getHeight() / 2, ColorSchemes.getColor(12), ColorSchemes.getColor(13));
        // Three nested outlines: the outer two in colour 14, the inner one in 15; the selected
        // variant below uses 22 outside and 21 for the inner two.
        g.setColor(ColorSchemes.getColor(14));
        g.drawRect(0, 0, width - 1, size - 1);
        g.drawRect(1, 1, width - 3, size - 3);
        g.setColor(ColorSchemes.getColor(15));
        g.drawRect(2, 2, width - 5, size - 5);
        TwoLineItem.normalColor = ColorSchemes.getColor(16);
        size = (Fonts.getFontHeight() << 1) + Fonts.getFontHeight() / 3;
        width = AppConfig.screenWidth - 1 - 7;
        frameLargeSelected = Image.createImage(width, size);
        g = frameLargeSelected.getGraphics();
        fillGradient(g, 0, 0, AppConfig.screenWidth, frameLargeSelected.getHeight() / 2, 1, frameLargeSelected.getHeight() / 2,
                ColorSchemes.getColor(17), ColorSchemes.getColor(18));
        fillGradient(g, 0, frameLargeSelected.getHeight() / 2, AppConfig.screenWidth, frameLargeSelected.getHeight() / 2, 1,
                frameLargeSelected.getHeight() / 2, ColorSchemes.getColor(19), ColorSchemes.getColor(20));
        g.setColor(ColorSchemes.getColor(21));
        g.drawRect(1, 1, width - 3, size - 3);
        g.drawRect(2, 2, width - 5, size - 5);
        g.setColor(ColorSchemes.getColor(22));
        g.drawRect(0, 0, width - 1, size - 1);
        TwoLineItem.selectedColor = ColorSchemes.getColor(23);

        // A single-row button is the font height plus a quarter with no minimum, two-tone
        // gradients and a two-pixel border.
        size = Fonts.getFontHeight() + Fonts.getFontHeight() / 4;
        width = AppConfig.screenWidth - 1 - 7;
        buttonFrame = Image.createImage(width, size);
        g = buttonFrame.getGraphics();
        fillGradient(g, 0, 0, width, buttonFrame.getHeight() / 2, 1, buttonFrame.getHeight() / 2,
                ColorSchemes.getColor(24), ColorSchemes.getColor(25));
        fillGradient(g, 0, buttonFrame.getHeight() / 2, width, buttonFrame.getHeight() / 2, 1,
                buttonFrame.getHeight() / 2, ColorSchemes.getColor(26), ColorSchemes.getColor(27));
        g.setColor(ColorSchemes.getColor(28));
        g.drawRect(0, 0, width - 1, size - 1);
        g.drawRect(1, 1, width - 3, size - 3);
        TextElement.textColor = ColorSchemes.getColor(29);
        size = Fonts.getFontHeight() + Fonts.getFontHeight() / 4;
        width = AppConfig.screenWidth - 1 - 7;
        buttonFrameSelected = Image.createImage(width, size);
        g = buttonFrameSelected.getGraphics();
        fillGradient(g, 0, 0, width, buttonFrameSelected.getHeight() / 2, 1, buttonFrameSelected.getHeight() / 2,
                ColorSchemes.getColor(30), ColorSchemes.getColor(31));
        fillGradient(g, 0, buttonFrameSelected.getHeight() / 2, width, buttonFrameSelected.getHeight() / 2, 1,
                buttonFrameSelected.getHeight() / 2, ColorSchemes.getColor(32), ColorSchemes.getColor(33));
        g.setColor(ColorSchemes.getColor(34));
        g.drawRect(0, 0, width - 1, size - 1);
        g.drawRect(1, 1, width - 3, size - 3);
        TextElement.selectedColor = ColorSchemes.getColor(35);
        size = Fonts.getFontHeight() + Fonts.getFontHeight() / 4;
        // One pixel narrower than the button frames. Text input and button text both get colour
        // 38.
        width = AppConfig.screenWidth - 2 - 7;
        filledBox = Image.createImage(width, size);
        g = filledBox.getGraphics();
        g.setColor(ColorSchemes.getColor(36));
        g.fillRect(0, 0, width, size);
        g.setColor(ColorSchemes.getColor(37));
        g.drawRect(0, 0, width - 1, size - 1);
        TextInputItem.textColor = ColorSchemes.getColor(38);
        ButtonItem.textStyle = ColorSchemes.getColor(38);
        size = Fonts.getFontHeight() + Fonts.getFontHeight() / 4;
        width = AppConfig.screenWidth - 2 - 7;
        // Its fill colour 39, like filledBox's 36, is reused as the background of the matching
        // field arrow below, so each arrow blends into its field.
        filledBoxFramed = Image.createImage(width, size);
        g = filledBoxFramed.getGraphics();
        g.setColor(ColorSchemes.getColor(39));
        g.fillRect(0, 0, width, size);
        g.setColor(ColorSchemes.getColor(40));
        g.drawRect(0, 0, width - 1, size - 1);
        g.setColor(ColorSchemes.getColor(41));
        g.drawRect(1, 1, width - 3, size - 3);
        // Square of half a font height; a font under 2 px gives size 0, and createImage then
        // throws IllegalArgumentException. The triangle is the same shape as menuArrowSelected's; only the
        // background colour differs.
        size = Fonts.getFontHeight() / 2;
        graphics = (menuArrow = Image.createImage(size, size)).getGraphics();
        // Background 42 equals MenuItem.backgroundColor, and menuArrowSelected's 45 equals
        // MenuItem.highlightColor. The triangle points right with its tip at the centre.
        graphics.setColor(ColorSchemes.getColor(42));
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(ColorSchemes.getColor(48));
        graphics.fillTriangle(0, 0, 0, size, size / 2, size / 2);
        size = Fonts.getFontHeight() / 2;
        graphics = (menuArrowSelected = Image.createImage(size, size)).getGraphics();
        graphics.setColor(ColorSchemes.getColor(45));
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(ColorSchemes.getColor(48));
        graphics.fillTriangle(0, 0, 0, size, size / 2, size / 2);
        // Half the font height rounded down to even, for example a 15 px font gives 7 and then 6.
        // The triangle points down from the top edge to the centre.
        size = ((rawSize = Fonts.getFontHeight() / 2) - rawSize % 2);
        graphics = (fieldArrow = Image.createImage(size, size)).getGraphics();
        graphics.setColor(ColorSchemes.getColor(36));
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(ColorSchemes.getColor(48));
        graphics.fillTriangle(0, 0, size, 0, size / 2, size / 2);
        size = ((rawSize = Fonts.getFontHeight() / 2) - rawSize % 2);
        graphics = (fieldArrowFocused = Image.createImage(size, size)).getGraphics();
        graphics.setColor(ColorSchemes.getColor(39));
        graphics.fillRect(0, 0, size, size);
        graphics.setColor(ColorSchemes.getColor(48));
        graphics.fillTriangle(0, 0, size, 0, size / 2, size / 2);
        // Both scroll bar images are 7 px wide and screen-high; the line sits on column 3, the fill on
        // columns 2..4.
        graphics = (scrollTrack = Image.createImage(7, AppConfig.screenHeight)).getGraphics();
        graphics.setColor(ColorSchemes.getColor(54));
        // The line sits on column 7 / 2 = 3. Other columns keep the white that a new mutable image
        // starts with.
        graphics.drawLine(scrollTrack.getWidth() / 2, 0, scrollTrack.getWidth() / 2, AppConfig.screenHeight);
        graphics = (scrollIndicator = Image.createImage(7, AppConfig.screenHeight)).getGraphics();
        graphics.setColor(ColorSchemes.getColor(53));
        graphics.fillRect(2, 0, 3, AppConfig.screenHeight);
        // These loads come after every drawn image and the colours above are set, so an
        // IOException here leaves those in place and only the later assignments undone.
        logoConnectedLarge = Image.createImage("/logo_connected_large.png");
        logoLarge = Image.createImage("/logo_large.png");
        MenuItem.backgroundColor = ColorSchemes.getColor(42);
        MenuItem.borderColor = ColorSchemes.getColor(43);
        MenuItem.highlightTextColor = ColorSchemes.getColor(47);
        MenuItem.normalTextColor = ColorSchemes.getColor(46);
        MenuItem.highlightBorderColor = ColorSchemes.getColor(44);
        MenuItem.highlightColor = ColorSchemes.getColor(45);
        MainScreen.accentColor = ColorSchemes.getColor(49);
        MainScreen.backgroundColor = ColorSchemes.getColor(50);
        MainScreen.textColor = ColorSchemes.getColor(51);
        // The colour index comes from IconItem.backgroundColorIndex, so that field must hold a
        // valid index before this runs.
        IconItem.highlightColor = ColorSchemes.getColor(IconItem.backgroundColorIndex);
        SelectableText.highlightColor = ColorSchemes.getColor(56);
        CheckBoxItem.backgroundColor = ColorSchemes.getColor(58);
        CheckBoxItem.selectedBackground = ColorSchemes.getColor(59);
        CheckBoxItem.borderColor = ColorSchemes.getColor(60);
        CheckBoxItem.selectedBorderColor = ColorSchemes.getColor(61);
        CheckBoxItem.disabledBackground = ColorSchemes.getColor(62);
        // Wide translucent strip with a fully transparent window of one row height in the middle.
        height = Fonts.getFontHeight() + Fonts.getFontHeight() / 4;
        // Example with height 17: width 3417 and 58089 pixels. Columns 1700..1716 (1708 - 8 to
        // 1708 + 8) are fully transparent, while every other pixel is white with alpha 0xDD.
        // Memory grows as 201 times height squared.
        size = height * 201;
        int[] pixels = new int[size * height];

        for (column = 0; column < size; ++column) {
            for (int i = 0; i < height; ++i) {
                if (column >= size / 2 - height / 2 && column <= size / 2 + height / 2) {
                    // The index is row-major, row i times the width plus the column, even though
                    // the loops run column first.
                    pixels[i * size + column] = 0;
                } else {
                    pixels[i * size + column] = 0xDDFFFFFF;
                }
            }
        }

        // Passing true keeps the per-pixel alpha, so the window stays see-through.
        transparentImage = Image.createRGBImage(pixels, size, height, true);
    }

    static {
        try {
            // Loaded once when the class initializes; on IOException splashImage stays null.
            splashImage = Image.createImage("/splash.png");
        } catch (IOException e) {
        }

    }
}
