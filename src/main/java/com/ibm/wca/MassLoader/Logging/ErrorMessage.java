package com.ibm.wca.MassLoader.Logging;

/**
 * Posts an error, written to standard error.
 */
public class ErrorMessage extends TextMessage {

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 */
	public ErrorMessage(Class aClass, String aMethod, String aKey, String aBundle) {
		this(aClass, aMethod, aKey, aBundle, null);
	}

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 * @param anArgs the arguments of the message
	 */
	public ErrorMessage(Class aClass, String aMethod, String aKey, String aBundle, Object[] anArgs) {
		super(System.err, "ERROR", aClass, aMethod, aKey, aBundle, anArgs);
	}
}
