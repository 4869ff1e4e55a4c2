package com.ibm.wca.MassLoader.Director;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.Events.MassLoaderEventListener;

/**
 * The shared base of the Parser, Validator, Formatter and Writer components:
 * each knows its director, and lists the events it is interested in (the
 * director registers it for those) and the events it generates.
 */
public abstract class MassLoadComponent implements MassLoaderEventListener {
	private MassLoadDirector theDirector = null;
	private Array theInterestedEvents = new Array();
	private Array theGeneratedEvents = new Array();

	/**
	 * @param aDirector the director of the run
	 */
	public void setDirector(MassLoadDirector aDirector) {
		theDirector = aDirector;
	}

	/**
	 * @return the director of the run
	 */
	public MassLoadDirector getDirector() {
		return theDirector;
	}

	/**
	 * @param anEventClass the class of events this component receives
	 */
	protected void addInterestedEvent(Class anEventClass) {
		theInterestedEvents.add(anEventClass);
	}

	/**
	 * @param anEventClass the class of events this component sends
	 */
	protected void addGeneratedEvent(Class anEventClass) {
		theGeneratedEvents.add(anEventClass);
	}

	/**
	 * @return the classes of events this component receives
	 */
	public Array getInterestedEvents() {
		return theInterestedEvents;
	}
}
