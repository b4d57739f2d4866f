/*
 * Holds one screen's widgets in order, along with the results that FormLayout writes back
 * (contentHeight and laidOut) and scroll and selection state. contentWidth is fixed at
 * construction from the screen width. toString gives "[kind] title".
 */
package unnamed;

import java.util.Vector;

public final class Page {
    public boolean keepInHistory = true;

    public boolean trackPosition = false;
    public static IconItem[] links = null;
    public MenuNode menu = null;
    public int scrollY = 0;
    public int contentHeight = 0;
    public int selectedIndex = -1;

    public int contentWidth;
    public String title = null;

    public int backgroundColor = MainCanvas.backgroundColor;
    public Vector items = new Vector();
    public boolean laidOut = false;
    public final byte kind;

    public Page(String title) {
        // A page created with only a title gets kind 1.
        this(title, (byte) 1);
    }

    public Page(String title, byte kind) {
        // Width left for text after a 4 px margin and the scroll indicator image, e.g. a 176 px
        // screen with a 10 px bar gives 162.
        this.contentWidth = Settings.screenWidth - 4 - Images.scrollIndicator.getWidth();
        this.title = title;
        this.kind = kind;
    }

    public final void addItem(Widget widget) {
        this.items.addElement(widget);
    }

    public final void selectLink(int linkId) {
        // Appends every shared IconItem whose index equals linkId, once for each match. If linkId
        // is 0 or there are no links, the page is left unchanged.
        if (Page.links != null && linkId != 0) {
            for (int i = 0; i < Page.links.length; i++)
                if (Page.links[i].index == linkId) {
                    this.selectedIndex = 0;
                    this.addItem(Page.links[i]);
                }
        }
    }

    public final String toString() {
        return new StringBuffer().append("[").append(this.kind).append("] ").append(this.title).toString();
    }
}
