package com.ibm.wca.MassLoader.Logging;

/**
 * Handles, on the <code>Logger</code>'s thread, the messages of the class it is
 * registered for.
 */
public interface LogHandler {

	/**
	 * Handles a message.
	 *
	 * @param aMessage the message
	 */
	public void handle(LogMessage aMessage);
}
