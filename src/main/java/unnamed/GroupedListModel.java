/*
 * Keeps contacts in a sorted list of ContactGroup objects and shows them as a tree: each group has
 * a header row, and an expanded group also shows its contacts. The selection is the pair
 * groupIndex/itemIndex, where itemIndex -1 means the group header. moveNext, movePrevious, accepts
 * and ensureSelection change the selection, and currentItem and createRenderer read it. The
 * inherited cursor field holds the first row to draw. A contact goes into the group whose id
 * equals its rank, and into the group at index 0 when no group matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GroupedListModel extends ItemList2 {

	protected SortedItemList groups;
	/**
	 * Position of the selected group in groups; moveNext and movePrevious treat a negative value
	 * as no selection.
	 */
	private int groupIndex;
	/**
	 * Selected row within that group: -1 is the header, and 0 and up are contact positions.
	 */
	private int itemIndex;

	public GroupedListModel(MessengerAccount owner, DataInputStream dis) {
		super(owner, dis);
		this.cursor = this.getGroup(0);
	}

	/**
	 * Splits the source's flat entry list into one sorted list per group of the source and carries
	 * the source's current item over as the selection.
	 */
	public GroupedListModel(ItemList source) {
		super(source);
		MenuScreen item = source.currentItem();

		Vector groupInfos = source.getEntries();
		Vector allEntries = source.getEntryList();

		int groupCount = groupInfos.size();
		SortedItemList[] tempGroups = new SortedItemList[groupCount];

		for (int j = 0; j < tempGroups.length; j++) {
			// Capacity is twice the average group size; for example, 10 entries in 4 groups give
			// (10 << 1) / 4 = 5. The source must have at least one group, or this division throws.
			tempGroups[j] = new SortedItemList((allEntries.size() << 1) / groupCount, true);
		}

		for (int i = 0; i < allEntries.size(); i++) {
			Contact entry = (Contact) allEntries.elementAt(i);

			boolean placed = false;
			for (int j = 0; j < groupCount; j++) {
				if (entry.getRank() == ((GroupItem) groupInfos.elementAt(j)).groupId) {
					// If no entry matches the current item, groupIndex keeps its default of 0.
					if (item.isSameAs(entry)) {
						groupIndex = j;
					}
					tempGroups[j].addItem(entry);
					placed = true;
					break;
				}
			}
			// An entry whose rank matches no group id goes to the first group.
			if (!placed) {
				tempGroups[0].addItem(entry);
			}
		}

		// Sorted inserts move entries, so the source's current item is looked up once its group is
		// full.
		itemIndex = tempGroups[groupIndex].indexOf(item);
		this.groups = new SortedItemList(groupCount, true);
		for (int j = 0; j < groupCount; j++) {
			this.groups.addItem(new ContactGroup((GroupItem) groupInfos.elementAt(j), tempGroups[j]));
		}
		// The first row shown; without one the list never scrolls.
		this.cursor = this.getGroup(0);
		this.scrollIntoView();
	}

	/**
	 * Drops every group held so far and starts an empty list with the given capacity.
	 */
	protected final void ensureGroupCapacity(int capacity) {
		this.groups = new SortedItemList(capacity, true);
	}

	protected final void ensureContactCapacity(int capacity) {
	}

	/**
	 * A new group that isSameAs an existing one takes the existing group's slot, so its position
	 * does not change; otherwise it is inserted in sorted order.
	 */
	protected final GroupItem addGroup(int groupId, String groupName, int parent) {
		ContactGroup group = new ContactGroup(host, groupId, groupName, 0);
		int index;
		if ((index = this.groups.findIndex(group)) >= 0) {
			this.groups.removeElementAt(index);
			this.groups.insertItem(group, index);
		} else {
			this.groups.addItem(group);
		}
		return group;
	}

	/**
	 * Hands the contact to the group whose groupId equals its rank. A rank of zero or less, or a
	 * rank that no group has, sends it to the group at index 0.
	 */
	public final void addEntry(Contact contact) {
		Enumeration groupEnum = this.groups.elements();
		if (contact.rank > 0) {
			do {
				if (!groupEnum.hasMoreElements()) {
					break;
				}
				ContactGroup group;
				if ((group = (ContactGroup) groupEnum.nextElement()).groupId == contact.rank) {
					group.applyTo(contact);
					return;
				}
			} while (true);
		}
		this.getGroup(0).applyTo(contact);
	}

	public final boolean hasEntries() {
		return true;
	}

	/**
	 * Searches the groups in order, so a contact listed in several groups is found in the one with
	 * the lowest index.
	 */
	public final Contact findEntry(String contactId) {
		for (int i = 0; i < this.groups.size(); i++) {
			ContactGroup group;
			Contact contact;
			if ((contact = (group = this.getGroup(i)).findContact(contactId)) != null) {
				return contact;
			}
		}
		return null;
	}

	protected final GroupItem findGroup(int groupId) {
		for (int i = 0; i < this.groups.size(); i++) {
			GroupItem group;
			if ((group = this.getGroup(i)).groupId == groupId) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns null when groupIndex is out of range. When itemIndex is -1 or lower, the group
	 * itself is the selected row.
	 */
	public final MenuScreen currentItem() {
		ContactGroup group;
		if ((group = currentGroup()) == null) {
			return null;
		} else if (this.itemIndex < 0) {
			return group;
		} else {
			return getCurrentEntry();
		}
	}

	public final Contact getCurrentEntry() {
		ContactGroup group;
		if ((group = currentGroup()) == null) {
			return null;
		} else {
			return group.getContact(this.itemIndex);
		}
	}

	private ContactGroup currentGroup() {
		return this.getGroup(this.groupIndex);
	}

	/**
	 * An index out of range, including a negative one, gives null instead of throwing.
	 */
	public final ContactGroup getGroup(int index) {
		if (index >= 0 && index < this.groups.size()) {
			return (ContactGroup) this.groups.elementAt(index);
		} else {
			return null;
		}
	}

	protected final Enumeration items(boolean flat) {
		return new TreeEnumeration(this, true);
	}

	/**
	 * Takes the contact out of the group named by its current rank, adds it to the target group,
	 * then stores the target's id as its new rank and returns that id. The contact's current rank
	 * must name an existing group.
	 */
	protected final int linkEntry(Contact contact, GroupItem targetGroupRef) {
		ContactGroup oldGroup = (ContactGroup) this.findGroup(contact.getRank());
		ContactGroup newGroup = (ContactGroup) targetGroupRef;
		oldGroup.removeContact(contact.getUserId());
		newGroup.applyTo(contact);
		return contact.rank = targetGroupRef.getId();
	}

	/**
	 * Removes the group with that id and reports whether one was removed. For an unknown id,
	 * removeElement gets null and returns false.
	 */
	protected final boolean scrollTo(int groupId) {
		return this.groups.removeElement(this.findGroup(groupId));
	}

	public final boolean movePrevious() {
		if (this.groupIndex < 0) {
			this.groupIndex = 0;
			this.itemIndex = 0;
		} else if (this.itemIndex < -1) {
			this.itemIndex = -1;
			return true;
		} else {
			ContactGroup group;
			// From a header or a collapsed group, the selection moves to the previous group, and
			// the first group wraps to the last. It lands on that group's last contact if the
			// group is expanded, or on its header if not.
			if (!(group = this.currentGroup()).isExpanded() || this.itemIndex < 0) {
				if (this.groupIndex <= 0) {
					this.groupIndex = this.groups.size() - 1;
				} else {
					--this.groupIndex;
				}
				ContactGroup group1 = this.currentGroup();
				this.itemIndex = group1.isExpanded() ? group1.getSize() - 1 : -1;
			} else {
				--this.itemIndex;
			}
			// Keeps stepping back while the row reports isGroup() false, so it stops only on a row
			// that reports true, or on the header at -1.
			while (this.itemIndex >= 0 && !this.currentItem().isGroup()) {
				--this.itemIndex;
			}
		}
		return true;
	}

	/**
	 * Example: in a collapsed group of three contacts, none of which reports isGroup(), itemIndex
	 * runs 0, 1, 2, 3, and the selection then moves to the next group's header, wrapping from the
	 * last group to the first.
	 */
	public final boolean moveNext() {
		if (this.groupIndex >= 0) {
			ContactGroup cg = this.currentGroup();
			do {
				++this.itemIndex;
				if (this.itemIndex >= cg.getSize() || this.currentItem().isGroup()) {
					if (cg.isExpanded() && this.itemIndex < cg.getSize()) {
						return true;
					} else {
						++this.groupIndex;
						if (this.groupIndex >= this.groups.size()) {
							this.groupIndex = 0;
						}
						this.itemIndex = -1;
						return true;
					}
				}
			} while (true);
		} else {
			this.itemIndex = 0;
			this.groupIndex = 0;
			return true;
		}
	}

	protected final boolean atStart() {
		if (this.groupIndex != 0 || this.itemIndex != -1) {
			return false;
		}
		return true;
	}

	/**
	 * The end is the last group with itemIndex at or past its last contact. The last group is read
	 * with elementAt, so the list must not be empty.
	 */
	protected final boolean atEnd() {
		int grp = this.groups.size() - 1;
		if (this.groupIndex < grp || this.itemIndex < ((ContactGroup) this.groups.elementAt(grp)).getContactCount() - 1) {
			return false;
		}
		return true;
	}

	/**
	 * If any group contains the contact, the first such group's row is selected. Otherwise
	 * scrollIntoView is called and false is returned.
	 */
	public final boolean accepts(MenuScreen item) {
		ContactGroup group;
		int index;
		if (item instanceof Contact) {
			Contact contact = (Contact) item;
			for (int i = 0; i < this.groups.size(); i++) {
				if ((index = (group = this.getGroup(i)).indexOfContact(contact)) >= 0) {
					this.groupIndex = i;
					this.itemIndex = index;
					return true;
				}
			}
		}
		this.scrollIntoView();
		return false;
	}

	/**
	 * Draws rows from the cursor row down to the bottom bar and returns the menu of the selected
	 * row, or null. totalItems sums the height of every row counted so far, drawn or not, and
	 * currentItem holds the selected row's offset; both feed the scroll bar.
	 */
	protected final MenuItem createRenderer(Graphics g) {
		MenuItem item = null;
		lineHeight = Resources.barTop.getHeight();
		int yPos = lineHeight;
		// Stays true while rows above the cursor row are skipped; those rows still add to
		// totalItems.
		boolean itemOffset = this.cursor != null;
		int totalItems = 0;
		int currentItem = 0;
		int itemHeight = host.getImageHeight() < Fonts.getFontHeight() ? Fonts.getFontHeight() : (int) host.getImageHeight();

		for (int m = 0; m < this.groups.size(); m++) {
			ContactGroup grp = this.getGroup(m);
			int color = 0;

			if (grp == null) {
				continue;
			}
			if (itemOffset && grp == this.cursor) {
				itemOffset = false;
			}
			if (!itemOffset) {
				if (this.groupIndex == m) {
					if (this.itemIndex < 0) {
						g.setColor(0x808080);
						g.fillRect(0, yPos, AppConfig.screenWidth - 1, itemHeight);
						color = ru.calravo.mobile.MainScreen.textColor;
						item = ((GroupItem) grp).createMenu();
						currentItem = totalItems;
					} else {
						Contact contact;
						if ((contact = grp.getContact(this.itemIndex)) != null) {
							item = contact.createMenu();
						}
						// Offset of the selected contact: the header row plus one row per contact
						// up to it. For example, itemIndex 2 gives totalItems plus 3 rows.
						currentItem = totalItems + this.rowSpacing() * (this.itemIndex + 1);
					}
				}
				// Once a row would start inside the bottom bar, drawing stops and later groups are
				// not counted.
				if (yPos >= AppConfig.screenHeight - Resources.barBottom.getHeight()) {

					break;
				}
				try {
					// Icon mode is 1 for an expanded group, 2 for a collapsed group with a contact
					// whose getActionCount() is above zero, and 0 otherwise.
					int mode = 0;
					if (!((GroupItem) grp).isExpanded()) {
						Contact x;
						Enumeration enumeration = grp.getContacts().elements();
						while (enumeration.hasMoreElements()) {
							if ((x = (Contact) enumeration.nextElement()).getActionCount() > 0) {
								mode = 2;
								break;
							}
						}
					} else {
						mode = 1;
					}
           			g.drawImage(host.getGroupImage(mode), 5, yPos, 0);
				} catch (Exception any) {
             		any.printStackTrace();
				}
				int contacts = grp.getContactCount();
				// The label reads as the name followed by online/total, e.g. (3/10).
				Fonts.drawColoredText(g, 5 + host.getImageWidth() + 2, yPos, ((GroupItem) grp).getName() + " (" + grp.countOnline() + "/" + contacts + ")", color);
				yPos += this.rowSpacing();
			}
			totalItems += this.rowSpacing();
			if (((GroupItem) grp).isExpanded()) {
				int padLeft = 5 + host.getImageWidth();
				totalItems += this.rowSpacing() * grp.getContactCount();
				// Only the selected group passes its itemIndex; the other groups pass -1.
				yPos = this.paintEntries(g, grp.getContacts(), padLeft, yPos, (this.groupIndex == m ? this.itemIndex : -1), itemOffset);
				if (itemOffset && grp.indexOfContact(this.cursor) >= 0) {
					itemOffset = false;
				}
			}
		}
		// A first row that has left the list hid every row, so the next frame starts at the top.
		if (itemOffset) {
			this.cursor = this.getGroup(0);
			ru.calravo.mobile.MainScreen.requestRedraw();
		}
		MenuController.drawScrollBar(g, totalItems, currentItem);
		return item;
	}

	public final boolean isOpen() {
		for (int i = 0; i < this.groups.size(); i++) {
			ContactGroup grp;
			if ((grp = this.getGroup(i)) != null) {
				for (int j = 0; j < grp.getSize(); j++) {
					if (grp.getContact(j).getActionCount() > 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Moves a selection that points past the last group back to the nearest group that exists. It
	 * then lowers itemIndex until the row reports isGroup() or the header is reached.
	 */
	protected final void ensureSelection() {
		ContactGroup grp = this.currentGroup();
		while (grp == null && this.groupIndex > 0) {
			--this.groupIndex;
			grp = this.currentGroup();
			this.itemIndex = grp != null && grp.isExpanded() ? grp.getContactCount() - 1 : -1;
		}
		while (this.itemIndex >= 0) {
			if (this.currentItem() == null || !this.currentItem().isGroup()) {
				--this.itemIndex;
			} else {
				break;
			}
		}
	}

	public final GroupItem getGroupAt(int groupIndex) {
		return this.getGroup(groupIndex);
	}

	protected final boolean containsName(String name) {
		for (int i = 0; i < this.groups.size(); i++) {
			ContactGroup group;
			if ((group = this.getGroup(i)).findContact(name) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the group with id groupRef already holds the contact, its name and status are updated and
	 * false is returned. Otherwise a new contact is added to that group and true is returned: the
	 * same id is removed from the group with id 0x3b9ac9ff, and that group is dropped once it is
	 * empty. If no group has id groupRef, false is returned.
	 */
	protected final boolean updateEntry(String contactId, String displayName, int groupRef, byte newState) {
		for (int i = 0; i < this.groups.size(); i++) {
			ContactGroup group;
			if ((group = this.getGroup(i)).getId() == groupRef) {
				Contact contact;
				if ((contact = group.findContact(contactId)) != null) {
					contact.name = displayName;
					contact.status = newState;
					return false;
				} else {
					group.applyTo(new Contact(host, contactId, displayName, groupRef, newState));
					ContactGroup defaultGroup;
					if ((defaultGroup = (ContactGroup) this.findGroup(0x3b9ac9ff)) != null) {
						defaultGroup.removeContact(contactId);
						if (defaultGroup.getContactCount() == 0) {
							this.groups.removeElement(defaultGroup);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes the id from every group and returns how many groups held it, e.g. 2 when it sat in
	 * two groups.
	 */
	protected final int indexOf(String contactId) {
		int romovedCount = 0;
		for (int i = 0; i < this.groups.size(); i++) {
			ContactGroup group;
			if ((group = this.getGroup(i)).removeContact(contactId)) {
				romovedCount++;
			}
		}
		return romovedCount;
	}

	/**
	 * Returns the group list itself, so changes made through it change this model.
	 */
	protected final SortedItemList getEntries() {
		return this.groups;
	}

	/**
	 * Empties group oldGroup and hands each contact to group newGroup. A negative newGroup, or an
	 * id with no group, just drops the contacts. Returns how many contacts were removed, which is
	 * 0 for an unknown oldGroup.
	 */
	protected final int moveTo(int oldGroup, int newGroup) {
		int movedCount = 0;
		ContactGroup fromGroup;
		if ((fromGroup = (ContactGroup) this.findGroup(oldGroup)) != null) {
			ContactGroup toGroup;
			if (newGroup < 0) {
				toGroup = null;
			} else {
				toGroup = (ContactGroup) this.findGroup(newGroup);
			}
			// From the end, so a removal shifts no contact still to be visited.
			for (int i = fromGroup.getSize() - 1; i >= 0; i--) {
				Contact item = fromGroup.getContact(i);
				if (fromGroup.getContacts().removeElement(item)) {
					if (toGroup != null) {
						toGroup.applyTo(item);
					}
					movedCount++;
				}
			}
		}
		return movedCount;
	}
}
