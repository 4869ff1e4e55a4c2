package com.ibm.wca.MassLoader.Logging;

/**
 * The base of the messages that post themselves to the <code>Logger</code>
 * when they are constructed.
 */
public abstract class LogMessage {

	/**
	 * Writes the message where it goes when no handler is registered for its class.
	 */
	abstract void write();
}
