package unnamed;

/** Item entry from ordered contact list. **/
public final class SortedEntry extends Contact {
	public SortedEntry(Contact item) {
		super(item.session, item.uin, item.nickname, item.parentId, item.status);
		super.chat = item.chat;
	}

	/** Orders by unread count first, then by the default order. **/
	public final int compareTo(ListItem item) {
		Contact other = null;

		if (item instanceof Contact) {
			other = (Contact) item;

			// Negative when this item has fewer unread messages; items that are not a Contact go straight
			// to the default order.
			int result = this.getUnreadCount() - other.getUnreadCount();

			if (result != 0)
				return result;
		}

		return super.compareTo(item);
	}
}
