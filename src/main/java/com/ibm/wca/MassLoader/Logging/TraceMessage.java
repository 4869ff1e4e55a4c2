package com.ibm.wca.MassLoader.Logging;

/**
 * Posts a trace, written to standard output when tracing is on.
 */
public class TraceMessage extends TextMessage {

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 */
	public TraceMessage(Class aClass, String aMethod, String aKey, String aBundle) {
		this(aClass, aMethod, aKey, aBundle, null);
	}

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 * @param anArgs the arguments of the message
	 */
	public TraceMessage(Class aClass, String aMethod, String aKey, String aBundle, Object[] anArgs) {
		super(Logger.isTracing() ? System.out : null, "TRACE", aClass, aMethod, aKey, aBundle, anArgs);
	}
}
