package com.ibm.wca.MassLoader.Events;

import java.util.EventObject;

/**
 * The base of every event that the MassLoader components send to each other
 * through the <code>MassLoaderEventHandler</code>.
 */
public class MassLoaderEvent extends EventObject {

	/**
	 * Constructs an event.
	 *
	 * @param aSource the object that sends the event
	 */
	public MassLoaderEvent(Object aSource) {
		super(aSource);
	}
}
