package com.ibm.wca.MassLoader.Events;

/**
 * Receives the events it is registered for from the <code>MassLoaderEventHandler</code>.
 */
public interface MassLoaderEventListener {

	/**
	 * Handles an event.
	 *
	 * @param anEvent the event
	 */
	public void event(MassLoaderEvent anEvent);
}
