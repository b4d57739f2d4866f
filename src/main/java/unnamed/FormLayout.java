/*
 * Assigns position and height to every widget of a Page from top to bottom, then stores the total
 * content height and marks the page laid out. layout walks the items in list order with a running
 * vertical offset and adds a 5 px gap after each item. Text items are wrapped by wrapText, which
 * stores each line's text, x and y in the item's parallel vectors pieces, xs and ys through
 * addLine. A text item with continuation 1 reads the previous item's last line to start on that
 * same line, so items must be laid out in order. Images are decoded and scaled down only the first
 * time.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FormLayout {
    public static void layout(Page form) {
        int verticalOffset;

        verticalOffset = 5;
        int index = 0;
        // Each pass resets x to 2, y to the running offset and height to 0 before the
        // type-specific sizing below.
        while (index < form.items.size()) {
            Widget widget;
            (widget = (Widget) form.items.elementAt(index)).refreshFont();
            widget.x = 2; // первый левый X отступ на экране
            widget.y = verticalOffset;
            widget.height = 0;
            if (widget instanceof TextItem) {
                TextItem textItem = (TextItem) widget;

                // continuation == 1: text continues on the line of the previous text item
                if (textItem.continuation == 1 && index > 0 && form.items.elementAt(index - 1) instanceof TextItem) {
                    TextItem previousItem = (TextItem) form.items.elementAt(index - 1);
                    // A continuation starts where the previous item's last line ends. For example,
                    // a line at x 2 that is 40 px wide gives x 42.
                    textItem.x = Integer.parseInt(previousItem.xs.lastElement().toString()) + FontHelper.textWidth(previousItem.pieces.lastElement().toString(), previousItem.font);

                    // The shared line height is the text height of the previous last line. It
                    // becomes the previous item's icon height when that icon exceeds
                    // previousItem.height minus this text height and this item has no icon or a
                    // shorter one.
                    int h = FontHelper.textHeight(previousItem.pieces.lastElement().toString(), previousItem.font);
                    if (previousItem.icon != null
                            && previousItem.height - h < previousItem.icon.getHeight()
                            && (textItem.icon == null
                            || textItem.icon != null
                            && textItem.icon.getHeight() < previousItem.icon.getHeight()))
                        h = previousItem.icon.getHeight();
                    // This preset height reaches addLine, which uses it as the minimum height of
                    // the continuation's first line.
                    textItem.height = h;
                    // если текст не влезает по ширине, то переносим на следующую строку
                    if (textItem.icon != null && textItem.x + textItem.icon.getWidth() > form.contentWidth) {
                        textItem.x = 2;
                    } else{
                        textItem.y = Integer.parseInt(previousItem.ys.lastElement().toString());
                    }
                    // The offset restarts from the shared line's y, so the gap added after this
                    // item counts from there rather than from below the previous item.
                    verticalOffset = textItem.y;
                }
                layoutText(textItem, form.contentWidth);
            } else {

                if (widget instanceof ImageBox) {
                    ImageBox imageBox = (ImageBox) form.items.elementAt(index);
                    if (imageBox.image == null) {
                        // The image is decoded only while image is null, so later layouts reuse
                        // the already scaled image.
                        imageBox.image = Image.createImage(imageBox.imageData, 0, imageBox.imageData.length);
                        // Tallest allowed image: Settings.screenHeight minus the header and footer
                        // bar heights.
                        int maxHeight = Settings.screenHeight - Images.headerBar.getHeight() - Images.footerBar.getHeight();

                        if (imageBox.image.getHeight() > maxHeight || imageBox.image.getWidth() > Settings.screenWidth) {
                            int imageWidth;
                            int imageHeight;
                            // Cross-multiplication compares the two scale ratios without division,
                            // and the tighter limit wins. For example, a 200x400 image with
                            // maxHeight 150 and a 176 px screen gives 30000 < 70400, so it becomes
                            // 75x150.
                            if (maxHeight * imageBox.image.getWidth() < Settings.screenWidth * imageBox.image.getHeight()) {
                                imageHeight = maxHeight;
                                imageWidth = maxHeight * imageBox.image.getWidth() / imageBox.image.getHeight();
                            } else {
                                imageHeight = Settings.screenWidth * imageBox.image.getHeight() / imageBox.image.getWidth();
                                imageWidth = Settings.screenWidth;
                            }
                            imageBox.image = ImageBox.scaleImage(imageBox.image, imageWidth, imageHeight);
                        }
                    }


                    // 0 aligns left, 1 centres, and 2 aligns right, both allowing for the
                    // scroll indicator. Other values keep x = 2.
                    switch (imageBox.align) {
                        case 0:
                            widget.x = 2;
                            break;
                        case 1:
                            widget.x = (Settings.screenWidth - imageBox.image.getWidth()) / 2 - Images.scrollIndicator.getWidth();
                            break;
                        case 2:
                            widget.x = Settings.screenWidth - 2 - Images.scrollIndicator.getWidth() - imageBox.image.getWidth();
                        default:
                            break;
                    }
                    // The height comes from the image after any scaling, so the offset below it
                    // matches what is drawn.
                    widget.height = imageBox.image.getHeight();
                } else {
                    if (widget instanceof LogoItem) {
                        widget.x = Settings.screenWidth / 2 - Images.stripes.getWidth() / 2;
                        widget.height = Images.stripes.getHeight();
                    } else {
                        if (widget instanceof IconItem) {
                            IconItem imageItem = (IconItem) widget;
                            // An IconItem is pinned to the top right at y 2, left of the scroll
                            // track with a 2 px margin. Its height still advances the running
                            // offset for the items that follow.
                            imageItem.x = Settings.screenWidth - imageItem.image.getWidth() - Images.scrollTrack.getWidth() - 2;
                            imageItem.y = 2;
                            imageItem.height = imageItem.image.getHeight();
                        } else if (widget instanceof Button) widget.height = Images.buttonFrame.getHeight();
                        else if (widget instanceof ButtonItem) widget.height = Images.frameTall.getHeight();
                        else if (widget instanceof CheckBoxItem) widget.height = Images.fieldBackground.getHeight() / 2;
                        else if (widget instanceof ChoiceField) widget.height = Images.fieldBackground.getHeight();
                        else if (widget instanceof TextInputField) widget.height = Images.fieldBackground.getHeight();
                        else if (widget instanceof PageBar)
                            widget.height = FontHelper.currentHeight();
                    }
                }
            }
            // Widgets matched by no branch keep height 0 and take only the 5 px gap. For example,
            // two 20 px items place the second at 30 and end the offset at 55.
            verticalOffset += 5 + widget.height;
            form.items.setElementAt(widget, index);
            ++index;
        }
        // contentHeight includes the top margin of 5 and the gap after the last item.
        form.contentHeight = verticalOffset - 0;
        form.laidOut = true;
    }
    // заполнение координатами pieces for TextItem
    public static void layoutText(TextItem item, int contentWidth) {
        wrapText(item, contentWidth);
    }

    /**
     * Greedy word wrap that keeps each word together with its trailing space or newline. Words
     * accumulate in wrappedText while they fit in contentWidth minus xPos, and each full line goes
     * to addLine, which returns the x for the next line. The vectors are cleared first, so laying
     * out again does not duplicate lines.
     */
    private static void wrapText(TextItem item, int contentWidth) {
        item.pieces.removeAllElements();
        item.xs.removeAllElements();
        item.ys.removeAllElements();
        int xPos = item.x;

        // The first line moves right by the icon width while the icon is taller than the height
        // preset by layout.
        if (item.icon != null && item.icon.getHeight() > item.height) {
            xPos += item.icon.getWidth();
        }
        String wrappedText = "";
        int i = 0;
        int wordStart = 0;
        int lineWidth = 0;
        if (item.text != null && item.text.length() > 0) {
            while (i < item.text.length()) {
                char terminalChar = item.text.charAt(i);
                // A word ends at a space, at a newline or at the last character, and it includes
                // that character.
                if (terminalChar == '\n' || terminalChar == ' ' || i + 1 == item.text.length()) {
                    int width;
                    String nextWord = item.text.substring(wordStart, i + 1);
                    if ((width = FontHelper.textWidth(nextWord, item.font)) + lineWidth <= contentWidth - xPos) {
                        wordStart = i + 1;
                        lineWidth += width;
                        wrappedText = new StringBuffer().append(wrappedText).append(nextWord).toString();
                    } else {
                        // The check uses the full contentWidth because the next line starts at the
                        // x that addLine returns, not at the current xPos.
                        if (width <= contentWidth) {
                            // add wrapped line
                            xPos = addLine(item, wrappedText, xPos);
                            wrappedText = new StringBuffer().append("").append(nextWord).toString();
                            lineWidth = width;
                            wordStart = i + 1;
                        } else if (width > contentWidth - xPos) { // word is longer then line (no line break)
                            int overlap = 0;
                            while (width + lineWidth > contentWidth - xPos) {
                                width = FontHelper.textWidth(nextWord = item.text.substring(wordStart, i + 1 - overlap), item.font);
                                overlap++;
                                if (i + 1 - overlap == wordStart) {
                                    break;
                                }
                            }
                            xPos = addLine(item, new StringBuffer().append(wrappedText).append(nextWord).toString(), xPos);
                            wrappedText = "";
                            lineWidth = 0;
                            // Rewinds i to the last character taken, so the characters after the cut
                            // are scanned again; a newline past the cut is handled on that scan.
                            i -= overlap - 1;
                            wordStart = i + 1;
                            terminalChar = item.text.charAt(i);
                        }
                    }
                    // At a newline or at the end of the text, the pending line is flushed, and the
                    // newline itself is cut from the piece. A newline as the final character adds
                    // a " " line at x 0, so the empty last line still takes height.
                    if (terminalChar == '\n' || i + 1 == item.text.length()) {
                        if (terminalChar == '\n') {
                            wrappedText = wrappedText.substring(0, wrappedText.length() - 1);
                            lineWidth = 0;
                        }
                        xPos = addLine(item, wrappedText, xPos);
                        if (terminalChar == '\n' && i + 1 == item.text.length()) {
                            xPos = addLine(item, " ", 0);
                        }
                        wrappedText = "";
                    }
                }
                ++i;
            }
        } else {
            // Null or empty text becomes "" with one empty piece at the current position, so
            // pieces, xs and ys are never left empty.
            item.text = "";
            item.pieces.addElement(""); // add line
            item.xs.addElement(new Integer(xPos));
            item.ys.addElement(new Integer(item.y));
        }
        // addLine moved y down by each line's height, so subtracting the total returns y to the
        // top. For example, y 40 with two 12 px lines goes to 64 with height 24, then back to 40.
        item.y -= item.height;
        if (item.icon != null && item.icon.getHeight() > item.height) {
            item.height = item.icon.getHeight();
        }
    }

    /**
     * Records the line's y before moving y down, so ys holds each line's top. With continuation 0
     * every line adds its text height. Otherwise the first line (ys still empty) uses the larger
     * of the preset and text heights and then resets the preset. Any line becomes icon-tall while
     * the icon exceeds the height so far. The returned x is 2, or the icon width while a
     * continuation-0 icon is still taller than the text.
     */
    private static int addLine(TextItem item, String wrappedText, int xPos) {
        int offset;
        item.pieces.addElement(wrappedText);
        item.xs.addElement(new Integer(xPos));
        int height = FontHelper.textHeight(wrappedText, item.font);
        int y = item.y;
        if (item.continuation == 0) {
            offset = 2;
            item.y += height;
            item.height += height;
            if (item.icon != null && item.icon.getHeight() > item.height) {
                offset = item.icon.getWidth();
            }
        } else {
            offset = 2;
            if (item.ys.size() == 0) {
                if (item.height > height) {
                    height = item.height;
                }
                item.height = 0;
            }
            if (item.icon != null && item.icon.getHeight() > item.height) {
                height = item.icon.getHeight();
            }
            item.y += height;
            item.height += height;
        }
        item.ys.addElement(new Integer(y));
        return offset;
    }
}
