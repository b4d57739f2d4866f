/*
 * Keeps one group's contacts in a SortedItemList and answers lookups, counts and display text over
 * it. One constructor wraps an existing GroupItem's store, id, name and rank and adopts a supplied
 * list; the other starts an empty list with initial size 8. Only getContactCount and getSize check
 * for a null list; the other methods index it directly.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;

public final class ContactGroup extends GroupItem {

    private SortedItemList contacts;

    private ContactGroup(GroupItem group) {
        super(group.store, group.getId(), group.getName(), group.getRank());
    }

    public ContactGroup(GroupItem group, SortedItemList contacts) {
        this(group);
        this.contacts = contacts;
    }

    public ContactGroup(MessengerAccount host, int id, String name, int rank) {
        super(host, id, name, rank);
        this.contacts = new SortedItemList(8, true);
    }

    public final Contact getContact(int index) {
        if(index >= 0 && index < this.contacts.size()) {
            return (Contact)this.contacts.elementAt(index);
        }
                else {
            return null;
        }
    }

    /**
     * Linear scan by getUserId that returns the first match, or null when none matches or the
     * group is empty.
     */
    public final Contact findContact(String id) {
        Contact contact;
        for(int i = 0; i < this.contacts.size(); ++i) {
            if((contact = this.getContact(i)).getUserId().equals(id)) {
                return contact;
            }
        }

        return null;
    }

    /**
     * Index of the first contact that item.isSameAs accepts, or -1 when none does.
     */
    public final int indexOfContact(MenuScreen item) {
        for(int i = 0; i < this.contacts.size(); ++i) {
            if(item.isSameAs(this.getContact(i))) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the result of removeElement for whatever findContact gives, which is null when no
     * user id matches.
     */
    public final boolean removeContact(String id) {
        return this.contacts.removeElement(this.findContact(id));
    }

    public final int getContactCount() {
        return this.contacts == null?0:this.contacts.size();
    }

    public final SortedItemList getContacts() {
        return this.contacts;
    }

    public final void applyTo(Contact contact) {
        this.contacts.addItem(contact);
        contact.rank = super.groupId;
    }

    /**
     * Counts contacts whose getStatus() is not 0, so statuses 0, 2 and 1 give 2.
     */
    public final int countOnline() {
        int count = 0;
        Enumeration enumeration = this.contacts.elements();

        while(enumeration.hasMoreElements()) {
            if(((Contact)enumeration.nextElement()).getStatus() != 0) {
                ++count;
            }
        }

        return count;
    }

    public final int getSize() {
        return this.contacts == null?0:this.contacts.size();
    }

    /**
     * Name followed by the contact count in brackets, e.g. a name "Work" with three contacts gives
     * "Work (3)".
     */
    public final String toString() {
        return new StringBuffer().append(super.name).append(" (").append(this.contacts.size()).append(")").toString();
    }

    protected final void decorateAlert(Alert alert) {
        alert.setString(new StringBuffer().append("Количество пользователей: ").append(this.getContactCount()).toString());
    }
}
