package com.ibm.wca.MassLoader.Events;

/**
 * Says that the formatter has formatted every record.
 */
public class EndFormatEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public EndFormatEvent(Object aSource) {
		super(aSource);
	}
}
