package com.ibm.wca.MassLoader.Logging;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A message whose text is a bundle's pattern formatted with its arguments,
 * written to a console stream.
 */
public abstract class TextMessage extends LogMessage {
	private PrintStream theStream;
	private String theText;

	/**
	 * Formats the message and posts it, unless the stream is null.
	 *
	 * @param aStream the console stream, or null to drop the message
	 * @param aLevel the word the line starts with
	 * @param aClass the class that sends the message
	 * @param aMethod the method that sends the message
	 * @param aKey the key of the pattern in the bundle
	 * @param aBundle the name of the resource bundle
	 * @param anArgs the arguments of the pattern
	 */
	protected TextMessage(PrintStream aStream, String aLevel, Class aClass, String aMethod, String aKey, String aBundle, Object[] anArgs) {
		if (aStream != null) {
			theStream = aStream;
			theText = aLevel + " " + aClass.getName() + "." + aMethod + ": "
				+ new MessageFormat(ResourceBundle.getBundle(aBundle).getString(aKey)).format(anArgs);
			Logger.post(this);
		}
	}

	void write() {
		theStream.println(theText);
	}
}
