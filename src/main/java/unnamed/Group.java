package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;

public final class Group extends GroupItem {

	public SortedItemVector items;

	/**
	 * Copies session, group id, name and parentId from the base. items stays null until a public
	 * constructor sets it, which size() and itemCount() allow for.
	 */
	private Group(GroupItem grp) {
		super(grp.session, grp.groupId, grp.name, grp.parentId);
	}

	public Group(GroupItem base, SortedItemVector children) {
		this(base);
		items = children;
	}

	public Group(Account account, int id, String name, int type) {
		super(account, id, name, type);
		items = new SortedItemVector(8, true);
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public final Contact getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return (Contact) items.elementAt(index);
	}

	/**
	 * Every element must be a Contact with a non-null uin; returns null when none matches.
	 */
	public final Contact findItem(String uin) {
		for (int i = 0; i < items.size(); i++) {
			Contact item = getItem(i);
			if (item.uin.equals(uin)) {
				return item;
			}
		}
		return null;
	}

	public final int indexOf(ListItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (item.sameAs(getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	public final boolean removeItem(String uin) {
		return items.removeElement(findItem(uin));
	}

	public final int size() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * Inserts the item in sorted position, then sets its parentId to this group's id.
	 */
	public final void addContact(Contact item) {
		items.addSorted(item);
		item.parentId = super.groupId;
	}

	public final int countOnline() {
		int result = 0;
		Enumeration en = items.elements();
		while (en.hasMoreElements()) {
			Contact item = (Contact) en.nextElement();
			// Counts members whose status is non-zero.
			if (item.status != 0) {
				result++;
			}
		}
		return result;
	}

	public final int itemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	/**
	 * Gives "name (count)". Unlike size(), this needs items to be non-null.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.name);
		sb.append(" (");
		sb.append(items.size());
		sb.append(")");
		return sb.toString();
	}

	public final void decorateAlert(Alert alert) {
		StringBuffer sb = new StringBuffer();
		sb.append("Количество пользователей: ");
		sb.append(size());
		alert.setString(sb.toString());
	}
}
