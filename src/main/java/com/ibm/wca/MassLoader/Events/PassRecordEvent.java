package com.ibm.wca.MassLoader.Events;

import COM.objectspace.jgl.Array;

/**
 * Carries records that passed validation.
 */
public class PassRecordEvent extends MassLoaderRecordEvent {

	/**
	 * @param aSource the sender
	 * @param aRecords the records; the event keeps a copy of the list
	 */
	public PassRecordEvent(Object aSource, Array aRecords) {
		super(aSource, aRecords);
	}
}
