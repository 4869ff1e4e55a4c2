package com.ibm.wca.MassLoader.Events;

/**
 * Reports a record that failed, with the key and the text of the message.
 */
public class ErrorEvent extends MassLoaderEvent {
	private Record theRecord;
	private String theKey;
	private String theMessage;

	/**
	 * @param aSource the sender
	 * @param aRecord the record that failed, or null
	 * @param aKey the message key
	 * @param aMessage the message text
	 */
	public ErrorEvent(Object aSource, Record aRecord, String aKey, String aMessage) {
		super(aSource);
		theRecord = aRecord;
		theKey = aKey;
		theMessage = aMessage;
	}

	/**
	 * @return the message key
	 */
	public String getKey() {
		return theKey;
	}

	/**
	 * @return the message text
	 */
	public String getMessage() {
		return theMessage;
	}
}
