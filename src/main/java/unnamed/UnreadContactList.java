package unnamed;

import java.util.Enumeration;

public final class UnreadContactList extends ItemList {

	public final ListMenu fullList;

	public UnreadContactList(ItemList source) {
		super(source);
		// Must be set before the loop below, because addItem reads fullList.
		fullList = source;
		ensureGroupCapacity(source.groups.size());
		ensureContactCapacity(source.contacts.size());

		Enumeration en = source.contacts.elements();
		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (obj != null) {
				addItem(new SortedEntry((Contact) obj));
			}
		}
	}

	public UnreadContactList(GroupedList source) {
		super((ListMenu) source);
		ensureGroupCapacity(source.groups.size());
		// Leaves room for about eight contacts per group.
		ensureContactCapacity(source.groups.size() * 8);
		fullList = source;

		for (int i = 0; i < source.groups.size(); i++) {
			Group group = source.groupAt(i);
			if (group != null) {
				Enumeration en = group.items.elements();
				while (en.hasMoreElements()) {
					Object obj = en.nextElement();
					if (obj != null) {
						addItem(new SortedEntry((Contact) obj));
					}
				}
			}
		}
	}

	/**
	 * Groups are ignored, and allowsEdit returns false, so this list does not permit editing.
	 */
	public final void insertGroup(GroupItem col) {
	}

	/**
	 * Only contacts with unread messages go into contacts. Every contact is added to fullList
	 * unless fullList already holds its uin, so repeats are skipped.
	 */
	public final void addItem(Contact item) {
		if (item != null) {
			if (item.getUnreadCount() > 0) {
				contacts.addSorted(item);
			}
			if (!fullList.hasItem(item.uin)) {
				fullList.addItem(item);
			}
		}
	}

	public final boolean allowsEdit() {
		return false;
	}
}
