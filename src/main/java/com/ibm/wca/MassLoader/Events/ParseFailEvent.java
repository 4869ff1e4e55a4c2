package com.ibm.wca.MassLoader.Events;

/**
 * Says that the parse failed.
 */
public class ParseFailEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public ParseFailEvent(Object aSource) {
		super(aSource);
	}
}
