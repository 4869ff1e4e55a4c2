package com.ibm.wca.MassLoader.Events;

/**
 * An element of a <code>MassLoadEventQueue</code>. An element without a value
 * marks the end of the queue.
 */
public class QueueElement {
	private Object theValue;

	/**
	 * @param aValue the value, or null for the end of the queue
	 */
	public QueueElement(Object aValue) {
		theValue = aValue;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return theValue;
	}

	/**
	 * @return true when this element marks the end of the queue
	 */
	public boolean isEndQueue() {
		return theValue == null;
	}
}
