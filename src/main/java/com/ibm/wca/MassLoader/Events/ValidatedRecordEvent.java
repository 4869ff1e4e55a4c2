package com.ibm.wca.MassLoader.Events;

/**
 * Carries a record queued for validation.
 */
public class ValidatedRecordEvent extends MassLoaderRecordEvent {

	/**
	 * @param aSource the sender
	 * @param aRecord the record
	 */
	public ValidatedRecordEvent(Object aSource, Record aRecord) {
		super(aSource, aRecord);
	}
}
