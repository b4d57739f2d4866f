package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Lays out a list's entries top to bottom. The running y starts 5 px down and grows by
 * each entry's height plus a 5 px gap.
 */
public final class ItemLayout {
  public static void layoutItems(ListItem listItem) {
    int y = 5;
    for (int i = 0; i < listItem.entries.size(); ++i) {
      Element element = (Element) listItem.entries.elementAt(i);
      // Keeps each element's face and style but takes the current font's size, so a size change
      // reflows the whole list.
      element.font = Font.getFont(element.font.getFace(), element.font.getStyle(), Fonts.getCurrentFont().getSize());
      element.x = 2;
      element.y = y;
      element.height = 0;
      if (element instanceof TextList) {
        TextList textList = (TextList) element;
        // a follow-on text continues on the last row of the preceding text item
        if (textList.continuation == 1
            && i > 0
            && listItem.entries.elementAt(i - 1) instanceof TextList) {
          TextList previous = (TextList) listItem.entries.elementAt(i - 1);
          // rowXs holds each row's start x, so the follow-on text begins where the previous
          // text's last row ends.
          textList.x = Integer.parseInt(previous.rowXs.lastElement().toString()) + Fonts.measureWidth(previous.texts.lastElement().toString(), previous.font);
          int lineHeight = Fonts.measureHeight(previous.texts.lastElement().toString(), previous.font);
          // A taller icon on the previous item that still reaches into its last row sets the
          // shared row height, unless this item's own icon is at least as tall.
          if (previous.icon != null
              && previous.height - lineHeight < previous.icon.getHeight()
              && (textList.icon == null || textList.icon != null && textList.icon.getHeight() < previous.icon.getHeight())) {
            lineHeight = previous.icon.getHeight();
          }
          textList.height = lineHeight;
          // If this item's icon would overflow the row, the item starts at the left margin at the
          // current y instead of joining the previous last row.
          if (textList.icon != null && textList.x + textList.icon.getWidth() > listItem.width) {
            textList.x = 2;
          } else {
            textList.y = Integer.parseInt(previous.rowYs.lastElement().toString());
          }
          // Later entries stack from this item's y, not from below the previous item.
          y = textList.y;
        }
        ItemLayout.layoutText(textList, listItem.width);
        element = textList;
      } else if (element instanceof ImageItem) {
        int width;
        int height;
        ImageItem imageItem = (ImageItem) listItem.entries.elementAt(i);
        if (imageItem.image == null) {
          // The image is decoded only once; later layouts reuse the decoded and scaled image.
          imageItem.image = Image.createImage(imageItem.imageData, 0, imageItem.imageData.length);
          int maxHeight = AppConfig.screenHeight - Resources.barTop.getHeight() - Resources.barBottom.getHeight();
          // scale down images that do not fit on the screen, keeping the aspect ratio
          if (imageItem.image.getHeight() > maxHeight || imageItem.image.getWidth() > AppConfig.screenWidth) {
            // The aspect ratios are compared by cross-multiplying, which avoids integer division.
            // For example, a 200x400 image with maxHeight 300 and width 240 gives 60000 < 96000,
            // so height is the limit and the size becomes 150x300.
            if (maxHeight * imageItem.image.getWidth() < AppConfig.screenWidth * imageItem.image.getHeight()) {
              height = maxHeight;
              width = imageItem.image.getWidth() * maxHeight / imageItem.image.getHeight();
            } else {
              height = imageItem.image.getHeight() * AppConfig.screenWidth / imageItem.image.getWidth();
              width = AppConfig.screenWidth;
            }
            imageItem.image = ImageItem.scaleImage(imageItem.image, width, height);
          }
        }
        // 0 is left, 1 is centred and 2 is right-aligned, the last two shifted by the scroll indicator
        // width. Any other value keeps x = 2.
        switch (imageItem.align) {
          case 0: {
            element.x = 2;
            break;
          }
          case 1: {
            element.x = (AppConfig.screenWidth - imageItem.image.getWidth()) / 2 - Resources.scrollIndicator.getWidth();
            break;
          }
          case 2: {
            element.x = AppConfig.screenWidth - 2 - Resources.scrollIndicator.getWidth() - imageItem.image.getWidth();
            break;
          }
        }
        element.height = imageItem.image.getHeight();
      } else if (element instanceof LogoItem) {
        element.x = AppConfig.screenWidth / 2 - Resources.dottedLine.getWidth() / 2;
        element.height = Resources.dottedLine.getHeight();
      } else if (element instanceof IconItem) {
        IconItem iconItem = (IconItem) element;
        iconItem.x = AppConfig.screenWidth - iconItem.icon2.getWidth() - Resources.scrollTrack.getWidth() - 2;
        iconItem.y = 2;
        iconItem.height = iconItem.icon2.getHeight();
        element = iconItem;
      } else if (element instanceof TextElement) {
        element.height = Resources.buttonFrame.getHeight();
      } else if (element instanceof TwoLineItem) {
        element.height = Resources.frameLarge.getHeight();
      } else if (element instanceof CheckBoxItem) {
        element.height = Resources.filledBox.getHeight() / 2;
      } else if (element instanceof ButtonItem) {
        element.height = Resources.filledBox.getHeight();
      } else if (element instanceof TextInputItem) {
        element.height = Resources.filledBox.getHeight();
      } else if (element instanceof SpinnerItem) {
        element.height = Resources.transparentImage.getHeight();
      }
      // After the last entry, y is the total content height stored in scrollPosition.
      y += 5;
      listItem.entries.setElementAt(element, i);
      y += element.height;
    }
    listItem.scrollPosition = y;
    listItem.focused = true;
  }

