package com.ibm.wca.MassLoader.Parser;

import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.ParseFailEvent;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The DeleteParser reads a Delete document with a <code>DeleteParserHandler</code>,
 * which sends its TableInfo and Oid elements as events.
 */
public class DeleteParser extends Parser {

	/**
	 * Parses the input file of the run.
	 *
	 * @exception Exception when the file cannot be read
	 */
	public void execute() throws Exception {
		XMLReader theParser = new SAXParser();
		DeleteParserHandler theParserHandler = new DeleteParserHandler(this);
		theParser.setContentHandler(theParserHandler);
		theParser.setErrorHandler(theParserHandler);
		try {
			theParser.parse(getDirector().getEnvironment().getInfile());
		} catch (SAXException saxe) {
			MassLoaderEventHandler.notifyListners(new ErrorEvent(this, null, "SAXException", saxe.getMessage()));
			MassLoaderEventHandler.notifyListners(new ParseFailEvent(this));
		}
	}

	/**
	 * The DeleteParser receives no events.
	 */
	public void event(MassLoaderEvent anEvent) {
	}
}
