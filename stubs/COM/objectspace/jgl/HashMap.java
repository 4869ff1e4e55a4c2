/*
 * Stand-in for ObjectSpace JGL's COM.objectspace.jgl.HashMap (not served by Maven Central).
 * Only the members MassLoader calls; it hands on to java.util.LinkedHashMap, so it keeps
 * the insertion order (a TableDescriptor's column order becomes the SQL column order).
 */
package COM.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * An insertion-ordered, synchronized map.
 */
public class HashMap extends LinkedHashMap {

	public synchronized Object get(Object aKey) {
		return super.get(aKey);
	}

	public synchronized Object put(Object aKey, Object aValue) {
		return super.put(aKey, aValue);
	}

	public synchronized void clear() {
		super.clear();
	}

	/**
	 * Returns the values in insertion order.
	 *
	 * @return an Enumeration of the values
	 */
	public synchronized Enumeration elements() {
		return Collections.enumeration(new ArrayList(values()));
	}

	/**
	 * Returns the keys in insertion order, the order of elements().
	 *
	 * @return an Enumeration of the keys
	 */
	public synchronized Enumeration keys() {
		return Collections.enumeration(new ArrayList(keySet()));
	}

	/**
	 * Returns an iterator positioned at the first entry.
	 *
	 * @return the iterator
	 */
	public synchronized HashMapIterator begin() {
		return new HashMapIterator(entrySet().toArray(), 0);
	}

	/**
	 * Returns an iterator positioned past the last entry.
	 *
	 * @return the iterator
	 */
	public synchronized HashMapIterator end() {
		return new HashMapIterator(entrySet().toArray(), size());
	}

	/**
	 * Returns an iterator positioned at the entry of a key, or at the end if there is none.
	 *
	 * @param aKey the key
	 * @return the iterator
	 */
	public synchronized HashMapIterator find(Object aKey) {
		Object[] theEntries = entrySet().toArray();
		int i = 0;
		while (i < theEntries.length && !((java.util.Map.Entry) theEntries[i]).getKey().equals(aKey)) {
			i++;
		}
		return new HashMapIterator(theEntries, i);
	}
}
