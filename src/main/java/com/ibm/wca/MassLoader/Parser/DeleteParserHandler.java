package com.ibm.wca.MassLoader.Parser;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.Events.EndParseEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.OidRecordEvent;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.TableInfoRecordEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DeleteParserHandler implements the SAX API (Simple API for XML) for delete
 * documents. It handles the Delete, TableInfo and Oid elements and sends
 * TableInfoRecordEvents and OidRecordEvents for them.
 */
public class DeleteParserHandler extends DefaultHandler {
	private Parser theParser;

	private Array theIgnorableElements;

	private boolean theIsRootElementCheck = true;

	private boolean theTerminateParserFlag = false;

	private static String thePropertyFileName = "com.ibm.wca.MassLoader.Parser.ParserHandlerProperty"; //$NON-NLS-1$

	/**
	 * 
	 * Constructs a DeleteParserHandler with <code>Parser</code>'s
	 * <code>MassLoadDirector</code>.
	 * 
	 * @param aParser -
	 *            an instance of <code>Parser</code>.
	 */
	public DeleteParserHandler(Parser aParser) {
		theParser = aParser;
	}

	
	/**
	 * Signals the parser to terminate the parse. This method is called when a
	 * <code>TerminateEvent</code> is received.
	 * 
	 * @exception SAXException
	 */
	public void terminate() throws SAXException {
		new TraceMessage(this.getClass(), "terminate DeleteParserHandler",
				"TerminatingParser", thePropertyFileName);

		theTerminateParserFlag = true;
	}

	/**
	 * Receive notification of the beginning of the document.
	 *  
	 */
	public void startDocument() throws SAXException {

	}

	/**
	 * Receive notification of the end of the document.
	 *  
	 */
	public void endDocument() throws SAXException {
		// Unlike ParserHandler, this sends EndParseEvent without checking for a received
		// TerminateEvent.
		EndParseEvent event = new EndParseEvent(this);
		MassLoaderEventHandler.notifyListners(event);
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
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if (theTerminateParserFlag) {
			// Throwing is the only way to stop the SAX parse. DefaultParser.execute recognises
			// this message and reports nothing. The flag is checked only at element starts.
			throw new SAXException("TERMINATE");
		}
		// Names are matched exactly and case-sensitively against qName. Every other element is
		// passed over without an event.
		if (qName.equals("Delete")) {
			beginDelete(qName);
		}
		else
			if(qName.equals("TableInfo")) {
				beginTableInfo(qName, atts);
			}
			else
				if(qName.equals("Oid")) {
					beginOid(qName, atts);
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
		// Warnings are only traced, and the parse continues.
		new TraceMessage(this.getClass(), "warning DeleteParserHandler",
				"SAXParseFatalError", thePropertyFileName, new Object[] {
						theMessage, theLineNumber, theColumnNumber });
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
		new ErrorMessage(this.getClass(), "error DeleteParserHandler",
				"SAXParseFatalError", thePropertyFileName, new Object[] {
						theMessage, theLineNumber, theColumnNumber });
		// Rethrowing makes recoverable errors end the parse. DefaultParser then sends an
		// ErrorEvent and a ParseFailEvent.
		throw(exception);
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
		new ErrorMessage(this.getClass(), "fatalError DeleteParserHandler",
				"SAXParseFatalError", thePropertyFileName, new Object[] {
						theMessage, theLineNumber, theColumnNumber });
		
		throw(exception);
	}

	/**
	 * Traces the start of a Delete element.
	 */
	public void beginDelete(String aName) {
		
		new TraceMessage(this.getClass(), "beginDelete DeleteParserHandler",
				"ParseElementInfo", thePropertyFileName, new Object[] {
						aName });
	}

	/**
	 * Sends a TableInfoRecordEvent with the non-empty attributes of a
	 * TableInfo element.
	 */
	public void beginTableInfo(String aName, Attributes atts) {
		int theTotalAttributes = atts.getLength();
		// A TableInfo element with no attributes sends no event and is only traced.
		if (theTotalAttributes > 0) {

			// Create a RecordEvent()
			new TraceMessage(this.getClass(),
					"beginTableInfo DeleteParserHandler", "ParseElementInfo",
					thePropertyFileName, new Object[] {
							aName });
			RecordAttributes theRecordAttributes = new RecordAttributes();
			for (int i = 0; i < theTotalAttributes; i++) {
				// Attributes with empty values are left out. If every value is empty, the event is
				// still sent with no attributes.
				if(!atts.getValue(i).equals("")) {
					theRecordAttributes.addAttribute(atts.getQName(i), atts.getValue(i));

				} else {
					// Empty attribute values are not recorded.
					String theMessage = atts.getQName(i);
					
					new TraceMessage(this.getClass(),
							"beginTableInfo DeleteParserHandler",
							"IgnoreAttributeValue",
							thePropertyFileName, new Object[] {
									aName,
									theMessage,
									theMessage});
				}				
			}
			//Contains the start Tag and all the values and their value; but not the end Tag.
			Record theRecord = new Record(aName,theRecordAttributes);
			TableInfoRecordEvent event = new TableInfoRecordEvent(this,theRecord);
			MassLoaderEventHandler.notifyListners(event);
		} else {
			new TraceMessage(this.getClass(), "beginTableInfo DeleteParserHandler",
					"IgnoreElementInfo", thePropertyFileName, new Object[] {
							aName });
		}
	}

	/**
	 * Sends an OidRecordEvent for each attribute of an Oid element, carrying
	 * the non-empty attributes read so far.
	 */
	public void beginOid(String aName, Attributes atts) {
		int i;
		Record theRecord;
		OidRecordEvent event;
		int theTotalAttributes = atts.getLength();

		if (theTotalAttributes > 0) {
			// Create a RecordEvent()
			new TraceMessage(this.getClass(),
					"beginTableInfo DeleteParserHandler", "ParseElementInfo",
					thePropertyFileName, new Object[] {
							aName });			
			RecordAttributes theRecordAttributes = new RecordAttributes();
			// Example: for <Oid a="1" b="2"/> this loop sends two OidRecordEvents, one per
			// attribute. An attribute with an empty value still causes an event; it just adds
			// nothing to the attributes.
			for (i = 0; i < theTotalAttributes; i++) {				
				// Check the value of the Oid to ensure that it isn't empty
				if(!atts.getValue(i).equals("")) {

					theRecordAttributes.addAttribute(atts.getQName(i), atts.getValue(i));
				} 				
				theRecord = new Record(aName,theRecordAttributes);
				event = new OidRecordEvent(this,theRecord);
				MassLoaderEventHandler.notifyListners(event);

			}
		} else {
			new TraceMessage(this.getClass(), "beginOid DeleteParserHandler",
					"IgnoreElementInfo", thePropertyFileName, new Object[] {
							aName });
		}
	}

	/**
	 * @return Returns the theParser.
	 */
	protected Parser getParser() {
		return theParser;
	}
}
