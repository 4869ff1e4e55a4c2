package com.ibm.wca.MassLoader.Parser;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.Events.EndParseEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.RecordEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wcm.common.Debug;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * ParserHandler implements the SAX API (Simple API for XML). It records the root element name<br>
 * and sends a RecordEvent with the attributes of every element that is not on the ignorable<br>
 * elements list.
 */
public class ParserHandler extends DefaultHandler {
	private Parser theParser;

	private Array theIgnorableElements;

	private boolean theIsRootElementCheck = true;

	private boolean theTerminateParserFlag = false;

	private static String thePropertyFileName = "com.ibm.wca.MassLoader.Parser.ParserHandlerProperty"; //$NON-NLS-1$

	private InputSource theInputSource = null;

	private boolean theSubstituteSystemFlag = false;
	private boolean theParserEndEventSentFlag = false;
	private boolean theTerminateEventReceivedFlag = false;

	/**
	 * Constructs a ParserHandler with <code>Parser</code>'s
	 * <code>MassLoadDirector</code>.
	 * 
	 * @param aParser
	 *            - an instance of <code>Parser</code>.
	 */
	public ParserHandler(Parser aParser) {
		theParser = aParser;
		addIgnorableElements();
	}

	/**
	 * Adds elements to a list which should be ignored when parsing element
	 * names.
	 */
	public void addIgnorableElements() {
		// ignoreElement lower-cases the name before looking it up. An entry here that contains
		// upper-case letters therefore never matches.
		theIgnorableElements = new Array(getParser().getIgnorableElements());
	}

	/**
	 * Adds an element name (XML Tag) to the ignore elements list if it has not
	 * yet been added. <br>
	 * If set to false then if the element name has been previously added it is
	 * removed from the ignore elements list.
	 * 
	 * @param anElementName
	 *            - the element name
	 * @param aTrueFalse
	 *            - true to add, false to remove
	 * @see ParserHandler#ignoreElement(String)
	 */
	public void addIgnoreElement(String anElementName, boolean aTrueFalse) {
		// the list holds lower case names, as ignoreElement looks them up
		anElementName = anElementName.toLowerCase();
		if (aTrueFalse == true) {
			// The check keeps each name in the list at most once.
			if (!theIgnorableElements.contains(anElementName)) {
				theIgnorableElements.add(anElementName);
			}
		} else {
			if (theIgnorableElements.contains(anElementName)) {
				theIgnorableElements.remove(anElementName);
			}
		}
	}

	/**
	 * ignoreElement returns boolean true if the parameter is contained on the
	 * theIgnorableElements list
	 * 
	 * @param anElementName
	 *            - a String containing an element name
	 * @return - a boolean
	 */
	public boolean ignoreElement(String anElementName) {
		// Matching ignores case for any entry stored in lower case. A null name throws
		// NullPointerException.
		return theIgnorableElements.contains(anElementName.toLowerCase());
	}

	/**
	 * Signals the parser to terminate the parse. This method is called when a
	 * <code>TerminateEvent</code> is received.
	 * 
	 * @exception SAXException
	 */
	public void terminate() throws SAXException {
		new TraceMessage(this.getClass(), "terminate", "TerminatingParser",
				thePropertyFileName);

		theTerminateParserFlag = true;
	}

	/**
	 * resolveEntity stores the system id in the environment and, if a new
	 * system URI is configured, substitutes it for the entity's system id.
	 * 
	 * @param aPublicURI -
	 *            The public identifier of the external entity<br>
	 * being referenced, or null if none was supplied.
	 * @param aSystemURI -
	 *            The system identifier provided in the XML<br>
	 *            document.
	 * @return the substituted input source, or null to use the default.
	 */
	public InputSource resolveEntity(String aPublicURI, String aSystemURI) {
		InputSource returnValue = null;
		new TraceMessage(this.getClass(), "resolveEntity", "ResolvingEntity",
				thePropertyFileName, new Object[] { aPublicURI, aSystemURI });
		// This runs for every external entity, so the environment holds the last system id
		// resolved.
		getParser().getDirector().getEnvironment().setSystemIdURI(aSystemURI);

		// Only the first entity resolved gets the substitute URI. Every later call returns that
		// same InputSource, so all external entities map to the one new URI.
		if (theSubstituteSystemFlag) {
			if (theInputSource == null) {
				// set the new system element in the parser.
				String theNewSystemURI = getParser().getDirector()
						.getEnvironment().getNewSystemURI();

				// create a new input source and return.
				returnValue = new InputSource(theNewSystemURI);
				theInputSource = returnValue;

				new TraceMessage(this.getClass(), "resolveEntity",
						"SubstitutingSystemID", thePropertyFileName,
						new Object[] { aSystemURI, theNewSystemURI });
			}
		} else {
			// Returning null makes the parser use the system id given in the document.
			theInputSource = null;
		}
		return theInputSource;
	}

