package com.ibm.wca.MassLoader.Events;

/**
 * Carries a DELETE statement whose one parameter is an object id.
 */
public class DeleteFormattedRecordEvent extends MassLoaderEvent {
	private String theDeleteString;

	/**
	 * @param aSource the sender
	 * @param aDeleteString the DELETE statement
	 */
	public DeleteFormattedRecordEvent(Object aSource, String aDeleteString) {
		super(aSource);
		theDeleteString = aDeleteString;
	}

	/**
	 * @return the DELETE statement
	 */
	public String getDeleteString() {
		return theDeleteString;
	}
}
