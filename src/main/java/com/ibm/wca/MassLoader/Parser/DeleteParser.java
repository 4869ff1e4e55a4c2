package com.ibm.wca.MassLoader.Parser;

import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.ParseFailEvent;
import com.ibm.wca.MassLoader.Events.TerminateEvent;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The DeleteParser reads a Delete document with a <code>DeleteParserHandler</code>,
 * which sends its TableInfo and Oid elements as events.
 */
public class DeleteParser extends Parser {
	private DeleteParserHandler theParserHandler = new DeleteParserHandler(this);

	/**
	 * Constructs the parser, which listens for TerminateEvents.
	 */
	public DeleteParser() {
		// Without this interest the parser never receives a TerminateEvent and reads its file to
		// the end.
		addInterestedEvent(DefaultParser.classForName("com.ibm.wca.MassLoader.Events.TerminateEvent"));
	}

	/**
	 * Parses the input file of the run.
	 *
	 * @exception Exception when the file cannot be read
	 */
	public void execute() throws Exception {
		XMLReader theParser = new SAXParser();
		theParser.setContentHandler(theParserHandler);
		theParser.setErrorHandler(theParserHandler);
		try {
			theParser.parse(getDirector().getEnvironment().getInfile());
		} catch (SAXException saxe) {
			// A SAXException with the message TERMINATE ends the parse without a report; any other
			// is reported as an ErrorEvent followed by a ParseFailEvent.
			if (!"TERMINATE".equals(saxe.getMessage())) {
				MassLoaderEventHandler.notifyListners(new ErrorEvent(this, null, "SAXException", saxe.getMessage()));
				MassLoaderEventHandler.notifyListners(new ParseFailEvent(this));
			}
		}
	}

	/**
	 * Stops the parse on a TerminateEvent.
	 */
	public void event(MassLoaderEvent anEvent) {
		if (anEvent instanceof TerminateEvent) {
			try {
				// A SAXException from terminate is dropped, so handling the event never throws to
				// its sender.
				theParserHandler.terminate();
			} catch (SAXException se) {
			}
		}
	}
}
