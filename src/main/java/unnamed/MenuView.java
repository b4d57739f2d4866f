/*
 * Draws the current Page of widgets in a scrolled, clipped window between the header and footer
 * bars, and turns keypad input into scrolling, selection changes and item actions. All state is
 * static and shared: the page being shown, the busy, fullScreen and popupOpen flags that MenuNode
 * and MessengerScreen also read or write, and the cached view height and top. Painting only
 * happens while needsRepaint is set, and handleKey sets it after every key. While the popup is
 * open, keys go to MenuNode and the menu is drawn over the page. sendCredentials reads a login
 * form whose fields sit at fixed item positions.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuView {

    public static Page libraryPage = null;
    /**
     * Must be set, normally through setPage, before paint or handleKey runs, since both
     * dereference it without a null check.
     */
    public static Page currentPage = null;
    public static String progressText = "";
    public static boolean busy = false;
    public static boolean fullScreen = false;
    public static boolean popupOpen = false;
    
    public static boolean needsRepaint = true;
    /**
     * Screen y where page content starts: the header height, or 0 in full-screen mode with no
     * popup; paintScrollbar also reads it.
     */
    public static int viewTop = 0;
    /**
     * Cached result of the last getViewHeight call; paintScrollbar uses this cached value instead
     * of recomputing it.
     */
    private static int visibleHeight = Settings.screenHeight;

    /**
     * Header and footer are subtracted unless fullScreen is on and no popup is open. For example,
     * a 320 px screen with 20 px bars gives 280.
     */
    public static int getViewHeight() {
        visibleHeight = Settings.screenHeight;

        if (!fullScreen || popupOpen) {
            visibleHeight -= Images.footerBar.getHeight() + Images.headerBar.getHeight();
        }

        return visibleHeight;
    }

    public static void setPage(Page page) {
        currentPage = page;
        // Switching pages clears any pending progress or busy state from the previous page.
        progressText = "";
        busy = false;
        needsRepaint = true;
    }

    public static void paint(Graphics g) {
        if (needsRepaint) {
            needsRepaint = false;
            
            g.setColor(currentPage.backgroundColor);
            g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            viewTop = 0;
            
            if (!fullScreen || popupOpen) {
            	viewTop += Images.headerBar.getHeight();
            }
            
            // Refreshes the cached height before the scrollbar below reads it.
            visibleHeight = getViewHeight();
            
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            // Items keep page coordinates; this offset maps them onto the screen. An item at y=100
            // with scrollY 60 and a 20 px header is drawn at y=60.
            int dy = -currentPage.scrollY + viewTop;

            g.setClip(0, viewTop, Settings.screenWidth, visibleHeight);
            g.translate(0, dy);

            if (currentPage.items.size() > 0) {
                for (int i = 0; i < currentPage.items.size(); i++) {
                    Widget element;
                    element = (Widget) currentPage.items.elementAt(i);
                    // Paints an item if it straddles the top edge, straddles the bottom edge, or
                    // lies fully inside the view; an item taller than the view that spans both
                    // edges matches the first case.
                    if (element.y < currentPage.scrollY && element.y + element.height > currentPage.scrollY || element.y < currentPage.scrollY + visibleHeight && element.y + element.height > currentPage.scrollY + visibleHeight || element.y >= currentPage.scrollY && element.y + element.height <= currentPage.scrollY + visibleHeight) {
                        if (element instanceof TextItem) {
                            TextItem textItem;
                            textItem = (TextItem) element;
                            // Tells a TextItem which band of page coordinates is on screen.
                            textItem.top = currentPage.scrollY;
                            textItem.bottom = currentPage.scrollY + visibleHeight;
                        }

                        if (i == currentPage.selectedIndex) {
                            element.paintSelected(g);
                       } else {
                            element.paint(g);
                        }
                    }
                }
            }

            // Undoes the translation and restores the caller's clip, because the scrollbar, chrome
            // and popup use screen coordinates.
            g.translate(0, -dy);
            g.setClip(clipX, clipY, clipWidth, clipHeight);

            MenuView.paintScrollbar(g, currentPage.contentHeight, currentPage.scrollY);

            String leftLabel = "\u0412\u044b\u0431\u0440\u0430\u0442\u044c";
            String rightLabel = "\u041d\u0430\u0437\u0430\u0434";

            // The chrome is drawn only outside full-screen mode or while a popup is open; the left
            // label switches when no popup is open, and the right label changes for a popup or
            // busy state.
            if (!fullScreen || popupOpen) {
                if (!popupOpen) {
                    leftLabel = "\u041c\u0435\u043d\u044e";
                }

                if (popupOpen || busy) {
                    rightLabel = "\u041e\u0442\u043c\u0435\u043d\u0430";
                } else {
                	// With no history there is nothing to go back to, matching the soft-right
                	// check in handleKey.
                	if (Navigator.history.size() < 1) {
                        rightLabel = "";
                   }
                }

                MainCanvas.drawChrome(g, currentPage.title, leftLabel, rightLabel, fullScreen, progressText, busy);
            }

            // Drawn last so the popup menu covers the page and the chrome.
            if (popupOpen) {
                MenuNode.paintMenu(g, MainCanvas.rootMenu, 0, 0);
            }
        }
    }

    public static void paintScrollbar(Graphics g, int totalHeight, int visibleOffset) {
        // When content is taller than the view, the indicator height is visible²/total. For
        // example, with a 280 px view and 560 px of content, the indicator is 140 px; at scrollY
        // 140 its offset is 140*280/560 = 70.
        int indicatorHeight = totalHeight > visibleHeight ? visibleHeight * visibleHeight / totalHeight : visibleHeight;
        // A non-positive total keeps the offset at 0 and avoids dividing by zero.
        int indicatorOffset = totalHeight <= 0 ? 0 : visibleOffset * visibleHeight / totalHeight;
        
        // Keeps the indicator from running past the bottom of the track.
        if (indicatorOffset + indicatorHeight > visibleHeight) {
            indicatorOffset = visibleHeight - indicatorHeight;
        }
        
        int scrollLineWidth = Images.scrollTrack.getWidth();
        // Both images must be at least visibleHeight tall, since drawRegion rejects a region
        // outside its source image.
        g.drawRegion(Images.scrollTrack, 0, 0, scrollLineWidth, visibleHeight, 0, Settings.screenWidth - scrollLineWidth, viewTop, Graphics.LEFT | Graphics.TOP);

        scrollLineWidth = Images.scrollIndicator.getWidth();
        g.drawRegion(Images.scrollIndicator, 0, 0, scrollLineWidth, indicatorHeight, 0, Settings.screenWidth - scrollLineWidth, viewTop + indicatorOffset, Graphics.LEFT | Graphics.TOP);
    }

    public static void handleKey(int keyCode, int gameAction) {
    	if (!popupOpen) {
            // Stays -1 unless the page's selection points at a selectable item, so FIRE and side
            // keys do nothing without a valid selection.
            int selectedIndex = -1;
            
            if (currentPage.selectedIndex >= 0 && currentPage.items.elementAt(currentPage.selectedIndex) != null && ((Widget) currentPage.items.elementAt(currentPage.selectedIndex)).selectable) {
                selectedIndex = currentPage.selectedIndex;
            }
            
            // The menu opens even while busy; every other key except soft right is ignored until
            // busy is cleared.
            if (keyCode == Settings.softLeftKey) {
                MainCanvas.buildRootMenu();
                popupOpen = true;
            } else if (!busy) {
                if (keyCode == Settings.softRightKey) {
                    if (Navigator.history.size() > 0) {
                        // busy is set before goBack so that further keys are ignored while the
                        // navigation is pending.
                        busy = true;
                        Navigator.goBack(false);
                    }
                } else if (keyCode != Canvas.KEY_NUM2 && gameAction != Canvas.UP) {
                    if (keyCode != Canvas.KEY_NUM8 && gameAction != Canvas.DOWN) {
                        if (keyCode != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT) {
                            if (keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT) {
                                if (keyCode == Canvas.KEY_NUM0) {
                                    fullScreen = !fullScreen;
                                } else if (gameAction == Canvas.FIRE && selectedIndex != -1) {
                                    Widget item = (Widget) currentPage.items.elementAt(selectedIndex);
                                    // Clears any leftover progress message before the item acts.
                                    progressText = "";
                                    if (item instanceof TextInputField) {
                                        new TextEditor((TextInputField) item);
                                    } else if (item instanceof ChoiceField) {
                                        new OptionsForm((ChoiceField) item);
                                    } else if (item instanceof CheckBoxItem) {
                                        CheckBoxItem b;
                                        (b = (CheckBoxItem) item).checked = !b.checked;
                                        needsRepaint = true;
                                    } else if (item instanceof PageBar) {
                                        PageBar bar;
                                        // An empty template means the bar has nothing to send.
                                        if (!(bar = (PageBar) item).template.equals("")) {
                                            PageBar.sendPageNumber(bar.template, bar.currentPage, bar.command);
                                        }
                                    } else if (item.selectable && item.data != null && item.data.length > 0) {
                                        try {
                                            PacketHandler.handleSystemPacket(item.data);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }
                            } else if (selectedIndex != -1 && ((Widget) currentPage.items.elementAt(selectedIndex)).handlesSideKeys) {
                                ((Widget) currentPage.items.elementAt(selectedIndex)).handleKey(keyCode, gameAction);
                            } else {
                                // Page-down: this advances by one view, or jumps to the last full
                                // page when near the end. With 1000 px of content, a 280 px view
                                // and scrollY 500: 780 >= 720, so scrollY becomes 720.
                                int pageHeight = getViewHeight();
                                if (pageHeight < currentPage.contentHeight) {
                                    if (currentPage.scrollY + pageHeight >= currentPage.contentHeight - pageHeight) {
                                        currentPage.scrollY = currentPage.contentHeight - pageHeight;
                                    } else {
                                        currentPage.scrollY += pageHeight;
                                    }
                                }

                                if (currentPage.scrollY > 0) {
                                    pageHeight = getViewHeight();
                                }

                                // Second clamp catches any overshoot from the first step. From
                                // scrollY 400 the first step gives 680, and here 960 >= 720 clamps
                                // it to 720; content that fits in the view resets scrollY to 0.
                                if (pageHeight < currentPage.contentHeight) {
                                    if (currentPage.scrollY + pageHeight >= currentPage.contentHeight - pageHeight) {
                                        currentPage.scrollY = currentPage.contentHeight - pageHeight;
                                    }
                                } else {
                                    currentPage.scrollY = 0;
                                }

                                needsRepaint = true;
                            }
                        } else if (selectedIndex != -1 && ((Widget) currentPage.items.elementAt(selectedIndex)).handlesSideKeys) {
                        	((Widget) currentPage.items.elementAt(selectedIndex)).handleKey(keyCode, gameAction);
                        } else {
                            // Page-up: this moves back one view height, never above 0.
                            int pageHeight = getViewHeight();
                            if (currentPage.scrollY >= pageHeight) {
                                currentPage.scrollY -= pageHeight;
                            } else {
                                currentPage.scrollY = 0;
                            }

                            needsRepaint = true;
                        }
                    } else {
                        int pageHeight = getViewHeight();
                        int next;
                        // Continues from a visible selection; otherwise it picks the first
                        // selectable item overlapping the view, so the selection jumps back on
                        // screen.
                        if (isSelectedVisible()) {
                            next = findNextSelectable();
                        } else {
                            next = findVisibleItem(currentPage.scrollY, pageHeight);
                        }

                        // If no candidate exists, or the candidate starts below the view, the view
                        // scrolls 40 px instead of moving the selection, then is clamped to the
                        // end of the content.
                        if (next == -1 || ((Widget) currentPage.items.elementAt(next)).y >= currentPage.scrollY + pageHeight) {
                            if (pageHeight < currentPage.contentHeight) {
                                currentPage.scrollY += 40;
                            }
                            if (currentPage.scrollY + pageHeight > currentPage.contentHeight && pageHeight < currentPage.contentHeight) {
                                currentPage.scrollY = currentPage.contentHeight - pageHeight;
                            }
                            int height = getViewHeight();
                            int nextSelectable;
                            // After scrolling, the next selectable item is taken only when nothing
                            // was selected or its bottom now fits in the view.
                            if ((nextSelectable = findNextSelectable()) != -1 && (currentPage.selectedIndex == -1 || ((Widget) currentPage.items.elementAt(nextSelectable)).y + ((Widget) currentPage.items.elementAt(nextSelectable)).height <= currentPage.scrollY + height)) {
                                currentPage.selectedIndex = nextSelectable;
                            }
                        } else {
                            Widget item = (Widget) currentPage.items.elementAt(next);
                            currentPage.selectedIndex = next;
                            // Scrolls just enough to align the item's bottom with the view's
                            // bottom. An item at y=260 with height 30 in a 280 px view at scrollY
                            // 0 sets scrollY to 10.
                            if (item.y + item.height > currentPage.scrollY + pageHeight) {
                                int height = getViewHeight();
                                if (item.y + item.height > currentPage.scrollY + height) {
                                    currentPage.scrollY = item.y + item.height - height;
                                }
                            }
                        }

                        needsRepaint = true;
                    }
                } else {
                    int pageHeight = getViewHeight();
                    int prev;
                    if (isSelectedVisible()) {
                        prev = findPrevSelectable();
                    } else {
                        prev = findLastVisibleItem(currentPage.scrollY, pageHeight);
                    }

                    // Selects the candidate only when its top is on screen; otherwise the view
                    // scrolls up 40 px, floored at 0, and the selection stays.
                    if (prev != -1 && ((Widget) currentPage.items.elementAt(prev)).y >= currentPage.scrollY) {
                        currentPage.selectedIndex = prev;
                    } else if (currentPage.scrollY > 0) {
                        currentPage.scrollY -= 40;
                        if (currentPage.scrollY <= 0) {
                            currentPage.scrollY = 0;
                        }
                    }
                    needsRepaint = true;
                }
            } else if (keyCode == Settings.softRightKey) {
                // Soft right while busy cancels: it clears busy and the progress text.
                busy = false;
                progressText = "";
            }
        } else if (MainCanvas.rootMenu != null) {
            // With a popup open, every key goes to the menu tree, which alone closes it.
            MenuNode.handleKey(keyCode, gameAction);
        }
        // Forces a repaint after any key, including ignored ones.
        needsRepaint = true;
    }

    /**
     * Returns true when the selected item overlaps the view vertically, even partly.
     */
    private static boolean isSelectedVisible() {
        if (currentPage.selectedIndex > -1 && ((Widget) currentPage.items.elementAt(currentPage.selectedIndex)).y + ((Widget) currentPage.items.elementAt(currentPage.selectedIndex)).height > currentPage.scrollY) {
            Widget selectedElement = (Widget) currentPage.items.elementAt(currentPage.selectedIndex);
            int visibleHeight = getViewHeight();
            if (selectedElement.y < currentPage.scrollY + visibleHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans forward from just after the selection and skips null and non-selectable items. With no
     * selection (-1), the scan starts at item 0; the result is -1 when nothing qualifies.
     */
    private static int findNextSelectable() {
        if (currentPage != null && currentPage.items.size() > 0) {
            int index = -1;
            boolean found = false;
            for (int i = currentPage.selectedIndex + 1; i < currentPage.items.size() && !found; i++) {
                Widget element = (Widget) currentPage.items.elementAt(i);
                if (element != null && element.selectable) {
                    index = i;
                    found = true;
                }
            }

            if (found) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Mirror of findNextSelectable that scans backwards; with no selection, it finds nothing.
     */
    private static int findPrevSelectable() {
        if (currentPage != null && currentPage.items.size() > 0) {
            int index = -1;
            boolean found = false;
            for (int i = currentPage.selectedIndex - 1; i >= 0 && !found; i--) {
                Widget element = (Widget) currentPage.items.elementAt(i);
                if (element != null && element.selectable) {
                    index = i;
                    found = true;
                }
            }

            if (found) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the first selectable item that overlaps the range at all, or -1.
     */
    private static int findVisibleItem(int visibleOffset, int visibleHeight) {
        int selectedIndex = -1;
        if (currentPage != null && currentPage.items.size() > 0) {
            boolean found = false;
            for (int i = 0; i < currentPage.items.size() && !found; i++) {
                Widget element = (Widget) currentPage.items.elementAt(i);
                if (element.y + element.height > visibleOffset && element.y < visibleOffset + visibleHeight && element.selectable) {
                    selectedIndex = i;
                    found = true;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Same test as findVisibleItem, but it returns the last matching item.
     */
    private static int findLastVisibleItem(int visibleOffset, int visibleHeight) {
        int selectedIndex = -1;
        if (currentPage != null && currentPage.items.size() > 0) {
            boolean found = false;
            for (int i = currentPage.items.size() - 1; i >= 0 && !found; i--) {
                Widget element = (Widget) currentPage.items.elementAt(i);
                if (element.y + element.height > visibleOffset && element.y < visibleOffset + visibleHeight && element.selectable) {
                    selectedIndex = i;
                    found = true;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Expects the page to hold the UIN at item 1, the password at item 3 and a CheckBoxItem at
     * item 4; any other layout fails on the cast or the index.
     */
    public static void sendCredentials() {
        Widget[] items = new Widget[currentPage.items.size()];

        for (int i = 0; i < items.length; i++) {
            items[i] = (Widget) currentPage.items.elementAt(i);
        }

        boolean saveNewAccount = ((CheckBoxItem) items[4]).checked;
        byte accountIndex = Account.currentIndex();
        Account account;
        (account = Account.get(accountIndex)).nickname = "";
        
        String uin = "";
        if (items[1].text != null) {
            uin = items[1].text;
        }

        // The UIN is always stored under a key built from the account index.
        SettingsStore.saveValue("M:MESSENGER" + accountIndex + "-UIN", uin.getBytes());
        String pwd = "";
        if (items[3].text != null) {
            // The password is cut to at most 8 characters; for example, a 10-character entry keeps
            // its first 8, and an empty entry gives "".
            int passwordLength = 8;
            if (items[3].text.length() <= passwordLength) {
                passwordLength = items[3].text.length();
            }

            int passwordEnd = 0;
            if (passwordLength > 0) {
                passwordEnd = passwordLength;
            }

            pwd = items[3].text.substring(0, passwordEnd);
        }

        // The password is stored only when the checkbox is ticked; otherwise an empty value
        // replaces any stored one.
        if (saveNewAccount) {
            SettingsStore.saveValue("M:MESSENGER" + accountIndex + "-PWD", pwd.getBytes());
        } else {
            SettingsStore.saveValue("M:MESSENGER" + accountIndex + "-PWD", "".getBytes());
        }

        Account currentAccount = Account.current();
        // The same possibly cut password is sent whether or not it was saved.
        currentAccount.sendLogin(uin, pwd);
        busy = true;
        needsRepaint = true;
    }
}
