/*
 * A Vector of MenuScreen items that, when built with autoSort, keeps its order by compareWith on
 * every add. addElement goes through addItem, while insertItem and insertElementAt place an item
 * at a given index without sorting.
 */
package unnamed;

import java.util.Vector;

public final class SortedItemList extends Vector {

	private boolean sorted;

	public SortedItemList(int initialCapacity, boolean autoSort) {
		// Grows in steps of 8 slots.
		super(initialCapacity, 8);
		sorted = autoSort;
	}

	/**
	 * Matches by isSameAs rather than by reference.
	 */
	public final int findIndex(MenuScreen item) {
		for (int index = 0; index < super.elementData.length; index++) {
			if (item.isSameAs((MenuScreen) super.elementData[index])) {
				return index;
			}
		}
		return -1;
	}

	public final MenuScreen getItem(int index) {
		if (index >= 0 && index < super.elementCount) {
			return super.elementData[index] == null ? null : ((MenuScreen) super.elementData[index]);
		} else {
			return null;
		}
	}

	public final void setElementAt(Object obj, int index) {
		super.setElementAt((MenuScreen) obj, index);
	}

	public final void insertElementAt(Object obj, int index) {
		super.insertElementAt((MenuScreen) obj, index);
	}

	public final void insertItem(MenuScreen item, int index) {
		super.insertElementAt(item, index);
	}

	public final void addElement(Object newItem) {
		this.addItem((MenuScreen) newItem);
	}

	/**
	 * Inserts before the first element that the new item compares greater than, so an equal item
	 * goes after the ones already there.
	 */
	public final void addItem(MenuScreen item) {
		if (sorted) {
			int i = 0;
			for (; i < super.elementCount; i++) {
				if (item.compareWith((MenuScreen) super.elementData[i]) > 0) {
					break;
				}
			}
			this.insertItem(item, i);
		} else {
			super.addElement(item);
		}
	}

	/**
	 * Reports the class of slot 0 and size().
	 */
	public final String toString() {
		if (super.elementData == null) {
			return null;
		}
		if (super.elementCount == 0) {
			return "Empty vector";
		}
		return super.elementData[0].getClass().getName() + "[" + super.elementCount + "]";
	}
}
