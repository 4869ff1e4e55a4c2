package com.ibm.wca.MassLoader.Events;

import COM.objectspace.jgl.Array;
import COM.objectspace.jgl.HashMap;

/**
 * Delivers each event, synchronously and in registration order, to the
 * listeners registered for exactly its class.
 */
public class MassLoaderEventHandler {
	private static HashMap theListeners = new HashMap();

	/**
	 * Registers a listener for an event class.
	 *
	 * @param anEventClass the class of the events to receive
	 * @param aListener the listener
	 */
	public static synchronized void addListener(Class anEventClass, MassLoaderEventListener aListener) {
		Array theClassListeners = (Array) theListeners.get(anEventClass);
		if (theClassListeners == null) {
			theClassListeners = new Array();
			theListeners.put(anEventClass, theClassListeners);
		}
		theClassListeners.add(aListener);
	}

	/**
	 * Removes every listener, before the components of a new run register.
	 */
	public static synchronized void removeAllListeners() {
		theListeners = new HashMap();
	}

	/**
	 * Delivers an event to the listeners registered for its class.
	 *
	 * @param anEvent the event
	 */
	public static void notifyListners(MassLoaderEvent anEvent) {
		Array theClassListeners;
		synchronized (MassLoaderEventHandler.class) {
			theClassListeners = (Array) theListeners.get(anEvent.getClass());
			if (theClassListeners == null) {
				return;
			}
			theClassListeners = new Array(theClassListeners);
		}
		for (int i = 0; i < theClassListeners.size(); i++) {
			((MassLoaderEventListener) theClassListeners.at(i)).event(anEvent);
		}
	}
}
