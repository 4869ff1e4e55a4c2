package com.ibm.wca.MassLoader.Events;

/**
 * Says that the validator has validated every record.
 */
public class EndValidateEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public EndValidateEvent(Object aSource) {
		super(aSource);
	}
}
