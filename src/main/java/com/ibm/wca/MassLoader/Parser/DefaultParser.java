package com.ibm.wca.MassLoader.Parser;

import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.ParseFailEvent;
import com.ibm.wca.MassLoader.Logging.TraceMessage;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The Parser object drives a SAXParser and adds any handlers necessary for parsing an XML file.
 */

public class DefaultParser extends Parser {

	private XMLReader theParser;
	private String theURI;
	private ParserHandler theParserHandler;
	private static String thePropertyFileName = "com.ibm.wca.MassLoader.Parser.ParserProperty";
	private static String theNewSystemURI = null;

	/**
	 * Construct a parser and initialize it.
	 */
	public DefaultParser() throws Exception {
		initialize();
	}

	/**
	 * Sets the <code>Parser's</code> <code>MassLoadDirector</code>. Also
	 * sets the newSystemURI for the DTD in the event of a relocation of the
	 * DTD.
	 */
	public void setDirector(MassLoadDirector aDirector) {
		super.setDirector(aDirector);
		// The field is static, so the value from the most recent director is what every
		// DefaultParser returns. ParserHandler.startDocument reads it to decide whether to
		// substitute the DTD location. Until this runs, getNewSystemURI returns null.
		theNewSystemURI = aDirector.getEnvironment().getNewSystemURI();
	}

	/**
	 * Returns the substitution system URI String for the DTD.
	 *
	 * @return the substitution system URI, or null if none is configured.
	 */
	public String getNewSystemURI() {
		return theNewSystemURI;
	}

	/**
	 * Start the parsing of the XML file.
	 *
	 * @exception Exception
	 */
	public void execute() throws Exception {
		String theInfile = this.getDirector().getEnvironment().getInfile();
		try {
			if (theParser != null) {
				theParser.parse(theInfile);
			} else {
				// The parse is skipped with only a console line, and no event is sent.
				System.out.println("The parser is null!");
			}
		} catch (SAXException saxe) {
			// The handlers throw a SAXException with the message "TERMINATE" from startElement to
			// stop a parse on request. That stop is treated as normal, so no ErrorEvent or
			// ParseFailEvent is sent. The literal must match the one thrown in ParserHandler and
			// DeleteParserHandler.
			if ("TERMINATE".equals(saxe.getMessage())) {
				// don't do anyhing
			} else {
				// Any other SAXException, including validation errors rethrown by the handler's
				// error and fatalError, is reported as an ErrorEvent followed by a ParseFailEvent.
				MassLoaderEventHandler.notifyListners(new ErrorEvent(this, null, "SAXException", saxe.getMessage()));//$NON-NLS-1$

				MassLoaderEventHandler.notifyListners(new ParseFailEvent(this));
			}
		}
	} // end method execute()

	/**
	 * Initialize the parser
	 */
	protected void initialize() throws Exception {
		// Register as a publisher for events
		addGeneratedEvents();

		// Register as a subscriber to events
		addInterestedEvents();

		theParser = new SAXParser();
		boolean validate = true;
		boolean namespaces = false;
		// Validation makes the parser load the DTD through the entity resolver set below.
		theParser.setFeature("http://xml.org/sax/features/validation", validate);
		// With namespaces off, qName carries the tag exactly as written, and the handlers match on
		// qName.
		theParser.setFeature("http://xml.org/sax/features/namespaces", namespaces);
		// This Xerces feature lets the document declare its encoding by a Java encoding name.
		theParser.setFeature("http://apache.org/xml/features/allow-java-encodings",true); 
		// One handler serves as error, content and entity handler. Its error method rethrows, so
		// validation errors end the parse.
		theParserHandler = new ParserHandler(this);
		theParser.setErrorHandler(theParserHandler);
		theParser.setContentHandler(theParserHandler);
		theParser.setEntityResolver(theParserHandler);
	}

	static Class terminateEventClass;
	static Class recordEventClass;
	static Class parseFailEventClass;
	static	Class endParseEventClass;

	/**
	 * DefaultParser listens for TerminateEvents from the
	 * <code>MassLoaderEventHandler</code>. This allows the Parser to stop the
	 * parse when a TerminateEvent is received.
	 * 
	 * @param anEvent
	 *            The event that was broadcast
	 */
	public void event(MassLoaderEvent anEvent) {
		// Check to see if we are receiving an event from a
		// request to terminate
		String theEventName = null;
		// The Class is looked up once and cached in the static field. classForName turns a missing
		// class into NoClassDefFoundError.
		if (anEvent.getClass() == 
				(terminateEventClass == null ? (terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent"))
						: terminateEventClass)) {
			// This flag is set before terminate() so that endDocument sends no EndParseEvent.
			// startElement then throws "TERMINATE" at the next element.
			theParserHandler.setTerminateEventReceivedFlag(true);
			theEventName = anEvent.getClass().getName();
			terminate();
		}
		// Generate a trace message saying the Parser is receiving an new event
		new TraceMessage(getClass(), "event", "ParserReceivedEvent",
				thePropertyFileName, new Object[] { theEventName });

	}

	/**
	 * DefaultParser maintains a list of "interested" events. These events will
	 * be forward to this Parser.
	 */
	protected void addInterestedEvents() {
		addInterestedEvent(terminateEventClass == null ?
				(terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")):terminateEventClass);
	}

	/**
	 * DefaultParser maintains a list of events it will generate. This method
	 * adds generated events to the list.
	 * 
	 * @exception java.lang.Exception.
	 */
	protected void addGeneratedEvents() throws Exception {
		addGeneratedEvent(recordEventClass == null ?
				(recordEventClass = classForName("com.ibm.wca.MassLoader.Events.RecordEvent")):recordEventClass);
		addGeneratedEvent(parseFailEventClass == null ?
				(parseFailEventClass = classForName("com.ibm.wca.MassLoader.Events.ParseFailEvent")):parseFailEventClass);
		addGeneratedEvent(endParseEventClass == null ?
				(endParseEventClass = classForName("com.ibm.wca.MassLoader.Events.EndParseEvent")):endParseEventClass);

	}

	/**
	 * terminate performs any necessary clean-up before the parser is shutting
	 * down
	 */
	protected void terminate() {
		// Ask the ParserHandler to stop
		try {
			theParserHandler.terminate();
		} catch (SAXException se) {
		}
	}
	
	static Class classForName(String className){
		try {
			// A ClassNotFoundException is rethrown as an Error, so callers need no
			// checked-exception handling.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
