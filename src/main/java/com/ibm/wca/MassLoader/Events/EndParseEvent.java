package com.ibm.wca.MassLoader.Events;

/**
 * Says that the parser has read the whole input.
 */
public class EndParseEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public EndParseEvent(Object aSource) {
		super(aSource);
	}
}
