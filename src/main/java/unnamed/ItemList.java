package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class ItemList extends ListMenu
{
    public SortedItemVector contacts;
    public SortedItemVector groups;
    public int selectedIndex;
    
    /**
     * Copies the groups of other and all their contacts. contacts is sized to
     * the total contact count. The current item of other decides selectedIndex.
     */
    public ItemList(final GroupedList other) {
        super(other);
        if (other != null && other.groups.size() > 0) {
            final Contact contact = other.currentItem();
            int n = 0;
            this.groups = new SortedItemVector(other.groups.size(), true);
            for (int i = 0; i < other.groups.size(); ++i) {
                final Group group = (Group)other.groups.elementAt(i);
                final GroupItem groupItem = new GroupItem(super.session, group.groupId, group.name, group.parentId);
                this.groups.addSorted(groupItem);
                n += group.size();
            }
            this.contacts = new SortedItemVector(n, true);
            Contact selected = null;
            for (int j = 0; j < other.groups.size(); ++j) {
                final Group group2 = (Group)other.groups.elementAt(j);
                final Enumeration elements = group2.items.elements();
                while (elements.hasMoreElements()) {
                    final Contact contact2 = (Contact)elements.nextElement();
                    this.contacts.addSorted(contact2);
                    // The last matching contact wins.
                    if (contact2.sameAs(contact)) {
                        selected = contact2;
                    }
                }
            }
            // Sorted inserts move contacts, so the index is taken once all contacts are in.
            this.selectedIndex = Math.max(0, this.contacts.indexOf(selected));
        }
    }
    
    public ItemList(final ListMenu listMenu) {
        super(listMenu);
    }
    
    public final void ensureGroupCapacity(final int capacity) {
        this.groups = new SortedItemVector(capacity, true);
    }
    
    public final void ensureContactCapacity(final int capacity) {
        this.contacts = new SortedItemVector(capacity, true);
    }
    
    public void insertGroup(final GroupItem groupItem) {
        this.groups.addSorted(groupItem);
    }
    
    public final GroupItem addGroup(final int groupId, final String name, final int parentId) {
        final GroupItem groupItem = new GroupItem(super.session, groupId, name, parentId);
        this.insertGroup(groupItem);
        return groupItem;
    }
    
    public void addItem(final Contact contact) {
        this.contacts.addSorted(contact);
    }
    
    public final boolean isGrouped() {
        return false;
    }
    
    public final Contact findItem(final String uin) {
        final Enumeration elements = this.contacts.elements();
        while (elements.hasMoreElements()) {
            final Contact contact;
            if ((contact = (Contact)elements.nextElement()).uin.equals(uin)) {
                return contact;
            }
        }
        return null;
    }
    
    public final GroupItem findGroup(final int groupId) {
        final Enumeration elements = this.groups.elements();
        while (elements.hasMoreElements()) {
            final GroupItem groupItem;
            if ((groupItem = (GroupItem)elements.nextElement()).groupId == groupId) {
                return groupItem;
            }
        }
        return null;
    }
    
    public final ListItem getCurrent() {
        if (this.contacts.size() == 0) {
            return null;
        }
        return this.contacts.itemAt(this.selectedIndex);
    }
    
    /**
     * The flag is ignored; the contacts are always returned.
     */
    public final Enumeration enumerate(final boolean visibleOnly) {
        return this.contacts.elements();
    }
    
    public final boolean moveUp() {
        final int selectedIndex = this.selectedIndex;
        do {
            // Any index of 0 or less, including -1, wraps to the last row.
            if (this.selectedIndex <= 0) {
                this.selectedIndex = this.contacts.size() - 1;
            }
            else {
                --this.selectedIndex;
            }
        } while (this.getCurrent() != null && !this.getCurrent().isSelectable() && selectedIndex != this.selectedIndex);
        return selectedIndex != this.selectedIndex;
    }
    
    public final boolean moveDown() {
        final int selectedIndex = this.selectedIndex;
        do {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.contacts.size()) {
                this.selectedIndex = 0;
            }
        } while (this.getCurrent() != null && !this.getCurrent().isSelectable() && selectedIndex != this.selectedIndex);
        return selectedIndex != this.selectedIndex;
    }
    
    /**
     * Row 0 counts as top, as does -1 in an empty list.
     */
    public final boolean atTop() {
        return this.selectedIndex <= 0;
    }
    
    public final boolean atBottom() {
        return this.selectedIndex >= this.contacts.size() - 1;
    }
    
    /**
     * Selects the first equal row. adjustScroll runs only when nothing matched.
     */
    public final boolean selectNode(final ListItem listItem) {
        for (int i = 0; i < this.contacts.size(); ++i) {
            if (this.contacts.itemAt(i).sameAs(listItem)) {
                this.selectedIndex = i;
                return true;
            }
        }
        this.adjustScroll();
        return false;
    }
    
    public final MenuNode paintList(final Graphics graphics) {
        // The list starts below the header bar image, so Images.loadImages must have run.
        super.listTop = Images.headerBar.getHeight();
        // A first row that has left the list would hide every row, and none at all stops the
        // scrolling, so the list then starts at its top.
        if (!this.contacts.contains(super.topItem)) {
            super.topItem = this.contacts.itemAt(0);
        }
        this.paintItems(graphics, this.contacts, 5, super.listTop, this.selectedIndex, super.topItem != null);
        // Content length and offset are both given in units of getRowHeight(). For example, 10
        // rows of 25 px gives 250, and row 3 starts at 75.
        MenuView.paintScrollbar(graphics, this.contacts.size() * this.getRowHeight(), this.selectedIndex * this.getRowHeight());
        if (this.contacts.size() == 0) {
            return null;
        }
        return ((Contact)this.contacts.elementAt(this.selectedIndex)).buildMenu();
    }
    
    /**
     * True as soon as any row reports getUnreadCount() above zero.
     */
    public final boolean hasUnread() {
        for (int i = 0; i < this.contacts.size(); ++i) {
            if (((Contact)this.contacts.elementAt(i)).getUnreadCount() > 0) {
                return true;
            }
        }
        return false;
    }
    
    public final void ensureSelection() {
        int selectedIndex = this.selectedIndex;
        while (selectedIndex >= 0 && (this.contacts.itemAt(selectedIndex) == null || !this.contacts.itemAt(selectedIndex).isSelectable())) {
            --selectedIndex;
        }
        if (selectedIndex < 0) {
            selectedIndex = this.selectedIndex;
            while (selectedIndex < this.contacts.size() && (this.contacts.itemAt(selectedIndex) == null || !this.contacts.itemAt(selectedIndex).isSelectable())) {
                ++selectedIndex;
            }
            if (selectedIndex >= this.contacts.size()) {
                return;
            }
        }
        this.selectedIndex = selectedIndex;
    }
    
    public final GroupItem getGroupAt(final int index) {
        return (GroupItem)this.groups.elementAt(index);
    }
    
    public final boolean hasItem(final String uin) {
        for (int i = 0; i < this.contacts.size(); ++i) {
            final Contact contact;
            if ((contact = (Contact)this.contacts.elementAt(i)).uin.equals(uin)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns true only when a new item was created. Otherwise it updates nickname, parentId and
     * status in place.
     */
    public final boolean putItem(final String uin, final String nickname, final int parentId, final byte status) {
        final Contact contact;
        if ((contact = this.findItem(uin)) == null) {
            this.createItem(uin, nickname, parentId, status);
            return true;
        }
        contact.nickname = nickname;
        contact.parentId = parentId;
        contact.status = status;
        return false;
    }
    
    public final int removeItem(final String uin) {
        int removed = 0;
        for (int i = 0; i < this.contacts.size(); ++i) {
            final Contact contact;
            if ((contact = (Contact)this.contacts.elementAt(i)).uin.equals(uin)) {
                this.contacts.removeElementAt(i);
                // Steps back so the row shifted into slot i is checked too. Every duplicate of the
                // uin is removed and counted.
                --i;
                ++removed;
            }
        }
        return removed;
    }
    
    public final int moveToGroup(final Contact contact, final GroupItem groupItem) {
        // A contact belongs to a group through parentId, which holds the group id. This stores that
        // id and returns it.
        return contact.parentId = groupItem.groupId;
    }
    
    /**
     * Contacts whose parentId equals groupId are dropped before the group itself. The result tells
     * whether the group was in groups.
     */
    public final boolean removeGroup(final int groupId) {
        final GroupItem group = this.findGroup(groupId);
        for (int i = 0; i < this.contacts.size(); ++i) {
            final Contact contact;
            if ((contact = (Contact)this.contacts.elementAt(i)).parentId == groupId) {
                this.contacts.removeElement(contact);
                --i;
            }
        }
        return this.groups.removeElement(group);
    }
    
    /**
     * Returns groups, the group list, not the contacts.
     */
    public final SortedItemVector getGroupVector() {
        return this.groups;
    }
    
    /**
     * Moves contacts from group i to group toGroupId, or removes them when toGroupId is negative,
     * and returns how many were affected. Nothing changes when group i is unknown, or when
     * toGroupId is not negative and group toGroupId is unknown.
     */
    public final int moveGroupContacts(int i, final int toGroupId) {
        int moved = 0;
        final GroupItem group;
        if ((group = this.findGroup(i)) != null) {
            GroupItem target;
            if (toGroupId < 0) {
                target = null;
            }
            else {
                target = this.findGroup(toGroupId);
            }
            for (i = 0; i < this.contacts.size(); ++i) {
                final Contact contact;
                if ((contact = (Contact)this.contacts.elementAt(i)).parentId == group.groupId) {
                    if (toGroupId < 0) {
                        this.contacts.removeElementAt(i);
                        --i;
                        ++moved;
                    }
                    else if (target != null) {
                        contact.parentId = toGroupId;
                        ++moved;
                    }
                }
            }
        }
        return moved;
    }
}
