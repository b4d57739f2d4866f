package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Lays out a list's entries top to bottom. n is the running y: it starts 5 px down and grows by
 * each entry's height plus a 5 px gap.
 */
public final class ItemLayout {
  public static void layoutItems(ListItem listItem) {
    int n = 5;
    for (int i = 0; i < listItem.entries.size(); ++i) {
      Element element;
      Element element2;
      element2 = element = (Element) listItem.entries.elementAt(i);
      Element element3 = element;
      // Keeps each element's face and style but takes the current font's size, so a size change
      // reflows the whole list.
      element3.font = Font.getFont(element3.font.getFace(), element3.font.getStyle(), Fonts.getCurrentFont().getSize());
      element2.x = 2;
      element2.y = n;
      element2.height = 0;
      if (element2 instanceof TextList) {
        TextList textList = (TextList) element2;
        // a follow-on text continues on the last row of the preceding text item
        if (textList.mode == 1
            && i > 0
            && listItem.entries.elementAt(i - 1) instanceof TextList) {
          TextList previous = (TextList) listItem.entries.elementAt(i - 1);
          // rowColors holds each row's start x, so the follow-on text begins where the previous
          // text's last row ends.
          textList.x = Integer.parseInt(previous.rowColors.lastElement().toString()) + Fonts.measureWidth(previous.texts.lastElement().toString(), previous.font);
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
            textList.y = Integer.parseInt(previous.rowPositions.lastElement().toString());
          }
          // Later entries stack from this item's y, not from below the previous item.
          n = textList.y;
        }
        ItemLayout.layoutText(textList, listItem.width);
        element2 = textList;
      } else if (element2 instanceof ImageItem) {
        int n2;
        int n3;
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
              n3 = maxHeight;
              n2 = imageItem.image.getWidth() * maxHeight / imageItem.image.getHeight();
            } else {
              n3 = imageItem.image.getHeight() * AppConfig.screenWidth / imageItem.image.getWidth();
              n2 = AppConfig.screenWidth;
            }
            imageItem.image = ImageItem.tileImage(imageItem.image, n2, n3);
          }
        }
        // 0 is left, 1 is centred and 2 is right-aligned, the last two shifted by the scroll indicator
        // width. Any other value keeps x = 2.
        switch (imageItem.align) {
          case 0: {
            element2.x = 2;
            break;
          }
          case 1: {
            element2.x = (AppConfig.screenWidth - imageItem.image.getWidth()) / 2 - Resources.scrollIndicator.getWidth();
            break;
          }
          case 2: {
            element2.x = AppConfig.screenWidth - 2 - Resources.scrollIndicator.getWidth() - imageItem.image.getWidth();
            break;
          }
        }
        element2.height = imageItem.image.getHeight();
      } else if (element2 instanceof LogoItem) {
        element2.x = AppConfig.screenWidth / 2 - Resources.dottedLine.getWidth() / 2;
        element2.height = Resources.dottedLine.getHeight();
      } else if (element2 instanceof IconItem) {
        IconItem iconItem = (IconItem) element2;
        iconItem.x = AppConfig.screenWidth - iconItem.icon2.getWidth() - Resources.scrollTrack.getWidth() - 2;
        iconItem.y = 2;
        iconItem.height = iconItem.icon2.getHeight();
        element2 = iconItem;
      } else if (element2 instanceof TextElement) {
        element2.height = Resources.buttonFrame.getHeight();
      } else if (element2 instanceof TwoLineItem) {
        element2.height = Resources.frameLarge.getHeight();
      } else if (element2 instanceof CheckBoxItem) {
        element2.height = Resources.filledBox.getHeight() / 2;
      } else if (element2 instanceof ButtonItem) {
        element2.height = Resources.filledBox.getHeight();
      } else if (element2 instanceof TextInputItem) {
        element2.height = Resources.filledBox.getHeight();
      } else if (element2 instanceof SpinnerItem) {
        element2.height = Resources.transparentImage.getHeight();
      }
      // After the last entry, n is the total content height stored in scrollPosition.
      n += 5;
      listItem.entries.setElementAt(element2, i);
      n += element2.height;
    }
    listItem.scrollPosition = n;
    listItem.focused = true;
  }

  /**
   * Appends one row and records its start x in rowColors and its top y in rowPositions. It then
   * advances y and height by the row height. Returns the next row's start x, which is the icon
   * width in mode 0 while the icon is still taller than the rows so far, otherwise 2.
   */
  private static int addLine(TextList textList, String string, int n) {
    int n2 = 2;
    textList.texts.addElement(string);
    textList.rowColors.addElement(new Integer(n));
    int n3 = Fonts.measureHeight(string, textList.font);
    int n4 = textList.y;
    if (textList.mode == 0) {
      textList.height = textList.height + n3;
      textList.y = textList.y + n3;
      if (textList.icon != null && textList.icon.getHeight() > textList.height) {
        n2 = textList.icon.getWidth();
      }
    } else {
      // In mode 1 the first row keeps the preset height, which is the shared line height, when
      // that is taller. The height then restarts from zero.
      if (textList.rowPositions.size() == 0) {
        if (textList.height > n3) {
          n3 = textList.height;
        }
        textList.height = 0;
      }
      if (textList.icon != null && textList.icon.getHeight() > textList.height) {
        n3 = textList.icon.getHeight();
      }
      textList.height = textList.height + n3;
      textList.y = textList.y + n3;
    }
    textList.rowPositions.addElement(new Integer(n4));
    return n2;
  }

  /**
   * Word-wraps text into rows no wider than n px. A word ends after a space, a newline or the last
   * character, and keeps that delimiter.
   */
  public static void layoutText(TextList textList, int n) {
    String string = "";
    int n2 = 0;
    int n3 = 0;
    int n4 = textList.x;
    // Rows beside a taller icon start past the icon.
    if (textList.icon != null && textList.icon.getHeight() > textList.height) {
      n4 += textList.icon.getWidth();
    }
    int n5 = 0;
    // The rows are rebuilt from scratch on every layout.
    textList.texts.removeAllElements();
    textList.rowColors.removeAllElements();
    textList.rowPositions.removeAllElements();
    if (textList.text != null && textList.text.length() > 0) {
      while (n5 < textList.text.length()) {
        int n6 = textList.text.charAt(n5);
        ++n5;
        if (n6 != 10 && n6 != 32 && n5 != textList.text.length()) continue;
        String string2 = textList.text.substring(n3, n5);
        int n7 = Fonts.measureWidth(string2, textList.font);
        if (n7 + n2 <= n - n4) {
          n3 = n5;
          n2 += n7;
          string = new StringBuffer().append(string).append(string2).toString();
        } else if (n7 <= n) {
          n4 = ItemLayout.addLine(textList, string, n4);
          string = new StringBuffer().append("").append(string2).toString();
          n2 = n7;
          n3 = n5;
        } else if (n7 > n - n4) {
          // word wider than the row: shorten it until it fits
          int n8 = 0;
          while (n7 + n2 > n - n4) {
            n7 = Fonts.measureWidth(string2 = textList.text.substring(n3, n5 - n8), textList.font);
            ++n8;
            if (n5 - n8 != n3) continue;
            break;
          }
          n4 = ItemLayout.addLine(textList, new StringBuffer().append(string).append(string2).toString(), n4);
          string = "";
          n2 = 0;
          // Scanning resumes at the cut, so the rest of the word goes onto the following rows; a
          // newline past the cut is handled on that scan.
          n3 = n5 - n8 + 1;
          n5 -= n8 - 1;
          continue;
        }
        if (n6 != 10 && n5 != textList.text.length()) continue;
        // A newline ends the row, and the newline character itself is dropped from it.
        if (n6 == 10) {
          string = string.substring(0, string.length() - 1);
          n2 = 0;
        }
        n4 = ItemLayout.addLine(textList, string, n4);
        // Text ending in a newline gets an extra blank row.
        if (n6 == 10 && n5 == textList.text.length()) {
          n4 = ItemLayout.addLine(textList, " ", 0);
        }
        string = "";
      }
    } else {
      // Null or empty text still gets one empty row, so the row lists are never empty.
      textList.text = "";
      textList.texts.addElement("");
      textList.rowColors.addElement(new Integer(n4));
      textList.rowPositions.addElement(new Integer(textList.y));
    }
    // addLine advanced y by the full height, so this moves y back to the item's top.
    textList.y -= textList.height;
    // The item is always at least as tall as its icon.
    if (textList.icon != null && textList.icon.getHeight() > textList.height) {
      textList.height = textList.icon.getHeight();
    }
  }
}
