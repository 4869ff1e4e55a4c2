package com.ibm.wca.MassLoader.Logging;

/**
 * Posts an information, written to standard output.
 */
public class InfoMessage extends TextMessage {

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 */
	public InfoMessage(Class aClass, String aMethod, String aKey, String aBundle) {
		this(aClass, aMethod, aKey, aBundle, null);
	}

	/**
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the message in the bundle
	 * @param aBundle the name of the resource bundle
	 * @param anArgs the arguments of the message
	 */
	public InfoMessage(Class aClass, String aMethod, String aKey, String aBundle, Object[] anArgs) {
		super(System.out, "INFO", aClass, aMethod, aKey, aBundle, anArgs);
	}
}
