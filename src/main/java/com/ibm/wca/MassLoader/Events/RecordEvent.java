package com.ibm.wca.MassLoader.Events;

/**
 * Carries a record read by the parser.
 */
public class RecordEvent extends MassLoaderRecordEvent {

	/**
	 * @param aSource the sender
	 * @param aRecord the record
	 */
	public RecordEvent(Object aSource, Record aRecord) {
		super(aSource, aRecord);
	}
}
