package com.ibm.wca.MassLoader.Events;

/**
 * Says that the validation failed.
 */
public class ValidateFailEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public ValidateFailEvent(Object aSource) {
		super(aSource);
	}
}
