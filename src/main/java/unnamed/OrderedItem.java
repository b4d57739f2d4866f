package unnamed;

/** Item entry from ordered contact list. **/
public final class OrderedItem extends Contact {
	public OrderedItem(Contact item) {
		super(item.store, item.userId, item.name, item.rank, item.status);
		super.menu = item.menu;
	}

	/** Orders by action count first, then by the default order. **/
	public final int compareWith(MenuScreen item) {
		Contact other = null;

		if (item instanceof Contact) {
			other = (Contact) item;

			// Negative when this item has fewer actions; items that are not a Contact go straight
			// to the default order.
			int result = this.getActionCount() - other.getActionCount();

			if (result != 0)
				return result;
		}

		return super.compareWith(item);
	}
}
