/*
 * Pairs a character with the integer positions recorded for it.
 */
package unnamed;

import java.util.Vector;

final class SymbolPositions {
	public char symbol;
	public Vector positions = new Vector();

	public SymbolPositions(char s, int p) {
		symbol = s;
		positions.addElement(new Integer(p));
	}
}
