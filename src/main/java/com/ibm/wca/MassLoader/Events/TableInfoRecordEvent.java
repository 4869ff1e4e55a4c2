package com.ibm.wca.MassLoader.Events;

/**
 * Carries a TableInfo element of a delete document.
 */
public class TableInfoRecordEvent extends MassLoaderRecordEvent {

	/**
	 * @param aSource the sender
	 * @param aRecord the record
	 */
	public TableInfoRecordEvent(Object aSource, Record aRecord) {
		super(aSource, aRecord);
	}
}
