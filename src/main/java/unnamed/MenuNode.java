package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Node of a pop-up menu: a submenu when it has children, otherwise a leaf that runs either a packet
 * (through PacketHandler) or a command code on the current roster item. Leaves may sit in many
 * menus at once, so a node keeps no link to its parent; the open path is held by the submenus.
 */
public final class MenuNode {
    public static int bgColor = 0xffffff;
    public static int borderColor = 0xc7c7c7;
    public static int selectedBorderColor = 0xc90000;
    public static int selectedFillColor = 0xecf7ff;
    public static int dimTextColor = 0xc0c0c0;
    public static int textColor = 0x3c3c3c;

    public String title;
    public byte code = 0;
    public byte[] data = null;
    public boolean enabled = true;
    public Vector children = new Vector();
    public int selected = 0;
    public MenuNode open = null;

    public MenuNode(String title) {
        this.title = title;
    }

    public MenuNode(String title, byte[] packet) {
        this.title = title;
        this.data = packet;
    }

    public MenuNode(byte code, String title) {
        this.code = code;
        this.title = title;
    }

    public final void addChild(MenuNode child) {
        this.children.addElement(child);
    }

    public final void clearItems() {
        this.children.removeAllElements();
        this.selected = 0;
        this.open = null;
    }

    /**
     * Draws the children of root as a box standing on the footer bar, x to the right and y above
     * its usual place, then the open submenu a little further in.
     */
    public static void paintMenu(Graphics g, MenuNode root, int x, int y) {
        if (root == null || root.children.size() == 0)
            return;
        int rowHeight = FontHelper.fontHeight(FontHelper.fontFor(false)) + 4;
        int arrowWidth = FontHelper.textWidth(" >", FontHelper.fontFor(false));
        int width = 0;
        for (int i = 0; i < root.children.size(); i++)
            width = Math.max(width, FontHelper.textWidth(((MenuNode) root.children.elementAt(i)).title, FontHelper.fontFor(false)));
        width = Math.min(width + arrowWidth + 8, Settings.screenWidth - x - 2);
        int height = root.children.size() * rowHeight + 2;
        int left = x + 1;
        int top = Settings.screenHeight - Images.footerBar.getHeight() - y - height;
        if (top < 0)
            top = 0;
        g.setColor(bgColor);
        g.fillRect(left, top, width, height);
        g.setColor(borderColor);
        g.drawRect(left, top, width, height);
        for (int i = 0; i < root.children.size(); i++) {
            MenuNode child = (MenuNode) root.children.elementAt(i);
            int rowY = top + 1 + i * rowHeight;
            if (i == root.selected) {
                g.setColor(selectedFillColor);
                g.fillRect(left + 1, rowY, width - 2, rowHeight);
                g.setColor(selectedBorderColor);
                g.drawRect(left + 1, rowY, width - 2, rowHeight - 1);
            }
            int color = child.enabled ? textColor : dimTextColor;
            FontHelper.drawTextStyled(g, left + 4, rowY + 2, child.title, false, color);
            if (child.children.size() > 0)
                FontHelper.drawTextStyled(g, left + width - arrowWidth - 2, rowY + 2, " >", false, color);
        }
        if (root.open != null)
            paintMenu(g, root.open, x + width / 2, y + (root.children.size() - root.selected - 1) * rowHeight + 4);
    }

    /**
     * Works on MainCanvas.rootMenu while the menu is shown, and is the only place that closes it.
     */
    public static void handleKey(int keyCode, int gameAction) {
        MenuNode root = MainCanvas.rootMenu;
        MenuNode parent = null;
        MenuNode menu = root;
        while (menu.open != null) {
            parent = menu;
            menu = menu.open;
        }
        int count = menu.children.size();
        if (keyCode == Settings.softRightKey) {
            if (parent == null)
                close(root);
            else
                parent.open = null;
        } else if (keyCode == Settings.softLeftKey || gameAction == Canvas.FIRE) {
            if (count == 0)
                return;
            MenuNode child = (MenuNode) menu.children.elementAt(menu.selected);
            if (!child.enabled)
                return;
            if (child.children.size() > 0) {
                child.selected = 0;
                child.open = null;
                menu.open = child;
            } else {
                close(root);
                try {
                    if (child.data != null)
                        PacketHandler.handleSystemPacket(child.data);
                    else if (child.code != 0)
                        Account.currentContactList().getCurrent().executeCommand(child.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (count > 0 && gameAction == Canvas.UP) {
            menu.selected = (menu.selected + count - 1) % count;
        } else if (count > 0 && gameAction == Canvas.DOWN) {
            menu.selected = (menu.selected + 1) % count;
        }
        MainCanvas.requestRedraw();
    }

    private static void close(MenuNode root) {
        root.selected = 0;
        root.open = null;
        MenuView.popupOpen = false;
    }
}
