package com.ibm.wca.MassLoader.Parser;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.Director.MassLoadComponent;

/**
 * The base of the parsers: a parser reads the input file and sends its records as events.
 */
public abstract class Parser extends MassLoadComponent {

	/**
	 * Parses the input file of the run.
	 *
	 * @exception Exception
	 */
	public abstract void execute() throws Exception;

	/**
	 * @return the URI that replaces the document's DTD, or null
	 */
	public String getNewSystemURI() {
		return null;
	}

	/**
	 * @return the names, in lower case, of the elements that are not records
	 */
	public Array getIgnorableElements() {
		return new Array();
	}
}
