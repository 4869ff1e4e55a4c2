package com.ibm.wca.MassLoader.Events;

import java.util.LinkedList;

/**
 * A first-in first-out queue of <code>QueueElement</code>s between a component
 * and its worker thread. <code>get</code> waits until an element is there.
 */
public class MassLoadEventQueue {
	private LinkedList theElements = new LinkedList();

	/**
	 * Adds an element at the end of the queue.
	 *
	 * @param anElement the element
	 */
	public synchronized void put(QueueElement anElement) {
		theElements.addLast(anElement);
		notifyAll();
	}

	/**
	 * Takes the first element of the queue, waiting until there is one.
	 *
	 * @return the element
	 */
	public synchronized QueueElement get() {
		while (theElements.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return (QueueElement) theElements.removeFirst();
	}

	/**
	 * @return the number of elements in the queue
	 */
	public synchronized int getQueueLength() {
		return theElements.size();
	}

	/**
	 * Removes every element.
	 */
	public synchronized void clear() {
		theElements.clear();
	}
}
