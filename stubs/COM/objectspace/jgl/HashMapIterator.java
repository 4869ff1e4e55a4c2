/*
 * Stand-in for ObjectSpace JGL's COM.objectspace.jgl.HashMapIterator (not served by Maven Central).
 * Only the members MassLoader calls: a position in a snapshot of a HashMap's entries.
 */
package COM.objectspace.jgl;

import java.util.Map;

/**
 * A position in the entries of a HashMap.
 */
public class HashMapIterator {
	private Object[] theEntries;
	private int theIndex;

	HashMapIterator(Object[] anEntries, int anIndex) {
		theEntries = anEntries;
		theIndex = anIndex;
	}

	/**
	 * @return true when the iterator is past the last entry
	 */
	public boolean atEnd() {
		return theIndex >= theEntries.length;
	}

	/**
	 * @return the key of the current entry
	 */
	public Object key() {
		return ((Map.Entry) theEntries[theIndex]).getKey();
	}

	/**
	 * @return the value of the current entry
	 */
	public Object value() {
		return ((Map.Entry) theEntries[theIndex]).getValue();
	}

	/**
	 * Moves to the next entry.
	 */
	public void advance() {
		theIndex++;
	}

	/**
	 * @return true when both iterators stand at the same position
	 */
	public boolean equals(Object anOther) {
		return anOther instanceof HashMapIterator && ((HashMapIterator) anOther).theIndex == theIndex;
	}

	public int hashCode() {
		return theIndex;
	}
}
