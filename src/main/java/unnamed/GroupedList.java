package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GroupedList extends ListMenu {
	public SortedItemVector groups;
	public int groupIndex;
	public int itemIndex;

	public GroupedList(Account session, DataInputStream input) throws IOException {
		super(session, input);
		topItem = groupAt(0);
	}

	public GroupedList(ItemList other) {
		super(other);
		ListItem selection = other.getCurrent();
		Vector groupDefs = other.groups;
		Vector items = other.contacts;
		int groupCount = groupDefs.size();
		SortedItemVector[] grouped = new SortedItemVector[groupCount];

		for (int index = 0; index < groupCount; ++index) {
			// Splits rows evenly with double headroom, e.g. 10 rows and 4 groups give 5 slots
			// each. Needs at least one group definition, since zero divides by zero.
			grouped[index] = new SortedItemVector(items.size() * 2 / groupCount, true);
		}

		for (int index = 0; index < items.size(); ++index) {
			Contact item = (Contact) items.elementAt(index);
			boolean unassigned = true;

			for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
				if (item.parentId == ((GroupItem) groupDefs.elementAt(groupIndex)).groupId) {
					// A non-empty row list requires other to have a current selection.
					if (selection.sameAs(item)) {
						this.groupIndex = groupIndex;
					}

					grouped[groupIndex].addSorted(item);
					unassigned = false;
					break;
				}
			}

			// Rows whose parentId matches no group fall into group 0.
			if (unassigned) {
				grouped[0].addSorted(item);
			}
		}

		// Sorted inserts move items, so the index is taken once the group is full.
		itemIndex = grouped[this.groupIndex].indexOf(selection);
		groups = new SortedItemVector(groupCount, true);

		for (int index = 0; index < groupCount; ++index) {
			groups.addSorted(new Group((GroupItem) groupDefs.elementAt(index), grouped[index]));
		}

		// The first row shown; without one the list never scrolls.
		topItem = groupAt(0);
		adjustScroll();
	}

	public final void ensureGroupCapacity(int capacity) {
		groups = new SortedItemVector(capacity, true);
	}

	public final void ensureContactCapacity(int capacity) {
	}

	private Group firstGroup() {
		return groupAt(0);
	}

	/**
	 * An existing group is replaced at its old index, keeping its position. New groups are
	 * inserted in sort order.
	 */
	private void putGroup(GroupItem item) {
		int index;
		if ((index = groups.indexOfItem(item)) >= 0) {
			groups.removeElementAt(index);
			groups.insertItem(item, index);
		} else {
			groups.addSorted(item);
		}

	}

	public final GroupItem addGroup(int groupId, String name, int parentId) {
		GroupItem item = new Group(session, groupId, name, parentId);
		putGroup(item);
		return item;
	}

	/**
	 * Contacts with parentId 0 or below, or with no matching group, go to the first group. With no
	 * groups this throws.
	 */
	public final void addItem(Contact item) {
		Enumeration groupEnum = groups.elements();
		Group group;
		if (item.parentId > 0) {
			while (groupEnum.hasMoreElements()) {
				group = (Group) groupEnum.nextElement();
				if (group.groupId == item.parentId) {
					group.addContact(item);
					return;
				}
			}
		}

		firstGroup().addContact(item);
	}

	public final boolean isGrouped() {
		return true;
	}

	public final Contact findItem(String uin) {
		for (int index = 0; index < groups.size(); ++index) {
			Group group;
			Contact item;
			if ((item = (group = groupAt(index)).findItem(uin)) != null) {
				return item;
			}
		}

		return null;
	}

	public final GroupItem findGroup(int groupId) {
		for (int index = 0; index < groups.size(); ++index) {
			Group group;
			if ((group = groupAt(index)).groupId == groupId) {
				return group;
			}
		}

		return null;
	}

	/**
	 * An itemIndex of -1 means the group header itself is selected.
	 */
	public final ListItem getCurrent() {
		Group group = selectedGroup();
		if (group == null) {
			return null;
		} else if (itemIndex < 0) {
			return group;
		} else {
			return currentItem();
		}
	}

	public final Contact currentItem() {
		Group group = selectedGroup();
		if (group == null) {
			return null;
		} else {
			return group.getItem(itemIndex);
		}
	}

	private Group selectedGroup() {
		return groupAt(groupIndex);
	}

	public final Group groupAt(int index) {
		return index >= 0 && index < groups.size() ? (Group) groups.elementAt(index) : null;
	}

	/**
	 * Yields each group header followed by its items. With visibleOnly, collapsed groups yield
	 * only the header. An itemIndex of -1 marks the header.
	 */
	public final Enumeration enumerate(boolean visibleOnly) {
		return new Enumeration() {
			public int groupIndex;
			public int itemIndex;
			private final boolean filterEnabled;

			{
				this.filterEnabled = visibleOnly;
				this.groupIndex = 0;
				this.itemIndex = -1;
			}


			public final boolean hasMoreElements() {
				return this.peekItem() != null;
			}

			private ListItem peekItem() {
				Group group = groupAt(this.groupIndex);
				return group != null && this.itemIndex >= 0 ? group.getItem(this.itemIndex) : group;
			}

			// The result is peeked before advancing, so after a group's last item the cursor moves
			// to the next header.
			public final Object nextElement() {
				ListItem result = this.peekItem();
				Group group = groupAt(this.groupIndex);
				++this.itemIndex;
				if (group == null || this.filterEnabled && !group.expanded || this.itemIndex >= group.itemCount()) {
					++this.groupIndex;
					this.itemIndex = -1;
				}

				return result;
			}
		};
	}

	/**
	 * A group must exist for item.parentId, or this throws NullPointerException. Returns the new
	 * group id, which is also written to item.parentId.
	 */
	public final int moveToGroup(Contact item, GroupItem targetGroup) {
		Group sourceGroup = (Group) findGroup(item.parentId);
		Group destGroup = (Group) targetGroup;
		sourceGroup.removeItem(item.uin);
		destGroup.addContact(item);
		return item.parentId = targetGroup.groupId;
	}

	public final boolean removeGroup(int groupId) {
		return groups.removeElement(findGroup(groupId));
	}

	/**
	 * Wraps from the first group to the last. Entering an expanded group lands on its last item,
	 * and items failing isSelectable are stepped over toward the header.
	 */
	public final boolean moveUp() {
		if (groupIndex < 0) {
			groupIndex = 0;
			itemIndex = 0;
		} else if (itemIndex >= -1) {
			Group group = selectedGroup();
			if (group.expanded && itemIndex >= 0) {
				--itemIndex;
			} else {
				if (groupIndex <= 0) {
					groupIndex = groups.size() - 1;
				} else {
					--groupIndex;
				}

				group = selectedGroup();
				itemIndex = group.expanded ? group.itemCount() - 1 : -1;
			}

			// skip items that cannot be selected
			while (itemIndex >= 0 && !getCurrent().isSelectable()) {
				--itemIndex;
			}
		} else {
			itemIndex = -1;
		}

		return true;
	}

	/**
	 * Steps over items failing isSelectable. On a collapsed group, or past the last item, moves to
	 * the next header, wrapping to the first group.
	 */
	public final boolean moveDown() {
		if (groupIndex >= 0) {
			Group group = selectedGroup();

			do {
				++itemIndex;
			} while (itemIndex < group.itemCount() && !getCurrent().isSelectable());

			if (!group.expanded || itemIndex >= group.itemCount()) {
				++groupIndex;
				if (groupIndex >= groups.size()) {
					groupIndex = 0;
				}

				itemIndex = -1;
			}
		} else {
			groupIndex = itemIndex = 0;
		}

		return true;
	}

	public final boolean atTop() {
		return groupIndex == 0 && itemIndex == -1;
	}

	/**
	 * An empty group list throws here, since index -1 is read.
	 */
	public final boolean atBottom() {
		int lastGroupIndex = groups.size() - 1;
		return groupIndex >= lastGroupIndex && itemIndex >= ((Group) groups.elementAt(lastGroupIndex)).size() - 1;
	}

	public final boolean selectNode(ListItem target) {
		if (target instanceof Contact) {
			Contact item = (Contact) target;

			for (int groupIdx = 0; groupIdx < groups.size(); ++groupIdx) {
				Group group;
				int itemIdx;
				if ((itemIdx = (group = groupAt(groupIdx)).indexOf(item)) >= 0) {
					groupIndex = groupIdx;
					itemIndex = itemIdx;
					return true;
				}
			}
		}

		// Only reached when the target is not found.
		adjustScroll();
		return false;
	}

	/**
	 * Rows before topItem are not drawn but still count toward scrollHeight. Returns the menu of
	 * the selected row.
	 */
	public final MenuNode paintList(Graphics g) {
		MenuNode result = null;
		listTop = Images.headerBar.getHeight();
		int y = listTop;
		boolean hidden = topItem != null;
		int scrollHeight = 0;
		int scrollTop = 0;
		// The highlight is at least one font line high.
		int highlightHeight = super.session.iconHeight < FontHelper.currentHeight() ? FontHelper.currentHeight() : super.session.iconHeight;

		for (int groupIdx = 0; groupIdx < groups.size(); ++groupIdx) {
			Group group;
			if ((group = groupAt(groupIdx)) != null) {
				if (hidden && group == topItem) {
					hidden = false;
				}

				if (!hidden) {
					int textColor = 0;
					if (groupIndex == groupIdx) {
						if (itemIndex < 0) {
							g.setColor(8421504);
							g.fillRect(0, y, Settings.screenWidth - 1, highlightHeight);
							result = group.buildMenu();
							scrollTop = scrollHeight;
							textColor = MainCanvas.textColor;
						} else {
							Contact item;
							if ((item = group.getItem(itemIndex)) != null) {
								result = item.buildMenu();
							}

							scrollTop = scrollHeight + getRowHeight() * (itemIndex + 1);
						}
					}

					// Stops once y reaches the footer area. The selection for this group has
					// already been resolved above.
					if (y >= Settings.screenHeight - Images.footerBar.getHeight()) {
						break;
					}

					try {
						// Icon 1 marks an expanded group, 2 a collapsed group holding a contact
						// with unread messages, and 0 anything else. A failing draw is logged so
						// painting continues.
						int statusIcon = 0;
						if (!group.expanded) {
							Enumeration items = group.items.elements();

							while (items.hasMoreElements()) {
								Contact contact = (Contact) items.nextElement();
								if (contact.getUnreadCount() > 0) {
									statusIcon = 2;
									break;
								}
							}
						} else {
							statusIcon = 1;
						}

						g.drawImage(super.session.groupImage(statusIcon), 5, y, 0);
					} catch (Exception statusEx) {
						statusEx.printStackTrace();
					}

					int totalItems = group.size();
					int onlineItems = group.countOnline();
					// e.g. "Friends (3/10)": online count over total.
					String title = group.name + " (" + onlineItems + "/" + totalItems + ")";
					FontHelper.drawTextColor(g, 5 + super.session.iconWidth + 2, y, title, textColor);
					y += getRowHeight();
				}

				scrollHeight += getRowHeight();
				if (group.expanded) {
					int iconOffset = 5 + super.session.iconWidth;
					scrollHeight += getRowHeight() * group.size();
					y = paintItems(g, group.items, iconOffset, y, groupIndex == groupIdx ? itemIndex : -1, hidden);
					if (hidden && group.indexOf(topItem) >= 0) {
						hidden = false;
					}
				}
			}
		}

		// A first row that has left the list hid every row, so the next frame starts at the top.
		if (hidden) {
			topItem = groupAt(0);
			MainCanvas.requestRedraw();
		}

		MenuView.paintScrollbar(g, scrollHeight, scrollTop);
		return result;
	}

	/**
	 * Checks every item, including those in collapsed groups.
	 */
	public final boolean hasUnread() {
		for (int groupIdx = 0; groupIdx < groups.size(); ++groupIdx) {
			Group group;
			if ((group = groupAt(groupIdx)) != null) {
				for (int itemIdx = 0; itemIdx < group.itemCount(); ++itemIdx) {
					if (group.getItem(itemIdx).getUnreadCount() > 0) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * After removals, steps back to the nearest existing group, then to a selectable item or its
	 * header.
	 */
	public final void ensureSelection() {
		Group group = selectedGroup();

		while (group == null && groupIndex > 0) {
			--groupIndex;
			group = selectedGroup();
			itemIndex = group != null && group.expanded ? group.size() - 1 : -1;
		}

		while (itemIndex >= 0 && (getCurrent() == null || !getCurrent().isSelectable())) {
			--itemIndex;
		}

	}

	public final GroupItem getGroupAt(int index) {
		return groupAt(index);
	}

	public final boolean hasItem(String uin) {
		for (int index = 0; index < groups.size(); ++index) {
			Group group;
			if ((group = groupAt(index)).findItem(uin) != null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * groupId is matched against group ids. An existing uin is updated in place and returns false;
	 * false also means no group matched. A new contact is removed from group 999999999, which is
	 * dropped once empty.
	 */
	public final boolean putItem(String uin, String nickname, int groupId, byte status) {
		for (int index = 0; index < groups.size(); ++index) {
			Group group;
			if ((group = groupAt(index)).groupId == groupId) {
				Contact item;
				if ((item = group.findItem(uin)) != null) {
					item.nickname = nickname;
					item.status = status;
					return false;
				}

				// Status is mapped only for session type 0.
				if (super.session.type == 0) {
					status = Contact.mapStatus(status);
				}

				item = new Contact(super.session, uin, nickname, groupId, status);
				group.addContact(item);
				Group orphanGroup;
				if ((orphanGroup = (Group) findGroup(999999999)) != null) {
					orphanGroup.removeItem(uin);
					if (orphanGroup.size() == 0) {
						groups.removeElement(orphanGroup);
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Counts removals across all groups, since one uin may appear in several.
	 */
	public final int removeItem(String uin) {
		int removed = 0;

		for (int index = 0; index < groups.size(); ++index) {
			Group group;
			if ((group = groupAt(index)).removeItem(uin)) {
				++removed;
			}
		}

		return removed;
	}

	public final SortedItemVector getGroupVector() {
		return groups;
	}

	/**
	 * When toGroupId is negative or has no group, items are only removed from the source. Returns
	 * the number removed.
	 */
	public final int moveGroupContacts(int fromGroupId, int toGroupId) {
		int updated = 0;
		Group source = (Group) findGroup(fromGroupId);
		if (source != null) {
			Group target = toGroupId < 0 ? null : (Group) findGroup(toGroupId);

			// From the end, so a removal shifts no contact still to be visited.
			for (int index = source.itemCount() - 1; index >= 0; --index) {
				Contact contact;
				if (source.items.removeElement(contact = source.getItem(index))) {
					if (target != null) {
						target.addContact(contact);
					}

					++updated;
				}
			}
		}

		return updated;
	}
}
