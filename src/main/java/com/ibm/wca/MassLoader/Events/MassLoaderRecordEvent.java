package com.ibm.wca.MassLoader.Events;

import COM.objectspace.jgl.Array;

/**
 * The base of the events that carry records.
 */
public class MassLoaderRecordEvent extends MassLoaderEvent {
	private Array theRecords;

	/**
	 * @param aSource the sender
	 * @param aRecords the records; the event keeps a copy of the list
	 */
	public MassLoaderRecordEvent(Object aSource, Array aRecords) {
		super(aSource);
		theRecords = new Array(aRecords);
	}

	/**
	 * @param aSource the sender
	 * @param aRecord the one record
	 */
	public MassLoaderRecordEvent(Object aSource, Record aRecord) {
		super(aSource);
		theRecords = new Array();
		theRecords.add(aRecord);
	}

	/**
	 * @return the records
	 */
	public Array getRecords() {
		return theRecords;
	}
}
