package unnamed;

import java.util.Enumeration;

public final class OfflineConnection extends ItemList {

	public final ListMenu menu;

	public OfflineConnection(ItemList source) {
		super(source);
		// Must be set before the loop below, because addItem reads menu.
		menu = source;
		ensureItemCapacity(source.columns.size());
		ensureGroupCapacity(source.rows.size());

		Enumeration en = source.rows.elements();
		while (en.hasMoreElements()) {
			Object obj = en.nextElement();
			if (obj != null) {
				addItem(new SortedEntry((Contact) obj));
			}
		}
	}

	public OfflineConnection(GroupedList source) {
		super((ListMenu) source);
		ensureItemCapacity(source.groups.size());
		// Leaves room for about eight contacts per group.
		ensureGroupCapacity(source.groups.size() * 8);
		menu = source;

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
	 * Columns are ignored, and allowsEdit returns false, so this list does not permit editing.
	 */
	public final void addColumn(GroupItem col) {
	}

	/**
	 * Only contacts with a positive info status go into rows. Every contact is added to menu
	 * unless menu already holds its uin, so repeats are skipped.
	 */
	public final void addItem(Contact item) {
		if (item != null) {
			if (item.getInfoStatus() > 0) {
				rows.addSorted(item);
			}
			if (!menu.hasItem(item.uin)) {
				menu.addItem(item);
			}
		}
	}

	public final boolean allowsEdit() {
		return false;
	}
}
