package com.ibm.wca.MassLoader.Events;

/**
 * Carries an Oid element of a delete document.
 */
public class OidRecordEvent extends MassLoaderRecordEvent {

	/**
	 * @param aSource the sender
	 * @param aRecord the record
	 */
	public OidRecordEvent(Object aSource, Record aRecord) {
		super(aSource, aRecord);
	}
}