	/**
	 * Receive notification of the beginning of the document.
	 *  
	 */

	public void startDocument() throws SAXException {
		new TraceMessage(this.getClass(), "startDocument", "StartDocumentInfo",
				thePropertyFileName);

		// determine if you are to substitute system id
		String theSubstituteSystemFileURI = getParser().getNewSystemURI();
		// The decision is made once per document, before the DTD is resolved, from the static
		// value DefaultParser takes from the environment.
		if (theSubstituteSystemFileURI != null) {
			theSubstituteSystemFlag = true;
		} else {
			theSubstituteSystemFlag = false;
		}

	}

	/**
	 * Receive notification of the end of the document.
	 *  
	 */
	public void endDocument() throws SAXException {
		new TraceMessage(this.getClass(), "endDocument", "EndDocumentInfo",
				thePropertyFileName);

		// check to see if we are receiving a TerminateEvent
		// It may be possible for the parser to get far enough
		// before a TerminateEvent where we should not send
		// other events
		if (getTerminateEventReceivedFlag() == false) {
			// After a TerminateEvent no EndParseEvent is sent, because the parse may have got this
			// far before stopping.
			EndParseEvent event = new EndParseEvent(this);
			MassLoaderEventHandler.notifyListners(event);
			// Lets callers see afterwards whether the end-of-parse event went out.
			setParserEndEventSentFlag(true);
		}
	}

	/**
	 * Receive notification of the beginning of an element.
	 * Throws a <code>SAXException</code> with the message
	 * <code>TERMINATE</code> once the parse has been asked to stop.
	 * 
	 * @param uri -
	 *            The <strong>Namespace</strong> URI, or the empty string if
	 *            the element has no Namespace URI or<br>
	 *            if Namespace processing is not being performed.
	 * @param localName -
	 *            The <strong>Local Name</strong> (without prefix),or the
	 *            empty string if Namespace processing is not being performed.
	 * @param qName -
	 *            The <strong>Qualified Name</strong> (with prefix),or the
	 *            empty string if qualified names are not available.
	 * @param atts -
	 *            The attributes attached to the element, if any.
	 * @exception SAXException
	 * @see Attributes
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		// check if we are to stop processing the parse
		if ((theTerminateParserFlag == false)
				&& (getTerminateEventReceivedFlag() == false)) {
			// The first element seen is the root element.
			if (theIsRootElementCheck) {
				// The first element is taken as the root and recorded before the ignore check, so
				// an ignored root is still recorded.
				Debug.print("RootElement: " + qName);
				getParser().getDirector().getEnvironment().setRootElementName(
						qName);
				theIsRootElementCheck = false;
			}

			// Check to see if the element is on the ignorableElements list. If
			// so, do not send an event to the recordManager
			if (ignoreElement(qName) == false) {
				// Print the element name if in TraceMode
				new TraceMessage(this.getClass(), "startElement",
						"StartElementInfo", thePropertyFileName, new Object[] {
								uri, localName, qName });

				// Create a list of the values, in order, to pass to the RecordEvent
				int theTotalAttributes = atts.getLength();
				// An element that is not ignored but has no attributes sends no event.
				if (theTotalAttributes > 0) {
					// Create a RecordEvent()
					RecordAttributes theRecordAttributes = new RecordAttributes();
					for (int i = 0; i < theTotalAttributes; i++) {
						// Unlike DeleteParserHandler, empty attribute values are kept. Attributes
						// are added in document order.
						theRecordAttributes.addAttribute(
								atts.getQName(i),
								atts.getValue(i));
					}
					//Contains the start Tag and all the values and their value; but not the end Tag.
					Record theRecord = new Record(qName, theRecordAttributes);
					RecordEvent event = new RecordEvent(this, theRecord);
					MassLoaderEventHandler.notifyListners(event);
				}
			} else {
				// Print the element name and a message saying the recordManager
				// will ignore it.
				Debug.print("IgnoreElement: " + qName);
				// Any element on the ignore list, including its attributes, is dropped; only the
				// trace records it.
				new TraceMessage(this.getClass(), "startElement",
						"IgnoreElementInfo", thePropertyFileName,
						new Object[] { qName });

			}
		} else {
			// Halt the parser because the terminateParserFlag or the
			// terminateEventReceivedFlag is set
			throw new SAXException("TERMINATE");
		}
	}

	/**
	 * 
	 * Receive notification of the end of an element.
	 * 
	 * @param uri -
	 *            The <strong>Namespace</strong> URI, or the empty string
	 *            if the element has no Namespace URI or<br>
	 *            if Namespace processing is not being performed.
	 * @param localName -
	 *            The <strong>Local Name</strong> (without prefix),or the empty
	 *            string if Namespace processing is not being performed.
	 * @param qName -
	 *            The <strong>Qualified Name</strong> (with prefix),or the
	 *            empty string if qualified names<br>
	 *            are not available.
	 * @exception SAXException
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	/**
	 * Receive notification of character data inside an element.
	 * 
	 * @param ch -
	 *            The characters.
	 * @param start -
	 *            The start position in the character array.
	 * @param length -
	 *            The number of characters to use from the character array.
	 * @exception SAXException
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	// -----------------------------------------------------------
	// ErrorHandler interface methods
	// -----------------------------------------------------------

	/**
	 * Receive notification of a warning.
	 * 
	 * @param exception -
	 *            An Exception to warn about.
	 * @exception SAXException
	 */
	public void warning(SAXParseException exception) throws SAXException {
		String theMessage = exception.getMessage();
		Integer theLineNumber = new Integer(exception.getLineNumber());
		Integer theColumnNumber = new Integer(exception.getColumnNumber());
		new TraceMessage(this.getClass(), "warning", "SAXParseFatalError",
				thePropertyFileName, new Object[] { theMessage, theLineNumber,
						theColumnNumber });
	}

