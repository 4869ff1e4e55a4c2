package com.ibm.wca.MassLoader.Events;

/**
 * Says that the formatting failed.
 */
public class FormatFailEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public FormatFailEvent(Object aSource) {
		super(aSource);
	}
}
