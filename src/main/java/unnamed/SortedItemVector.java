/*
 * A Vector of ListItems that, when built with sorted set, routes addElement through an ordered
 * insert. setElementAt and insertElementAt cast to ListItem, so other objects fail with
 * ClassCastException; insertItem places an item at a given index without ordering.
 */
package unnamed;

import java.util.Vector;

public final class SortedItemVector extends Vector {
	private boolean sorted;

	public SortedItemVector(int initialSize, boolean sorted) {
		// The capacity grows by 8 elements at a time.
		super(initialSize, 8);
		this.sorted = sorted;
	}

	/**
	 * Returns the first index whose element is sameAs the item, otherwise -1.
	 */
	public final int indexOfItem(ListItem item) {
		for (int index = 0; index < elementData.length; ++index) {
			if (item.sameAs((ListItem) elementData[index])) {
				return index;
			}
		}

		return -1;
	}

	public final ListItem itemAt(int index) {
		return index >= 0 && index < elementCount
				? (elementData[index] == null ? null : (ListItem) elementData[index])
				: null;
	}

	public final void setElementAt(Object element, int index) {
		setItem((ListItem) element, index);
	}

	private void setItem(ListItem item, int index) {
		super.setElementAt(item, index);
	}

	public final void insertElementAt(Object element, int index) {
		insertItem((ListItem) element, index);
	}

	public final void insertItem(ListItem item, int index) {
		super.insertElementAt(item, index);
	}

	public final void addElement(Object element) {
		addSorted((ListItem) element);
	}

	public final void addSorted(ListItem item) {
		if (sorted) {
			int index;
			// Linear scan past every element the item compares ≤ to, so equal items land after
			// existing ones.
			for (index = 0; index < elementCount && item.compareTo((ListItem) elementData[index]) <= 0; ++index) {
			}

			super.insertElementAt(item, index);
		} else {
			super.addElement(item);
		}
	}

	public final String toString() {
		if (elementData == null) {
			return null;
		} else if (elementCount == 0) {
			return "Empty vector";
		} else {
			// For example "unnamed.Contact[3]": the first element's class and the count.
			return elementData[0].getClass().getName() + "[" + elementCount + "]";
		}
	}
}