	/**
	 * Receive notification of a recoverable error.
	 * 
	 * @param exception -
	 *            The error information encapsulated in an exception.
	 * @exception SAXException
	 */
	public void error(SAXParseException exception) throws SAXException {
		String theMessage = exception.getMessage();
		Integer theLineNumber = new Integer(exception.getLineNumber());
		Integer theColumnNumber = new Integer(exception.getColumnNumber());
		new ErrorMessage(this.getClass(), "error", "SAXParseFatalError",
				thePropertyFileName, new Object[] { theMessage, theLineNumber,
						theColumnNumber });
		// Rethrowing makes validation errors end the parse. DefaultParser then reports them as an
		// ErrorEvent and a ParseFailEvent.
		throw (exception);
	}

	/**
	 * Receive notification of a non-recoverable error.
	 * 
	 * @param exception -
	 *            The error information encapsulated in an exception.
	 * @exception SAXException
	 */
	public void fatalError(SAXParseException exception) throws SAXException {
		String theMessage = exception.getMessage();
		Integer theLineNumber = new Integer(exception.getLineNumber());
		Integer theColumnNumber = new Integer(exception.getColumnNumber());
		new ErrorMessage(this.getClass(), "fatalError", "SAXParseFatalError",
				thePropertyFileName, new Object[] { theMessage, theLineNumber,
						theColumnNumber });
		throw (exception);
	}

	public void setParserEndEventSentFlag(boolean aFlag) {
		theParserEndEventSentFlag = aFlag;
	}

	public boolean getParserEndEventSentFlag() {
		return theParserEndEventSentFlag;
	}

	/**
	 * DefaultParser sets this flag when a TerminateEvent arrives. It makes startElement throw
	 * "TERMINATE" and stops endDocument from sending EndParseEvent.
	 */
	public void setTerminateEventReceivedFlag(boolean aFlag) {
		theTerminateEventReceivedFlag = aFlag;
	}

	public boolean getTerminateEventReceivedFlag() {
		return theTerminateEventReceivedFlag;
	}

	/**
	 * @return Returns the theParser.
	 */
	protected Parser getParser() {
		return theParser;
	}
}
