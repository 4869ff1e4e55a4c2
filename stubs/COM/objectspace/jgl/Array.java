/*
 * Stand-in for ObjectSpace JGL's COM.objectspace.jgl.Array (not served by Maven Central).
 * Only the members MassLoader calls; it hands on to java.util.Vector.
 */
package COM.objectspace.jgl;

import java.util.Vector;

/**
 * A growable, synchronized list of objects.
 */
public class Array extends Vector {

	/**
	 * Constructs an empty Array.
	 */
	public Array() {
		super();
	}

	/**
	 * Constructs an Array holding the elements of another one, in its order.
	 *
	 * @param anArray the Array to copy
	 */
	public Array(Array anArray) {
		super(anArray);
	}

	/**
	 * Returns the element at an index.
	 *
	 * @param anIndex the index
	 * @return the element
	 */
	public Object at(int anIndex) {
		return get(anIndex);
	}
}
