/*
 * Builds a table of nine proportional fonts and measures and draws text with the one fontIndex
 * selects. Text may embed inline images as a '\0' followed by a character used as an index into
 * Resources.smiles, and the width, height and rich-drawing helpers resolve these through
 * findSmile. drawClippedText cuts overlong text behind an ellipsis, and drawScrolledText slides it
 * back and forth, returning a counter the caller must pass back each frame. initFonts must run
 * before any helper that reads the font table or spaceWidth.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.calravo.mobile.MainScreen;

public final class Fonts {
  public static final String SMALL_LABEL = Localization.getString("small");
  public static final String MIDDLE_LABEL = Localization.getString("middle");
  public static final String LARGE_LABEL = Localization.getString("large");
  public static short fontIndex = 0;
  private static Font[] fonts;
  public static int spaceWidth = 0;


  /**
   * Each size takes three slots: plain, bold, underlined. Small is 0 to
   * 2, medium 3 to 5, large 6 to 8. fontIndex must be 0, 3 or 6 for getFont(true) to land on bold.
   */
  public static void initFonts() {
      (fonts = new Font[9])[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
      fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
      fonts[3] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      fonts[4] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
      fonts[5] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
      fonts[6] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      fonts[7] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      fonts[8] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
      // spaceWidth is set only here in this class and follows the font at fontIndex at the time of
      // the call.
      spaceWidth = fonts[fontIndex].charWidth(' ');
   }

   // A '\0' followed by a smiley index stands for an inline image
   public static int measureWidth(String text, Font font) {


           int width = 0;

           for(int index = 0; index < text.length(); ++index) {
               char[] chars = text.toCharArray();
               char ch = chars[index];
               // A marker with a resolvable smiley adds the image width and skips its index
               // character; otherwise the marker adds nothing and the next character is measured
               // as text. Example: "ab", a marker and index 3 with a 12-pixel image give width(a)
               // + width(b) + 12.
               if(ch == 0) {
                   Smiley smiley;
                   if(index + 1 < chars.length && (smiley = findSmile(chars[index + 1])) != null && smiley.image != null) {
                       width += smiley.image.getWidth();
                       ++index;
                   }

               } else {
                   width += font.charWidth(ch);


           }
       }

       return width;
   }


   public static int measureHeight(String text, Font font)  {

       // Starts from the font height and raises it to the tallest smiley image found, so a
       // 20-pixel image in a 14-pixel font gives 20.
       int height = font.getHeight();

       for(int index = 0; index < text.length(); ++index) {
           char[] chars = text.toCharArray();
           char ch = chars[index];
           if(ch == 0 && index + 1 < chars.length) {
               Smiley smiley;


                   smiley = findSmile(chars[index + 1]);

               if(smiley != null && smiley.image != null && smiley.image.getHeight() > height) {
                   height = smiley.image.getHeight();
               }
           }
       }

       return height;
   }

   private static Smiley findSmile(char c) {

           // The character's code is the array index; the entry itself may still be null, which
           // callers check.
           if(Resources.smiles != null && c < Resources.smiles.length) {
               return Resources.smiles[c];
           } else {
               return null;
           }

   }

   public static int charWidth(char c) {
        return fonts[fontIndex].charWidth(c);
    }

    public static int fontHeight(Font font)  {
        return font.getHeight();
    }

    public static int getFontHeight() {
        return fonts[fontIndex].getHeight();
    }

    public static void drawText(Graphics graphics, int x, int y, String text)  {
      // Always draws in colour 0, whatever colour was set before.
      graphics.setColor(0);
      graphics.setFont(fonts[fontIndex]);
      graphics.drawString(text, x, y, 0);
   }

    public static void drawColoredText(Graphics graphics, int x, int y, String text, int color) {

        graphics.setColor(color);
        graphics.setFont(fonts[fontIndex]);
        graphics.drawString(text, x, y, 0);

    }


    public static void drawRichText(Graphics graphics, int x, int y, String text, Font font, int color) {

        graphics.setColor(color);
        graphics.setFont(font);


        int pos = 0;
        int offset = 0;

        if (text != null) {
            String part;
            // Each step draws the text up to the next '\0' marker and skips the marker and its smiley index
            for(; pos < text.length(); pos += part.length() + 2) {
                Smiley smiley = null;
                int end;
                // With no further marker the rest of the text becomes the last segment, and a
                // marker at the very end leaves smiley null. Trace: "hi", a marker, index 2, then
                // "yo" draws "hi", the image, then "yo", while pos moves 0, 4, then 8, which is
                // past the length of 6.
                if((end = text.indexOf(0, pos)) == -1) {
                    end = text.length();
                } else if(end + 1 < text.length()) {
                    smiley = findSmile(text.charAt(end + 1));
                }

                part = text.substring(pos, end);

                graphics.drawString(part, x + offset, y, 0);
                // offset advances only when an image is drawn, and the segment is measured with
                // the same font it was drawn in.
                if ((smiley != null) && (smiley.image != null)) {
                    offset += measureWidth(part, font);
                    graphics.drawImage(smiley.image, x + offset, y, 0);
                    offset += smiley.image.getWidth();
                }
            }
        }
    }

    public static void drawStyledText(Graphics graphics, int x, int y, String text, boolean bold, int color) {
        graphics.setColor(color);
        graphics.setFont(getFont(bold));
        graphics.drawString(text, x, y, 0);
    }

    public static Font getCurrentFont() {
      return fonts[fontIndex];
   }

   public static Font getFont(boolean bold) {

       // Bold is the slot right after fontIndex, so fontIndex 3 picks medium bold at 4.
       return fonts[bold?fontIndex + 1:fontIndex];
   }

    public static void drawClippedText(Graphics graphics, int x, int y, int width, String text, boolean bold, int color)  {


        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // setClip replaces the clip rather than intersecting it, so the caller's clip is saved
        // first and restored before the ellipsis is drawn. Example: width 100 and a 9-pixel
        // ellipsis clip the text to 91 pixels and put "..." at x + 91.
        if(measureWidth(text, getFont(bold)) > width) {


                String ellipsis = "...";
                int ellipsisWidth = measureWidth("...", getFont(bold));
                graphics.setClip(x, y, width - ellipsisWidth, getFont(bold).getHeight());

            drawStyledText(graphics, x, y, text, bold, color);

                graphics.setClip(clipX, clipY, clipW, clipH);

            drawStyledText(graphics, x + width - ellipsisWidth, y, ellipsis, bold, color);
        } else {
            drawStyledText(graphics, x, y, text, bold, color);
        }
    }

    public static int drawScrolledText(Graphics graphics, int x, int y, int width, String text, boolean bold, int color, int scroll, int delay) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int textWidth;
        // Inside this branch maxShift is at least 1, so cycle is never 0 in the modulo below.
        if((textWidth = measureWidth(text, getFont(bold))) > width) {
            graphics.setClip(x, y, width, getFont(bold).getHeight());
            int maxShift = textWidth - width;
            int shift = 0;
            // Scrolling waits until the counter passes delay, and requestRedraw keeps frames
            // coming while the text moves.
            if(scroll > delay) {
                MainScreen.requestRedraw();
                // Example with maxShift 10 and delay 2: scroll 3 gives |11 % 20 - 10| = 1, scroll
                // 12 gives 10, and once scroll passes cycle 20 the returned counter drops to 0 to
                // start over.
                int cycle = maxShift << 1;
                // Scrolls back and forth between 0 and maxShift
                shift = Math.abs((scroll - delay + maxShift) % cycle - maxShift);
                if(scroll > cycle) {
                    scroll = 0;
                }
            }

            drawStyledText(graphics, x - shift, y, text, bold, color);
            graphics.setClip(clipX, clipY, clipW, clipH);

        } else {
            drawStyledText(graphics, x, y, text, bold, color);
        }

        return scroll;

   }
}
