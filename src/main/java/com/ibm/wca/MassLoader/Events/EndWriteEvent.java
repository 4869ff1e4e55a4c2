package com.ibm.wca.MassLoader.Events;

/**
 * Says that the writer has written every record.
 */
public class EndWriteEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public EndWriteEvent(Object aSource) {
		super(aSource);
	}
}
