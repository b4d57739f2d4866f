/*
 * Handles keys and painting for the messenger screen through static methods and flags. handleKey
 * routes by state: an idle account sends keys to MenuView with LEFT and RIGHT switching accounts;
 * otherwise the current contact list, an open chat listener, the captured soft keys, digit
 * shortcuts or the popup menu receive them. Every call sets needsRedraw, and draw only paints when
 * that flag is set and clears it afterwards. drawUnreadIcons is called from MainCanvas.drawChrome
 * to fill the footer centre.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MessengerScreen {
    /**
     * Set by handleKey and MainCanvas.requestRedraw, cleared by draw.
     */
    public static boolean needsRedraw = true;
    /**
     * When false, drawUnreadIcons draws nothing and returns false, so drawChrome shows the clock.
     */
    public static boolean showUnreadIcons = true;

    public static void handleKey(int keyCode, int action) {
        Account account = Account.current();
        try {
            if (Account.isIdle()) {
                // Checked before the game action so '4' and '6' reach MenuView even where the
                // device maps them to LEFT or RIGHT.
                if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
                    MenuView.handleKey(keyCode, action);
                } else {
                    switch (action) {
                        case Canvas.LEFT:
                            Account.selectPrevious();
                            break;
                        case Canvas.RIGHT:
                            Account.selectNext();
                            break;
                        default:
                            MenuView.handleKey(keyCode, action);
                            break;
                    }
                }
            } else {
                ListMenu list;
                // With no contact list, or while a popup is open, keys fall through to MenuNode
                // when rootMenu exists.
                if ((list = account.contactList) != null && !MenuView.popupOpen) {
                    ChatScreen listener;
                    // With screen state 2 and a listener, every key, soft keys included, goes to
                    // the chat listener.
                    if (Account.getScreenState() == 2 && (listener = list.session.listener) != null) {
                        listener.handleKey(keyCode, action);
                    } else if (keyCode == Settings.softLeftKey) {
                        // The left soft key replaces the shared root menu with one built from the
                        // list and opens it as a popup.
                        MainCanvas.rootMenu = list.buildCurrentMenu();
                        MenuView.popupOpen = true;
                    } else if (keyCode == Settings.softRightKey) {
                        MainCanvas.screenIndex = 1;
                        Navigator.goBack(false);
                    } else {
                        switch (keyCode) {
                            case Canvas.KEY_NUM0:
                                // '0' is consumed without effect so it never reaches the
                                // game-action fallback below.
                                break;
                            case Canvas.KEY_NUM1:
                                account.toggleGroups();
                                break;
                            case Canvas.KEY_NUM2:
                                account.moveSelection(true);
                                break;
                            case Canvas.KEY_NUM3:
                                list.moveToNextUnread(true);
                                break;
                            case Canvas.KEY_NUM4:
                                // '4' and '6' page the list by five entries.
                                list.moveBy(-5);
                                break;
                            case Canvas.KEY_NUM5:
                                account.toggleUnreadOnly();
                                break;
                            case Canvas.KEY_NUM6:
                                list.moveBy(5);
                                break;
                            case Canvas.KEY_NUM7:
                                account.toggleHideOffline();
                                break;
                            case Canvas.KEY_NUM8:
                                account.moveSelection(false);
                                break;
                            case Canvas.KEY_NUM9:
                                list.moveToNextUnread(false);
                                break;
                            default:
                                switch (action) {
                                    case Canvas.UP:
                                        list.moveUpAndScroll();
                                        break;
                                    case Canvas.DOWN:
                                        list.moveDownAndScroll();
                                        break;
                                    case Canvas.LEFT:
                                        Account.selectPrevious();
                                        break;
                                    case Canvas.RIGHT:
                                        Account.selectNext();
                                        break;
                                    case Canvas.FIRE:
                                        ListItem item;
                                        if ((item = list.getCurrent()) != null)
                                            item.activate();
                                        break;
                                }
                                break;
                        }
                    }
                } else if (MainCanvas.rootMenu != null)
                    MenuNode.handleKey(keyCode, action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        needsRedraw = true;
    }

    /**
     * Counts accounts with unread messages, then draws one icon per protocolIds entry whose
     * account has unread messages; the return value reflects the count, not how many icons were
     * drawn.
     */
    public static boolean drawUnreadIcons(Graphics g) {
        int iconCount = 0;
        if (showUnreadIcons) {
            try {
                for (byte i = 0; i < Account.count(); i++) {
                    if (Account.get(i).hasUnreadMessages())
                        iconCount++;
                }
            } catch (Exception ex) {
                // If counting fails part way, the count reached so far is used.
                ex.printStackTrace();
            }
            if (iconCount > 0) {
                // Icons are laid out 10 px apart, ending just left of centre. For example, 3
                // accounts with unread messages start at centre-30, then centre-20, then centre-10.
                int iconX = 10 * iconCount;
                for (int i = 0; i < Settings.protocolIds.length; i++) {
                    if (Settings.protocolIds[i] >= 0) {
                        Account account;
                        if ((account = Account.get(Settings.protocolIds[i])).hasUnreadMessages()) {
                            // Icons sit 6 px below the top of the footer bar.
                            g.drawImage(account.messageIcon, Settings.screenWidth / 2 - iconX, Settings.screenHeight - Images.footerBar.getHeight() + 6, 0);
                            iconX -= 10;
                        }
                    }
                }
            }
        }
        if (iconCount > 0)
            return true;
        return false;
    }

    public static void draw(Graphics g) {
        if (needsRedraw) {
            // An idle account shows MenuView; otherwise the current contact list is painted when
            // there is one.
            if (Account.isIdle())
                MenuView.paint(g);
            else {
                ListMenu list;
                if ((list = Account.currentContactList()) != null)
                    list.paint(g);
            }
            // The chrome is skipped in full-screen mode unless a popup is open. The right label is
            // cleared when Navigator.history is empty.
            if (!MenuView.fullScreen || MenuView.popupOpen) {
                String labelLeft = "Выбрать";
                String labelRight = "Назад";
                if (!MenuView.popupOpen)
                    labelLeft = "Меню";
                if (MenuView.popupOpen || MenuView.busy)
                    labelRight = "Отмена";
                else if (Navigator.history.size() < 1)
                    labelRight = "";
                MainCanvas.drawChrome(g, Account.displayName(), labelLeft, labelRight, MenuView.fullScreen, MenuView.progressText, MenuView.busy);
            }
            // Drawn last, at the origin, so the popup menu covers the list and chrome.
            if (MenuView.popupOpen)
                MenuNode.paintMenu(g, MainCanvas.rootMenu, 0, 0);
            needsRedraw = false;
        }
    }
}
