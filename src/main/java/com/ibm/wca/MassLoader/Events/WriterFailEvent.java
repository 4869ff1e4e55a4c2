package com.ibm.wca.MassLoader.Events;

/**
 * Says that the writing failed.
 */
public class WriterFailEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public WriterFailEvent(Object aSource) {
		super(aSource);
	}
}
