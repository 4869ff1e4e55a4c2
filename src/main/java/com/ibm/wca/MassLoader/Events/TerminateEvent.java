package com.ibm.wca.MassLoader.Events;

/**
 * Says that the run stops: every component ends its work.
 */
public class TerminateEvent extends MassLoaderEvent {

	/**
	 * @param aSource the sender
	 */
	public TerminateEvent(Object aSource) {
		super(aSource);
	}
}
