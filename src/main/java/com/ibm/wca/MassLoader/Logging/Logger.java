package com.ibm.wca.MassLoader.Logging;

import COM.objectspace.jgl.HashMap;

import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.QueueElement;

/**
 * The Logger thread hands each message of a class that has a handler to that
 * handler, in the order the messages were posted. Messages without a handler
 * (errors, infos and traces) are written at once by the thread that posts them.
 * Traces are written only when the system property
 * <code>com.ibm.wca.MassLoader.trace</code> is true.
 */
public class Logger extends Thread {
	private static Logger theCurrentLogger = null;
	private MassLoadEventQueue theQueue = new MassLoadEventQueue();
	private HashMap theHandlers = new HashMap();

	/**
	 * Constructs the Logger that the messages post to.
	 */
	public Logger() {
		theCurrentLogger = this;
	}

	/**
	 * Registers the handler of a message class.
	 *
	 * @param aHandler the handler
	 * @param aMessageClass the class of the messages it handles
	 */
	public void addHandler(LogHandler aHandler, Class aMessageClass) {
		theHandlers.put(aMessageClass, aHandler);
	}

	/**
	 * Ends the thread once the messages posted so far are handled.
	 */
	public void close() {
		theQueue.put(new QueueElement(null));
	}

	/**
	 * Hands the queued messages to their handlers until the Logger is closed.
	 */
	public void run() {
		QueueElement theElement;
		while (!(theElement = theQueue.get()).isEndQueue()) {
			LogMessage theMessage = (LogMessage) theElement.getValue();
			((LogHandler) theHandlers.get(theMessage.getClass())).handle(theMessage);
		}
	}

	static void post(LogMessage aMessage) {
		Logger theLogger = theCurrentLogger;
		if (theLogger != null && theLogger.theHandlers.get(aMessage.getClass()) != null) {
			theLogger.theQueue.put(new QueueElement(aMessage));
		} else {
			aMessage.write();
		}
	}

	static boolean isTracing() {
		return Boolean.getBoolean("com.ibm.wca.MassLoader.trace");
	}
}