  /**
   * Appends one row and records its start x in rowXs and its top y in rowYs. It then
   * advances y and height by the row height. Returns the next row's start x, which is the icon
   * width with continuation 0 while the icon is still taller than the rows so far, otherwise 2.
   */
  private static int addLine(TextList textList, String row, int x) {
    int nextX = 2;
    textList.texts.addElement(row);
    textList.rowXs.addElement(new Integer(x));
    int rowHeight = Fonts.measureHeight(row, textList.font);
    int rowY = textList.y;
    if (textList.continuation == 0) {
      textList.height = textList.height + rowHeight;
      textList.y = textList.y + rowHeight;
      if (textList.icon != null && textList.icon.getHeight() > textList.height) {
        nextX = textList.icon.getWidth();
      }
    } else {
      // With continuation 1 the first row keeps the preset height, which is the shared line height, when
      // that is taller. The height then restarts from zero.
      if (textList.rowYs.size() == 0) {
        if (textList.height > rowHeight) {
          rowHeight = textList.height;
        }
        textList.height = 0;
      }
      if (textList.icon != null && textList.icon.getHeight() > textList.height) {
        rowHeight = textList.icon.getHeight();
      }
      textList.height = textList.height + rowHeight;
      textList.y = textList.y + rowHeight;
    }
    textList.rowYs.addElement(new Integer(rowY));
    return nextX;
  }

  /**
   * Word-wraps text into rows no wider than width px. A word ends after a space, a newline or the last
   * character, and keeps that delimiter.
   */
  public static void layoutText(TextList textList, int width) {
    String line = "";
    int lineWidth = 0;
    int wordStart = 0;
    int x = textList.x;
    // Rows beside a taller icon start past the icon.
    if (textList.icon != null && textList.icon.getHeight() > textList.height) {
      x += textList.icon.getWidth();
    }
    int end = 0;
    // The rows are rebuilt from scratch on every layout.
    textList.texts.removeAllElements();
    textList.rowXs.removeAllElements();
    textList.rowYs.removeAllElements();
    if (textList.text != null && textList.text.length() > 0) {
      while (end < textList.text.length()) {
        int c = textList.text.charAt(end);
        ++end;
        if (c != 10 && c != 32 && end != textList.text.length()) continue;
        String word = textList.text.substring(wordStart, end);
        int wordWidth = Fonts.measureWidth(word, textList.font);
        if (wordWidth + lineWidth <= width - x) {
          wordStart = end;
          lineWidth += wordWidth;
          line = new StringBuffer().append(line).append(word).toString();
        } else if (wordWidth <= width) {
          x = ItemLayout.addLine(textList, line, x);
          line = new StringBuffer().append("").append(word).toString();
          lineWidth = wordWidth;
          wordStart = end;
        } else if (wordWidth > width - x) {
          // word wider than the row: shorten it until it fits
          int cut = 0;
          while (wordWidth + lineWidth > width - x) {
            wordWidth = Fonts.measureWidth(word = textList.text.substring(wordStart, end - cut), textList.font);
            ++cut;
            if (end - cut != wordStart) continue;
            break;
          }
          x = ItemLayout.addLine(textList, new StringBuffer().append(line).append(word).toString(), x);
          line = "";
          lineWidth = 0;
          // Scanning resumes at the cut, so the rest of the word goes onto the following rows; a
          // newline past the cut is handled on that scan.
          wordStart = end - cut + 1;
          end -= cut - 1;
          continue;
        }
        if (c != 10 && end != textList.text.length()) continue;
        // A newline ends the row, and the newline character itself is dropped from it.
        if (c == 10) {
          line = line.substring(0, line.length() - 1);
          lineWidth = 0;
        }
        x = ItemLayout.addLine(textList, line, x);
        // Text ending in a newline gets an extra blank row.
        if (c == 10 && end == textList.text.length()) {
          x = ItemLayout.addLine(textList, " ", 0);
        }
        line = "";
      }
    } else {
      // Null or empty text still gets one empty row, so the row lists are never empty.
      textList.text = "";
      textList.texts.addElement("");
      textList.rowXs.addElement(new Integer(x));
      textList.rowYs.addElement(new Integer(textList.y));
    }
    // addLine advanced y by the full height, so this moves y back to the item's top.
    textList.y -= textList.height;
    // The item is always at least as tall as its icon.
    if (textList.icon != null && textList.icon.getHeight() > textList.height) {
      textList.height = textList.icon.getHeight();
    }
  }
}
