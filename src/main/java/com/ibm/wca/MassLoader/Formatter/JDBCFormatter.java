package com.ibm.wca.MassLoader.Formatter;

import COM.objectspace.jgl.Array;

import com.ibm.wca.MassLoader.DbConnection;
import com.ibm.wca.MassLoader.Director.ColumnDescriptor;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Director.TableDescriptor;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.EndValidateEvent;
import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.PassRecordEvent;
import com.ibm.wca.MassLoader.Events.QueueElement;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wca.MassLoader.MassLoadEnv;
import com.ibm.wcm.common.Debug;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* This class formats the records of <code>PassRecordEvent</code>s into
* JDBC statements and sends them as <code>JDBCFormattedRecordEvent</code>s.
* 
* @see JDBCFormattedRecordEvent
**/

public class JDBCFormatter  extends Formatter
{

	private static String db2jKeyWords = null;

	// Key words that have to be quoted for Cloudscape.
	private MassLoadEnv theEnvironment = null;

	// the environment the connection and the
	// queue marks are taken from
	//

	private DbConnection theConnection = null;

	// connection used for vendor specific formatting
	//
	private Array theThreads = null;

	// collection of FormatWorker thread objects.
	//
	private MassLoadEventQueue theQueue = null;

	// queue the FormatWorker threads read from.
	// 
	// The high/low marks of the environment
	// throttle how much is queued.
	//
	
	private boolean theInTerminateFlag = false;
	
	private boolean theDeleteFlag = false;

	// indicates if DELETE statements are generated
	//

	private static String thePropertyFileName = "com.ibm.wca.MassLoader.Formatter.FormatterProperty";

	// The field used for storing the name of
	// the resource bundle that contains 
	// formatter specific messages

	private boolean theFormatterFailedFlag = false;
	// Indicates if a <formatter> instance has
	// failed formatting a value
	//

	private boolean theFormatterEndEventSentFlag = false;
	// indicates if a <formatter> instance
	// has sent an <EndFormatEvent>
	//

	private boolean theTerminateEventReceivedFlag = false;
	// indicates if an TerminateEvent has been received.
	//

	/**
	* The constructor method for the <code>JDBCFormatter</code>
	* object.
	*/
	public JDBCFormatter()
	{
		// A class that cannot be found surfaces from loadClass as NoClassDefFoundError. That is an
		// Error, so this catch does not stop it.
		try
		{
			addGeneratedEvents();
			addInterestedEvents();
		}
		catch (Exception e)
		{
			// should not happen, only if
			// a class changed and we refer
			// to a non-existing type
			//
		}

	}

	/**
	* This method is called by the MassLoaderEventHandler
	* to deliver an event that has occurred for which the
	* Formatter is registered.
	*
	* @param evt The MassLoaderEvent.
	*/
	public void event(MassLoaderEvent evt)
	{
		QueueElement qe = null;
		// qe - local queue element used to 
		// queue elements on theQueue
		//
		if ((theTerminateEventReceivedFlag) == false)
		{
			// Once a TerminateEvent has set the flag, every later event is ignored without a
			// message.
			if (evt instanceof PassRecordEvent)
			{
				qe = new QueueElement(evt);

				// the worker thread is created with
				// the first record event
				//
				if (theThreads.size() == 0)
				{
					// Only one worker is ever created, because this runs only while theThreads is
					// empty. It is started before the first put so that the throttling below has a
					// consumer.
					FormatWorker worker =
						new FormatWorker(
							this,
							this,
							theQueue,
							theConnection,
							theDeleteFlag);
					worker.start();

					theThreads.add(worker);
				}

				// This blocks the thread delivering events until the worker has drained the queue
				// to the low mark. It polls every millisecond and only ends if the worker keeps
				// consuming.
				if (theQueue.getQueueLength()
					>= theEnvironment.getHighMark())
				{
					// once the queue reached the high mark,
					// wait until the workers have drained it
					// down to the low mark
					//
					while (theQueue.getQueueLength()
						> theEnvironment.getLowMark())
					{
						try
						{
							Thread.sleep(
								1);
						}
						catch (Exception ignore)
						{
							// it's okay if the sleep gets interrupted
						}
					}
				}

				theQueue.put(qe);
			}
			else if (evt instanceof EndValidateEvent)
			{
				// if endValidate, then we synchronously
				// wait for all threads to terminate. Then we
				// can continue with the shutdown sequence
				//
				new TraceMessage(
					this.getClass(),
					"event",
					"EndValidateReceived",
					thePropertyFileName,
					null);

				// With no workers, because no record was received, no marker is queued, the join
				// loop does nothing and EndFormatEvent is sent at once.
				for (int i = 0; i < theThreads.size(); i++)
				{
					// one end marker per thread
					//
					theQueue.put(new QueueElement(null));
				}

				// Let the threads die
				//
				boolean termloop = false;

				// The enumeration is created once. After an interrupted join, the retry continues
				// from the elements not yet taken.
				Enumeration elements = theThreads.elements();
				while (!termloop)
				{
					try
					{
						while (elements.hasMoreElements())
						{
							Thread worker = (Thread) elements.nextElement();
							// An interrupted join is retried.
							worker.join();
						}

						termloop = true;
					}
					catch (InterruptedException e)
					{
						// no problem worker.join() can
						// be externally interrupted
					}
				}

				// send <EndFormatEvent> only once and
				// not after a <TerminateEvent>
				//
				new TraceMessage(
					this.getClass(),
					"event",
					"SendingEndFormat",
					thePropertyFileName,
					null);

				if ((!theFormatterEndEventSentFlag)
					&& (!theTerminateEventReceivedFlag))
				{
					// This is sent from the event thread only after every worker has finished, so
					// no formatted record follows it.
					MassLoaderEventHandler.notifyListners(new EndFormatEvent(this));
					theFormatterEndEventSentFlag = true;
				}

			}

			else if (evt instanceof TerminateEvent)
			{

				Debug.print(" JDBC Formatter Terminating ..............");

				// do not process any further events
				theTerminateEventReceivedFlag = true;

				theInTerminateFlag = true;

				// Pending records are dropped and will not be formatted. The single end marker
				// then makes the worker leave its loop at its next get().
				theQueue.clear();
				// permanently clear theQueue

				theQueue.put(new QueueElement(null));
				// put the end marker on theQueue

				new TraceMessage(
					this.getClass(),
					"event",
					"TerminateReceived",
					thePropertyFileName,
					null);

				// wait for the thread termination, unless
				// the <EndFormatEvent> has already been sent
				//
				if (!theFormatterEndEventSentFlag)
				{
					Enumeration elements = theThreads.elements();
					while (elements.hasMoreElements())
					{
						try
						{
							Thread worker = (Thread) elements.nextElement();
							worker.join(30000);
						}
						catch (InterruptedException e)
						{
							// no problem that it gets interrupted.
							//
						}
					}
				}

				Debug.print(" JDBC Formatter Terminating DONE ..............");

			}
			else
			{
				String key = "UnknownEventType";
				Object[] parms = { evt.getClass().getName()};
				new ErrorMessage(
					this.getClass(),
					"event",
					key,
					thePropertyFileName,
					parms);
			}
		}
	}

	/** 
	* A method to set the Director object that is controlling
	* this Formatter. Used to perform call backs to the Director.
	*
	* @param theDirector The managing Director.
	*/
	public void setDirector(MassLoadDirector theDirector)
	{

		// theThreads == null means this has not been called
		// before, so the initializing is done only once
		//

		if (theThreads == null)
		{
			super.setDirector(theDirector);
			theEnvironment = theDirector.getEnvironment();
			theConnection = theEnvironment.getConnection();
			theDeleteFlag =
				theEnvironment.getDeleteFlag(); // whether delete statements are generated

			theThreads = new Array();
			theQueue = new MassLoadEventQueue();
		}
	}

	/**
	* This method is used to add interested events
	*
	*/
	protected void addInterestedEvents() throws Exception
	{
		// Each event class is loaded by name once and cached in a static field shared by all
		// instances.
		super.addInterestedEvent(
			terminateEventClass == null
				? (terminateEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.TerminateEvent"))
				: terminateEventClass);
		super.addInterestedEvent(
			passRecordEventClass == null
				? (passRecordEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.PassRecordEvent"))
				: passRecordEventClass);
		super.addInterestedEvent(
			endValidateEventClass == null
				? (endValidateEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.EndValidateEvent"))
				: endValidateEventClass);

	}

	/**
	* This method is used to add generated events
	*
	*/
	protected void addGeneratedEvents() throws Exception
	{

		super.addGeneratedEvent(
			jdbcFormattedRecordEventClass == null
				? (jdbcFormattedRecordEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent"))
				: jdbcFormattedRecordEventClass);
		super.addGeneratedEvent(
			endFormatEventClass == null
				? (endFormatEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.EndFormatEvent"))
				: endFormatEventClass);
		super.addGeneratedEvent(
			formatFailEventClass == null
				? (formatFailEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.FormatFailEvent"))
				: formatFailEventClass);
		super.addGeneratedEvent(
			errorEventClass == null
				? (errorEventClass =
					loadClass("com.ibm.wca.MassLoader.Events.ErrorEvent"))
				: errorEventClass);

	}

	/**
	* This sets the Format Terminate Event received
	* data member
	*
	* @param pValue - boolean
	*/
	public synchronized void setTerminateEventReceivedFlag(boolean pValue)
	{
		theTerminateEventReceivedFlag = pValue;
	}
	/**
	* This gets the Format Terminate Event received
	* data member
	*
	* @return boolean
	*/
	public synchronized boolean getTerminateEventReceivedFlag()
	{
		return theTerminateEventReceivedFlag;
	}
	/**
	* This sets the Format Fail Flag 
	* data member
	*
	* @param pValue - boolean
	*/
	public synchronized void setFormatterFailedFlag(boolean pValue)
	{
		theFormatterFailedFlag = pValue;
	}
	/**
	* This gets the Format Fail Flag 
	* data member
	*
	* @return boolean
	*/
	public synchronized boolean getFormatterFailedFlag()
	{
		return theFormatterFailedFlag;
	}

	/**
	* This quotes key words
	*
	* @param word - String
	* @return String
	*/
	public String quoteKeyWord(String word)
	{
		// Quoting applies only to Cloudscape. For all other vendors the name is returned
		// unchanged.
		if (theConnection.getDbVendorName().equals("Cloudscape"))
		{
			// The key word list is read once per JVM and shared. If loading fails it becomes "",
			// so nothing is quoted and the load is not retried.
			if (db2jKeyWords == null)
			{
				try
				{
					ResourceBundle bundle =
						ResourceBundle.getBundle("DB2JKeyWords");
					db2jKeyWords = bundle.getString("keywords");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (db2jKeyWords == null)
					db2jKeyWords = "";
			}
			// the key words are separated by ';'
			//
			int x = db2jKeyWords.indexOf(word);
			//
			if ((x != -1)
				&& (db2jKeyWords.charAt(x - 1) == ';')
				&& (db2jKeyWords.charAt(x + word.length()) == ';'))
			{
				return new StringBuffer().append("\"").append(word).append(
					"\"").toString();
			}
		}

		return word;

	}

	// event classes, loaded by name on first use
	//
	static Class terminateEventClass;

	static Class passRecordEventClass;

	static Class endValidateEventClass;

	static Class jdbcFormattedRecordEventClass;

	static Class endFormatEventClass;

	static Class formatFailEventClass;

	static Class errorEventClass;

	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Wrapping the exception as an Error lets the ?: initialisers in the add*Events
			// methods use this without a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static class FormatWorker extends Thread
	{
		private MassLoadEventQueue theEventQueue;
		// queue from which we are reading new
		// queue elements
		//
		private DbConnection theConnection;
		// reference to the <DbConnection>
		//
		private boolean theDeleteFlag = false;
		// indicates if <DELETE> statements have to generated

		private NumberFormat theNumberFormat = null;
		// reference to the <NumberFormat>

		private String thePropertyFileName =
			"com.ibm.wca.MassLoader.Formatter.FormatterProperty";
		// the field used for storing the name of the resource
		// bundle that contains formatter specific messages

		private ResourceBundle theMessageBundle = null;
		// reference to the <ResourceBundle>

		private Record theSelectRecord = null;
		// reference to a <Record> used
		// for formatting the values and keys for a <SELECT> statement
		//

		private JDBCFormatter theJDBCFormatter = null;
		// reference to the calling <JDBCFormatter>
		//

		private boolean theFirstTimeStampFlag = false;
		// indicates that the next current timestamp value
		// of a record is the base timestamp
		//

		private boolean theEnableNULLCheck = false;
		// if set <to true> the string-value of the <record attribute> is compared
		// to <theNULLLiteralString> and if both are the same, the value is set to NULL.
		// if set <to false> no comparison takes place => <WCMDataObject> will be
		// generated with the string value.
		//

		private String theNULLLiteralString = null;
		// the defined literal to mark the corresponding <record attribute>
		// to represent the value NULL.
		//

		private Record theCurrentRecord = null;
		// reference to the <Record>  currently processed

		private final JDBCFormatter outer;
		// the owning <JDBCFormatter>

		public FormatWorker(
			JDBCFormatter anOuter,
			JDBCFormatter theFormatter,
			MassLoadEventQueue aQueue,
			DbConnection aConnection,
			boolean aDeleteFlag)
		{
			outer = anOuter;
			theJDBCFormatter = theFormatter;
			theEventQueue = aQueue;
			theConnection = aConnection;
			theDeleteFlag = aDeleteFlag;
			// This reads the director, so it must run after setDirector.
			setEnableNULLCheck();
		}

		public void run()
		{
			Array records = null;
			String tableName = null;
			TableDescriptor tableDescriptor = null;
			int size = 0;
			QueueElement queueElement = null;

			// The end marker or the director's max-error condition ends the worker. The condition
			// is tested after get(), so an element taken while max-error is set is not formatted.
			while (!(queueElement = theEventQueue.get()).isEndQueue()
				&& !outer.getDirector().getMaxErrorCondition())
			{
				// run until the end marker is read from theEventQueue
				//
				// don't start more formatting when a <TerminateEvent>
				// has been received or formatting failed
				//

				if ((!theJDBCFormatter.getTerminateEventReceivedFlag())
					&& (!outer.getFormatterFailedFlag()))
				{
					records =
						((PassRecordEvent) queueElement.getValue()).getRecords();
					// The first record decides the table for the whole event, so all records of
					// one PassRecordEvent are formatted against this descriptor. The name is
					// upper-cased with Locale.ENGLISH so that a default locale such as Turkish
					// cannot change how letters like 'i' are mapped.
					Record record = (Record) records.at(0);
					tableName = record.getName();
					tableDescriptor =
						outer
							.getDirector()
							.getTableDescriptor(tableName.toUpperCase(Locale.ENGLISH));
					// Error events raised for any record of this batch carry this first record.
					theCurrentRecord = record;

					size = records.size();
					for (int i = 0; i < size; i++)
					{
						Record rec = (Record) records.at(i);
						RecordAttributes attributes = rec.getAttributes();
						// This replaces the record's attributes with converted objects stored
						// under quoted column names. Every builder below looks values up by
						// quoteKeyWord(name), so the two must quote the same way.
						convertAttributeValues(attributes, tableDescriptor);
						// A failed value sets the shared flag and stops the conversion loop. The
						// record is then skipped and the flag is cleared, so the next record is
						// formatted normally. The error has already been sent by processFailure.
						if (!outer.getFormatterFailedFlag())
						{
							String selectStatement = "";
							String deleteStatement = "";
							String insertStatement = "";
							if (!theDeleteFlag)
							{
								if (tableDescriptor.doSelect(rec))
								{
									selectStatement =
										formatStatementForSelect(
											tableDescriptor,
											attributes);
									//
									new TraceMessage(
										this.getClass(),
										"FormatWorker::run",
										"SelectStatementInfo",
										thePropertyFileName,
										new Object[] { selectStatement });
								}
								else
								{
									selectStatement =
										formatStatementForUpdate(
											tableDescriptor,
											attributes);

									new TraceMessage(
										this.getClass(),
										"FormatWorker::run",
										"UpdateStatementInfo",
										thePropertyFileName,
										new Object[] { selectStatement });
								}
								insertStatement =
									formatStatementForInsert(
										tableDescriptor,
										attributes);

								new TraceMessage(
									this.getClass(),
									"FormatWorker::run",
									"InsertStatementInfo",
									thePropertyFileName,
									new Object[] { insertStatement });
							}
							else
							{
								//
								// Get the delete statement for the record
								//
								deleteStatement =
									formatStatementForDelete(
										tableDescriptor,
										attributes);
								new TraceMessage(
									this.getClass(),
									"FormatWorker::run",
									"DeleteStatementInfo",
									thePropertyFileName,
									new Object[] { deleteStatement });
							}

							// theSelectRecord is whatever the last select, update or delete
							// builder left behind, in the same order as that statement's '?'
							// markers. The insert builder never sets it, so insert formatting must
							// stay after the select or update call. In delete mode insertStatement
							// and selectStatement stay "", and in insert mode deleteStatement
							// stays "".
							MassLoaderEventHandler.notifyListners(
								new JDBCFormattedRecordEvent(
									this,
									rec,
									theSelectRecord,
									insertStatement,
									selectStatement,
									deleteStatement));
						}
						else
						{
							// reset the flag, the failure has
							// already been reported
							// 
							outer.setFormatterFailedFlag(false);
						}

					}
				}

			}
		}

		/**
		* This method takes all attribute values in <attributes>
		* and converts them to the correct <WCMDataObject> if the attribute value is not null.
		* The attributes of <attributes> correspond to the columns of <descriptor>.
		*
		* @param attributes Record attributes
		* @param descriptor TableDescriptor
		*/
		public synchronized void convertAttributeValues(
			RecordAttributes attributes,
			TableDescriptor descriptor)
		{

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = descriptor.elements();
			// get all columns from current <TableDescriptor>

			theFirstTimeStampFlag = true;
			//
			while ((descriptorColumns.hasMoreElements())
				&& !outer.getFormatterFailedFlag())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();
				String key = col.getColumnName();

				String attributeValue = attributes.getValue(key);
				// Columns without a value, and record attributes that name no column of the
				// descriptor, are left out of the rebuilt attributes.
				if (attributeValue != null)
				{ // Only execute if value has something
					WCMDataObject dbObj =
						formatValueToObject(
							descriptor,
							col,
							attributeValue);

					// A null result leaves the column out. This happens for an empty string in the
					// numeric, date and timestamp branches, or after a conversion failure.
					if (dbObj != null)
					{
						keyNames.add(outer.quoteKeyWord(key));
						keyValues.add(dbObj);
					}
				}
			}

			try
			{
				// This replaces the record's attributes in place. An exception here is only
				// printed, and the record keeps going.
				attributes.setKeyAndValues(keyNames, keyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}

		}

		/**
		* This method formats a value object based on the columns type and the value
		*
		* @param descriptor TableDescriptor
		* @param column The ColumnDescriptor
		* @param value The value
		* @return WCMDataObject
		*/
		public WCMDataObject formatValueToObject(
			TableDescriptor descriptor,
			ColumnDescriptor column,
			String value)
		{

			WCMDataObject dbObj = null;
			// The caller only passes non-null values here. The NULL literal check is done before
			// any type handling, so a matching value becomes SQL NULL for every column type.
			boolean nullWhenNULLValue = isNullValue(value);
			short columnType = column.getColumnType();

			try
			{
				if (nullWhenNULLValue != true)
				{
					switch (column.getColumnType())
					{
					case java.sql.Types.VARBINARY :
						{
							Debug.print("DataType: java.sql.Types.VARBINARY");
							Debug.print(
								new StringBuffer().append(
									"value: ").append(
									value).toString());
							// getBytes() uses the platform default charset, so the stored bytes
							// depend on the JVM's encoding.
							dbObj = new WCMDataObject(value.getBytes(), columnType);
							break;
						}
					case java.sql.Types.BINARY :
						{
							Debug.print("DataType: java.sql.Types.BINARY");
							Debug.print(
								new StringBuffer().append(
									"value: ").append(
									value).toString());
							dbObj = new WCMDataObject(value.getBytes(), columnType);
							break;
						}
					case java.sql.Types.LONGVARCHAR :
						{
							dbObj = new WCMDataObject(value, columnType);
							break;
						}
					case java.sql.Types.CHAR :
						{
							// Oracle needs CHAR values padded to the column size
							if (theConnection.getDbVendorName().equals("Oracle"))
							{
								// Example: "AB" in a CHAR(5) column becomes "AB   ". A value
								// longer than the column is not shortened.
								dbObj = new WCMDataObject(padValueWithBlanks(value, column.getColumnSize()), columnType);
							}
							else
								dbObj = new WCMDataObject(value, columnType);
							break;
						}
					case java.sql.Types.VARCHAR :
						{
							// db2/390 special
							if (outer.getDirector().getEnvironment().getConnection().getDbVendorName().equalsIgnoreCase("DB2/390"))
							{
								dbObj = new WCMDataObject(value, java.sql.Types.LONGVARCHAR);
							}
							else
								dbObj = new WCMDataObject(value, columnType);
							break;
						}
					case 95 :
						{
							// graphic column type
							dbObj = new WCMDataObject(value, java.sql.Types.LONGVARCHAR);
							break;
						}
					case 96 :
						{
							// graphic column type
							dbObj = new WCMDataObject(value, java.sql.Types.LONGVARCHAR);
							break;
						}

					default :
						{

							// An empty string matches none of the cases below and yields null, so
							// the column is omitted rather than set.
							if ((value != null) && (value.length() > 0))
							{
								switch (column.getColumnType())
								{
									case java.sql.Types.BIT :
										// Only "true", in any case, gives true. Every other string
										// gives false.
										dbObj = new WCMDataObject(new Boolean(value));
										break;
									case java.sql.Types.TINYINT :
										// Values outside -128..127, or non-digits, throw
										// NumberFormatException. That is reported as
										// FormattingError.
										dbObj = new WCMDataObject(new Byte(value));
										break;
									case java.sql.Types.BIGINT :
									case 19 :
										dbObj = new WCMDataObject(new Long(value));
										break;
									case java.sql.Types.NUMERIC :
										dbObj = new WCMDataObject(formatNumber(value), columnType);
										break;
									case java.sql.Types.DECIMAL :

										if (theConnection
											.getDbVendorName()
											.equals("Oracle"))
										{
											dbObj =
												new WCMDataObject(formatScientificNumber(value));
										}
										else
										{
											dbObj =
												new WCMDataObject(new BigDecimal(value));
										}
										break;
									case java.sql.Types.INTEGER :
										dbObj =
											new WCMDataObject(new Integer(value));
										break;
									case java.sql.Types.SMALLINT :
										dbObj = new WCMDataObject(new Short(value));
										break;
									case java.sql.Types.FLOAT :
										dbObj = new WCMDataObject(formatNumber(value), columnType);
										break;
									case java.sql.Types.REAL :
										dbObj = new WCMDataObject(new Float(value));
										break;
									case java.sql.Types.DOUBLE :
										dbObj = new WCMDataObject(formatNumber(value), columnType);
										break;
									case 15 :
										dbObj = new WCMDataObject(value, java.sql.Types.CLOB);
										break;
									case java.sql.Types.DATE :
										// After formatDate, Date.valueOf needs yyyy-[m]m-[d]d.
										// Anything else throws IllegalArgumentException and is
										// reported as FormattingError.
										value = theConnection.formatDate(value);
										dbObj =
											new WCMDataObject(Date.valueOf(value));
										break;
									case java.sql.Types.TIMESTAMP :
										{
											String formatedValue = null;
											if( theConnection.isCurrentTimestampString( value ) == false)
											{
												// not the current timestamp string,
												// so use the normal rules for timestamps.
												formatedValue = theConnection.formatTimeStamp( value.trim());
											}
											
											// formatedValue stays null both for the
											// current-timestamp string and when formatTimeStamp
											// gives null. Both cases take the current-time path.
											if( formatedValue == null)
											{
												// the value is set to the current time
												// by the timestamp object
												value = theConnection.formatCurrentTimestampString( value.trim());

												dbObj = new WCMTimeStampObject( value);

												((WCMTimeStampObject) dbObj).setDBConnection( theConnection);

												// the first one of a record is the base timestamp
												if( theFirstTimeStampFlag == true)
												{
													((WCMTimeStampObject) dbObj).setBaseTimeStamp( true);
													theFirstTimeStampFlag = false;
												}
											}
											else
											{
												// there is a normal value presented so use it.
												dbObj = new WCMTimeStampObject(
																Timestamp.valueOf(
																	formatedValue));
											}
											break;
										}
									case java.sql.Types.OTHER :
										dbObj = new WCMDataObject(value, java.sql.Types.OTHER);
										break;
									case java.sql.Types.CLOB :
										dbObj = new WCMDataObject(value, java.sql.Types.CLOB);
										break;

									default :
										{
											// An object is still returned for an unknown type.
											// However, processFailure sets the failed flag, so the
											// record is skipped.
											dbObj = new WCMDataObject(value, java.sql.Types.NULL);

											Integer typeCode =
												new Integer(column.getColumnType());

											String errorMessage = "InvalidTypeFound";
											Object[] parms =
												{
													descriptor.getName(),
													outer.quoteKeyWord(column.getColumnName()),
													value,
													typeCode };
											new ErrorMessage(
												this.getClass(),
												"formatValueToObject",
												errorMessage,
												thePropertyFileName,
												parms);
											processFailure(
												theCurrentRecord,
												errorMessage,
												parms);

											break;
										}
								}
							}
							break;
						}
					}
				}
				else
				{
					// value is null
					dbObj = new WCMDataObject( null, columnType);
				}

			}
			catch (Exception e)
			{
				// Any exception thrown while converting ends up here. dbObj stays null, so the
				// column is dropped and the failed flag is set.
				String errorMessage = "FormattingError";
				Object[] parms =
					{
						descriptor.getName(),
						outer.quoteKeyWord(column.getColumnName()),
						value,
						e.getClass(),
						e.getMessage()};
				new ErrorMessage(
					this.getClass(),
					"formatValueToObject",
					errorMessage,
					thePropertyFileName,
					parms);
				processFailure(theCurrentRecord, errorMessage, parms);

			}

			return dbObj;
		}

		/**
		* Handles Error Event
		*/
		private void processFailure(
			Record theFailureRecord,
			String errorMessage,
			Object[] parms)
		{
			String message =
				formatMessage(errorMessage, parms);

			// The flag is set before the event is sent. run() clears it only after the record has
			// been skipped.
			outer.setFormatterFailedFlag(true);
			// set the formatter failed flag indicating
			// that the current record could not be formatted
			//

			MassLoaderEventHandler.notifyListners(
				new ErrorEvent(
					this,
					theFailureRecord,
					errorMessage,
					message));

		}

		/**
		* Formats a message
		*
		* @param pKey - the key to the message
		* @param pArray - the arguments
		* @return String - the formatted string
		*/
		private String formatMessage(
			String pKey,
			Object[] pArray)
		{
			// The bundle is loaded on first use and kept. A missing key throws
			// MissingResourceException out of this method.
			if (theMessageBundle == null)
			{
				theMessageBundle =
					ResourceBundle.getBundle(
						thePropertyFileName);
			}
			MessageFormat m =
				new MessageFormat(
					theMessageBundle.getString(pKey));
			return m.format(pArray);
		}

		// pads the value with blanks up to the column size
		//

		private String padValueWithBlanks(
			String value,
			int columnSize)
		{
			if (value != null)
			{
				// A negative count, when the value is longer than the column, adds nothing.
				int padSpot = columnSize - value.length();
				//
				for (int i = 0; i < padSpot; i++)
				{
					value = new StringBuffer().append(value).append(" ").toString();
				}
				return (value);
			}
			else
			{
				return (value);
			}
		}

		/**
		* This methods formats the <SELECT> statement

		* @param pDescriptor TableDescriptor
		* @param pAttributes RecordAttributes
		* @return String
		*/

		private synchronized String formatStatementForSelect(
			TableDescriptor pDescriptor,
			RecordAttributes pAttributes)
		{
			//
			// Generates SELECT statement for each record type
			//
			String part1 =
				new StringBuffer().append(
					"SELECT * FROM ").append(
					pDescriptor.getSchemaName()).append(
					".").append(
					outer.quoteKeyWord(
						pDescriptor.getName())).append(
					" ").toString();
			// for the FROM clause
			String part2 = formatValuesForSelect(pAttributes, pDescriptor);
			// for the WHERE clause
			String statement = new StringBuffer().append(part1).append(part2).toString();

			Debug.print(
				new StringBuffer().append(
					"JDBCFormatter::formatStatementForSelect() ").append(
					statement).toString());

			return statement;
		}

		/**
		* This method formats the UPDATE statement 
		*
		* @param pDescriptor TableDescriptor
		* @param pAttributes RecordAttributes
		* @return String
		*/
		private synchronized String formatStatementForUpdate(
			TableDescriptor pDescriptor,
			RecordAttributes pAttributes)
		{
			String part1 =
				new StringBuffer().append(
					"UPDATE ").append(
					pDescriptor.getSchemaName()).append(
					".").append(
					outer.quoteKeyWord(
						pDescriptor.getName())).append(
					" SET ").toString();
			String part2 = null;
			// Primary keys take precedence over UI keys for the WHERE clause.
			if (pDescriptor.hasPrimaryKeys())
			{
				part2 = formatForUpdateUsingPrimaryKeys(pAttributes, pDescriptor);
			}
			else if (pDescriptor.hasUIKeys())
			{
				part2 = formatForUpdateUsingUIKeys(pAttributes, pDescriptor);
			}
			// The WHERE part starts with " WHERE " and the SET part ends with a blank.
			String statement = new StringBuffer().append(part1).append(part2).toString();

			Debug.print(
				new StringBuffer().append(
					"JDBCFormatter::formatStatementForUpdate() ").append(
					statement).toString());

			return statement;
		}

		/**
		* This methods formats the <INSERT> statement
		* @param pDescriptor TableDescriptor
		* @param pAttributes RecordAttributes
		* @return String
		*/
		private synchronized String formatStatementForInsert(
			TableDescriptor pDescriptor,
			RecordAttributes pAttributes)
		{

			//
			// Generates INSERT statement for each record type
			//
			String part1 =
				new StringBuffer().append(
					"INSERT INTO ").append(
					pDescriptor.getSchemaName()).append(
					".").append(
					outer.quoteKeyWord(
						pDescriptor.getName())).append(
					" ").toString();
			// for the first half of the INSERT
			String part2 = formatValuesForInsert(pAttributes, pDescriptor);
			// for the VALUES clause
			String statement = new StringBuffer().append(part1).append(part2).toString();

			Debug.print(
				new StringBuffer().append(
					"JDBCFormatter::formatStatementForInsert() ").append(
					statement).toString());

			return statement;
		}

		/**
		* This methods formats the <DELETE> statement
		*
		* @param pDescriptor TableDescriptor
		* @param pAttributes RecordAttributes
		* @return String
		*/
		private synchronized String formatStatementForDelete(
			TableDescriptor pDescriptor,
			RecordAttributes pAttributes)
		{
			String part1 =
				new StringBuffer().append(
					"DELETE FROM ").append(
					pDescriptor.getSchemaName()).append(
					".").append(
					outer.quoteKeyWord(
						pDescriptor.getName())).toString();

			String part2 = null;
			String statement = null;

			// The WHERE clause uses primary keys if there are any, otherwise UI keys, otherwise
			// every column that has a value.
			if (pDescriptor.hasPrimaryKeys())
			{
				// descriptor obj has primaryKey
				//
				part2 = formatForDeleteUsingPrimaryKeys(pAttributes, pDescriptor);
				// part1 has no trailing blank because the WHERE part starts with one.
				statement = new StringBuffer().append(part1).append(part2).toString();
			}
			else if (pDescriptor.hasUIKeys())
			{
				part2 = formatForDeleteUsingUIKeys(pAttributes, pDescriptor);
				statement = new StringBuffer().append(part1).append(part2).toString();
			}
			else
			{

				part2 = formatForDeleteUsingAllValues(pAttributes, pDescriptor);
				statement = new StringBuffer().append(part1).append(part2).toString();
			}
			Debug.print(
				new StringBuffer().append(
					"JDBCFormatter::formatStatementForDelete() ").append(
					statement).toString());

			return statement;
		}

		/**
		* Converts a Table Descriptor into the WHERE clause of a SELECT
		* using all values present in the attributes.
		*
		* @param pAttributes RecordAttributes The attributes
		* @param pDescriptor TableDescriptor
		* @return String
		*/

		private synchronized String formatValuesForSelect(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			String selectStatementEnd = " WHERE ";

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get columns from <TableDescriptor>
			//
			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();
				String key = outer.quoteKeyWord(col.getColumnName());
				// The lookup uses the quoted name because convertAttributeValues stored the names
				// quoted.
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (keyNames.size() != 0)
					{
						selectStatementEnd =
							new StringBuffer().append(
								selectStatementEnd).append(
								" AND ").toString();
					}

					keyNames.add(key);
					keyValues.add(obj);

					boolean isdb2390 =
						theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
					// 95 and 96 are the graphic column types
					if ((columnType != Types.CHAR)
						&& (columnType != Types.VARCHAR)
						&& (columnType != Types.LONGVARCHAR)
						&& (columnType != 95)
						&& (columnType != 96)
						&& (columnType != Types.CLOB))
					{
						Debug.print(
							"JDBCFormatter::formatValuesForSelect not a specific datatype.");
						selectStatementEnd =
							new StringBuffer().append(
								selectStatementEnd).append(
								key).append(
								" = ?").toString();
					}
					else if (isdb2390
						&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						// On DB2/390, VARCHAR and LONGVARCHAR columns longer than 255 are compared
						// with LIKE instead of "=". Graphic and CLOB columns switch at a length
						// over 127.
						if (columnSize > 255)
						{
							Debug.print(
								"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" = ?").toString();
						}
					}
					else if (
						isdb2390
							&& ((columnType == 95)
								|| (columnType == 96)))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						if (columnSize > 127)
						{
							Debug.print(
								"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" = ?").toString();
						}
					}
					else if (isdb2390 && (columnType == Types.CLOB))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						if (columnSize > 127)
						{
							Debug.print(
								"JDBCFormatter::The column is CLOB.");
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							selectStatementEnd =
								new StringBuffer().append(
									selectStatementEnd).append(
									key).append(
									" = ?").toString();
						}
					}
					else
					{
						Debug.print(
							"JDBCFormatter::formatValuesForSelect The database is not DB2/390.");
						selectStatementEnd =
							new StringBuffer().append(
								selectStatementEnd).append(
								key).append(
								" = ?").toString();
					}
				}

			}
			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(keyNames, keyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The WHERE values are kept in the same order as the '?' markers so they can be bound
			// by position.
			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns:").append(
					selectStatementEnd).toString());

			return selectStatementEnd;
		}

		/**
		* Converts a Table Descriptor into a INSERT string values for a record
		*
		* @return String - the values statement for a record
		* @param pAttributes RecordAttributes the attributes of the record
		* @param pDescriptor TableDescriptor the descriptor of the record
		*/
		private String formatValuesForInsert(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{

			int numberOfAttributes = pAttributes.getCount();
			//									
			String columns = "(";
			String valueSQLPart = " VALUES (";
			String fill = " )";

			// Columns follow the attribute order, with one '?' each. Example: attributes A and B
			// give "(A,B ) VALUES (?,? )".
			for (int s = 0; s < numberOfAttributes; s++)
			{

				if (s != 0)
				{
					columns = new StringBuffer().append(columns).append(",").toString();
					valueSQLPart =
						new StringBuffer().append(valueSQLPart).append(",").toString();
				}
				columns = new StringBuffer().append(columns).append(pAttributes.getName(s)).toString();

				valueSQLPart = new StringBuffer().append(valueSQLPart).append("?").toString();
				// add ? as parameter marker for each value,
				// independent of the type
				//

			}

			// column part followed by the value part
			String insertStatement =
				new StringBuffer().append(columns).append(fill).append(valueSQLPart).append(fill).toString();

			return insertStatement;

		}

		/**
		* Converts a Table Descriptor into an UPDATE string using <PRIMARY-KEYS>
		*
		* @param pAttributes RecordAttributes The attributes
		* @param pDescriptor TableDescriptor 
		* @return String
		*/

		private synchronized String formatForUpdateUsingPrimaryKeys(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			//
			new TraceMessage(
				this.getClass(),
				"formatForUpdateUsingPrimaryKeys",
				"UpdateStringUsingPrimaryKeys",
				thePropertyFileName,
				new Object[] { pDescriptor.getName()});

			String notKeyStatement = "";
			String keyStatement = " WHERE ";

			Array notKeyNames = new Array();
			Array notKeyValues = new Array();
			// the SET part and the WHERE part are collected
			// separately.

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get the columns from <TableDescriptor>

			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();
				String key = outer.quoteKeyWord(col.getColumnName());
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (!col.isPrimary())
					{
						if (notKeyNames.size() != 0)
						{
							notKeyStatement =
								new StringBuffer().append(
									notKeyStatement).append(
									",").toString();
						}
						notKeyNames.add(key);
						notKeyValues.add(obj);
						notKeyStatement =
							new StringBuffer().append(
								notKeyStatement).append(
								key).append(
								" = ? ").toString();

					}
					else
					{
						if (keyNames.size() != 0)
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									" AND ").toString();
						}
						keyNames.add(key);
						keyValues.add(obj);
						boolean isdb2390 =
							theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
						// This uses the same LIKE rules as the SELECT WHERE clause, applied only
						// to the key columns.
						if ((columnType != Types.CHAR)
							&& (columnType != Types.VARCHAR)
							&& (columnType != Types.LONGVARCHAR)
							&& (columnType != 95)
							&& (columnType != 96)
							&& (columnType != Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::formatForUpdateUsingPrimaryKeys not a specific datatype.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
						else if (isdb2390
							&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 255)
							{
								Debug.print(
									"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (
							isdb2390
								&& ((columnType == 95)
									|| (columnType == 96)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (isdb2390 && (columnType == Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is CLOB.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else
						{
							Debug.print(
								"JDBCFormatter::formatForUpdateUsingPrimaryKeys The database is not DB2/390.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
				}
			}

			// add also keys to Arrays for Update Statement
			if (keyNames.size() != 0)
			{

				// The key values are appended after the SET values so the parameter order matches
				// the statement text. Example: A and C are not keys and B is the key. The
				// statement is "A = ? ,C = ?  WHERE B = ?" and the record names are A, C, B.
				for (int i = 0; i < keyNames.size(); i++)
				{
					notKeyNames.add(keyNames.at(i));
					notKeyValues.add(keyValues.at(i));

				}
			}

			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(notKeyNames, notKeyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns:").append(
					new StringBuffer().append(
						notKeyStatement).append(
						keyStatement).toString()).toString());

			return new StringBuffer().append(
				notKeyStatement).append(
				keyStatement).toString();

		}

		/**
		* Converts a Table Descriptor into an UPDATE string using <UI-KEYS>
		*
		*
		* @param pAttributes RecordAttributes The attributes
		* @param pDescriptor TableDescriptor 
		* @return String
		*/

		private synchronized String formatForUpdateUsingUIKeys(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			new TraceMessage(
				this.getClass(),
				"formatForUpdateUsingUIKeys",
				"UpdateStringUsingUIKeys",
				thePropertyFileName,
				new Object[] { pDescriptor.getName()});

			String notKeyStatement = "";
			String keyStatement = " WHERE ";

			Array notKeyNames = new Array();
			Array notKeyValues = new Array();
			// the SET part and the WHERE part are collected
			// separately.

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get columns from <TableDescriptor> 

			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();
				String key = outer.quoteKeyWord(col.getColumnName());
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (!col.isUIKey())
					{

						if (notKeyNames.size() != 0)
						{
							notKeyStatement =
								new StringBuffer().append(
									notKeyStatement).append(
									",").toString();
						}
						notKeyNames.add(key);
						notKeyValues.add(obj);
						notKeyStatement =
							new StringBuffer().append(
								notKeyStatement).append(
								key).append(
								" = ? ").toString();
					}
					else
					{

						if (keyNames.size() != 0)
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									" AND ").toString();
						}
						keyNames.add(key);
						keyValues.add(obj);
						boolean isdb2390 =
							theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
						if ((columnType != Types.CHAR)
							&& (columnType != Types.VARCHAR)
							&& (columnType != Types.LONGVARCHAR)
							&& (columnType != 95)
							&& (columnType != 96)
							&& (columnType != Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::formatForUpdateUsingUIKeys not the specific datatype.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
						else if (isdb2390
							&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 255)
							{
								Debug.print(
									"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (
							isdb2390
								&& ((columnType == 95)
									|| (columnType == 96)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (isdb2390 && (columnType == Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is CLOB.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else
						{
							Debug.print(
								"JDBCFormatter::formatForUpdateUsingUIKeys The database is not DB2/390.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}

					}
				}
			}

			// add also keys to Arrays for Update Statement
			if (keyNames.size() != 0)
			{

				for (int i = 0; i < keyNames.size(); i++)
				{
					notKeyNames.add(keyNames.at(i));
					notKeyValues.add(keyValues.at(i));

				}
			}

			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(notKeyNames, notKeyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns").append(
					new StringBuffer().append(
						notKeyStatement).append(
						keyStatement).toString()).toString());

			return new StringBuffer().append(
				notKeyStatement).append(
				keyStatement).toString();

		}

		/**
		* Converts a Table Descriptor into a <DELETE> statement using <PRIMARY-KEYS>
		*
		* @param pAttributes RecordAttributes the attributes of the record
		* @param pDescriptor TableDescriptor the descriptor of the record
		* @return String the <DELETE> statement
		*/

		private synchronized String formatForDeleteUsingPrimaryKeys(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			new TraceMessage(
				this.getClass(),
				"formatForDeleteUsingPrimaryKeys",
				"DeleteStringUsingPrimaryKeys",
				thePropertyFileName,
				new Object[] { pDescriptor.getName()});

			String keyStatement = " WHERE ";

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get the columns from <TableDescriptor>

			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();

				String key = outer.quoteKeyWord(col.getColumnName());
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (col.isPrimary())
					{
						if (keyNames.size() != 0)
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									" AND ").toString();
						}
						keyNames.add(key);
						keyValues.add(obj);

						boolean isdb2390 =
							theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
						// This uses the same LIKE rules as the SELECT WHERE clause, applied only
						// to primary key columns.
						if ((columnType != Types.CHAR)
							&& (columnType != Types.VARCHAR)
							&& (columnType != Types.LONGVARCHAR)
							&& (columnType != 95)
							&& (columnType != 96)
							&& (columnType != Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::formatForDeleteUsingPrimaryKeys not the specific datatype.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
						else if (isdb2390
							&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 255)
							{
								Debug.print(
									"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (
							isdb2390
								&& ((columnType == 95)
									|| (columnType == 96)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (isdb2390 && (columnType == Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is CLOB.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else
						{
							Debug.print(
								"JDBCFormatter::formatForDeleteUsingPrimaryKeys The database is not DB2/390.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
				}
			}

			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(keyNames, keyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns").append(
					keyStatement).toString());

			return keyStatement;
		}

		/**
		* Converts a Table Descriptor into a <DELETE> statement using <UI-KEYS>
		*
		* @param pAttributes RecordAttributes the attributes of the record
		* @param pDescriptor TableDescriptor the descriptor of the record
		* @return String the <DELETE> statement
		*/
		private synchronized String formatForDeleteUsingUIKeys(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			new TraceMessage(
				this.getClass(),
				"formatForDeleteUsingUIKeys",
				"DeleteStringUsingUIKeys",
				thePropertyFileName,
				new Object[] { pDescriptor.getName()});

			String keyStatement = " WHERE ";

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get the columns from <TableDescriptor>

			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();
				String key = outer.quoteKeyWord(col.getColumnName());
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (col.isUIKey())
					{
						if (keyNames.size() != 0)
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									" AND ").toString();
						}
						keyNames.add(key);
						keyValues.add(obj);

						boolean isdb2390 =
							theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
						// This uses the same LIKE rules as the SELECT WHERE clause, applied only
						// to UI key columns.
						if ((columnType != Types.CHAR)
							&& (columnType != Types.VARCHAR)
							&& (columnType != Types.LONGVARCHAR)
							&& (columnType != 95)
							&& (columnType != 96)
							&& (columnType != Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::formatForDeleteUsingUIKeys not the specific datatype");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
						else if (isdb2390
							&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 255)
							{
								Debug.print(
									"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (
							isdb2390
								&& ((columnType == 95)
									|| (columnType == 96)))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else if (isdb2390 && (columnType == Types.CLOB))
						{
							Debug.print(
								"JDBCFormatter::The database is DB2/390.");
							if (columnSize > 127)
							{
								Debug.print(
									"JDBCFormatter::The column is CLOB.");
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" LIKE ?").toString();
							}
							else
							{
								keyStatement =
									new StringBuffer().append(
										keyStatement).append(
										key).append(
										" = ?").toString();
							}
						}
						else
						{
							Debug.print(
								"JDBCFormatter::formatForDeleteUsingUIKeys The database is not DB2/390.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
				}

			}

			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(keyNames, keyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns").append(
					keyStatement).toString());

			return keyStatement;
		}

		/**
		* Converts a Table Descriptor into a <DELETE> statement using all values
		*
		* @param pAttributes RecordAttributes the attributes of the record
		* @param pDescriptor TableDescriptor the descriptor of the record
		* @return String the <DELETE> statement
		*/
		private synchronized String formatForDeleteUsingAllValues(
			RecordAttributes pAttributes,
			TableDescriptor pDescriptor)
		{
			String keyStatement = " WHERE ";

			Array keyNames = new Array();
			Array keyValues = new Array();

			Enumeration descriptorColumns = pDescriptor.elements();
			// get the columns from <TableDescriptor>

			while (descriptorColumns.hasMoreElements())
			{
				ColumnDescriptor col =
					(ColumnDescriptor) descriptorColumns.nextElement();

				String key = outer.quoteKeyWord(col.getColumnName());
				Object obj = pAttributes.getValueAsObject(key);
				short columnType = col.getColumnType();
				int columnSize = col.getColumnSize();

				if (obj != null)
				{
					// Only execute if value has something
					if (keyNames.size() != 0)
					{
						keyStatement =
							new StringBuffer().append(
								keyStatement).append(
								" AND ").toString();
					}
					keyNames.add(key);
					keyValues.add(obj);

					boolean isdb2390 =
						theConnection.getDbVendorName().equalsIgnoreCase("DB2/390");
					// This uses the same LIKE rules as the SELECT WHERE clause, applied to every
					// column that has a value.
					if ((columnType != Types.CHAR)
						&& (columnType != Types.VARCHAR)
						&& (columnType != Types.LONGVARCHAR)
						&& (columnType != 95)
						&& (columnType != 96)
						&& (columnType != Types.CLOB))
					{
						Debug.print(
							"JDBCFormatter::formatForDeleteUsingAllValues not the specific datatype.");
						keyStatement =
							new StringBuffer().append(
								keyStatement).append(
								key).append(
								" = ?").toString();
					}
					else if (isdb2390
						&& ((columnType == Types.VARCHAR) || (columnType == Types.LONGVARCHAR)))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						if (columnSize > 255)
						{
							Debug.print(
								"JDBCFormatter::The column is VARCHAR and its length is more than 255.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
					else if (
						isdb2390
							&& ((columnType == 95)
								|| (columnType == 96)))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						if (columnSize > 127)
						{
							Debug.print(
								"JDBCFormatter::The column is VARGRAPHIC and its length is more than 127.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
					else if (isdb2390 && (columnType == Types.CLOB))
					{
						Debug.print(
							"JDBCFormatter::The database is DB2/390.");
						if (columnSize > 127)
						{
							Debug.print(
								"JDBCFormatter::The column is CLOB.");
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" LIKE ?").toString();
						}
						else
						{
							keyStatement =
								new StringBuffer().append(
									keyStatement).append(
									key).append(
									" = ?").toString();
						}
					}
					else
					{
						Debug.print(
							"JDBCFormatter::formatForDeleteUsingAllValues The database is not DB2/390.");
						keyStatement =
							new StringBuffer().append(
								keyStatement).append(
								key).append(
								" = ?").toString();
					}
				}

			}

			RecordAttributes resultAttributes = new RecordAttributes();
			try
			{
				resultAttributes.setKeyAndValues(keyNames, keyValues);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			theSelectRecord =
				new Record(pDescriptor.getName(), resultAttributes);

			Debug.print(
				new StringBuffer().append("returns").append(
					keyStatement).toString());

			return keyStatement;
		}

		/**
		* Parses a positive or negative decimal value string
		* into a Double, using the default locale unless the
		* value is in scientific notation.
		*
		* @param value String 
		* @return Object
		*/
		private Object formatNumber(String value) throws Exception
		{
			Double returnValue = null;

			// A leading '+' is removed before parsing.
			if (value.startsWith("+"))
			{
				value = value.substring(1);
			}
			NumberFormat numFormat = getNumberFormat();
			String currentLocale = Locale.getDefault().toString();
			// In comma-decimal locales the '.' is turned into ','. Example: in de_DE, "1234.5"
			// becomes "1234,5" and parses to 1234.5.
			if ((currentLocale.equals("de_DE")
				|| currentLocale.equals("es_ES")
				|| currentLocale.equals("it_IT")
				|| currentLocale.equals("pt_BR")
				|| DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator() == ',')
				&& value.indexOf(".") != -1)
			{
				value = value.replace('.', ',');
			}
			if (value.toUpperCase().indexOf("E") > -1)
			{
				// it is a scientificNotation
				returnValue = new Double(value);
			}
			else
			{
				// parse stops at the first character it cannot use and throws ParseException if
				// there is no leading number. That exception reaches formatValueToObject as
				// FormattingError.
				Number theNumber = numFormat.parse(value);
				returnValue = new Double(theNumber.doubleValue());
			}

			return returnValue;
		}

		/**
		* Formats a number, as Double if it is in scientific notation,
		* otherwise as BigDecimal
		*
		*/
		private Object formatScientificNumber(String value) throws Exception
		{
			Number returnValue = null;

			if (value.startsWith("+"))
			{
				value = value.substring(1);
			}
			// "2E3" becomes the Double 2000.0. "+1.5" becomes the BigDecimal 1.5, which keeps the
			// decimal digits exactly.
			if (value.toUpperCase().indexOf("E") > -1)
			{
				// it is a scientificNotation
				returnValue = new Double(value);
			}
			else
			{
				returnValue = new BigDecimal(value);
			}
			return returnValue;
		}

		/**
		* Gets the default Number Format
		*
		* @return NumberFormat
		*/
		private NumberFormat getNumberFormat()
		{
			// The NumberFormat is cached per worker, because NumberFormat instances are not meant
			// to be shared between threads.
			if (theNumberFormat == null)
				theNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
			return theNumberFormat;
		}

		/**
		* Determine wether a record attribute value is marked to
		* be a NULL value.
		*
		* @param : pValue : String to check for being a NULL marker. 
		* @return: boolean : true ... attribute should be NULL in the database table.
		*/
		private boolean isNullValue(String pValue)
		{
			boolean isNull = false;

			if (isNULLCheckEnabled() == true)
			{
				// If no literal is configured, equals(null) is false and no value is treated as
				// NULL.
				if (pValue.equals(getNULLStringLiteral()) == true)
				{
					isNull = true;
				}
			}

			return isNull;
		}

		/**
		 * Initialize the <theEnableNULLCheck> flag
		 * 
		 */
		private void setEnableNULLCheck()
		{
			String flagStr =
				outer.getDirector().getIDResourceString(
					"EnableNULLCheck");
			if (flagStr != null)
				theEnableNULLCheck = Boolean.valueOf(flagStr).booleanValue();
			else
				theEnableNULLCheck = false;

			String key = "";
			if (theEnableNULLCheck == true)
				key = "InfoNULLCheckEnabled";
			else
				key = "InfoNULLCheckNotEnabled";

			new TraceMessage(
				this.getClass(),
				"setEnableNULLCheck",
				key,
				thePropertyFileName);
		}

		/**
		 * Gets the literal that marks a NULL value, read once
		 * from the resources.
		 */
		private String getNULLStringLiteral()
		{
			if (theNULLLiteralString == null)
			{
				// A null result is not cached, so the resource is read again on every call.
				theNULLLiteralString =
					outer.getDirector().getIDResourceString(
						"NULLStringLiteral");
				new TraceMessage(
					this.getClass(),
					"getNULLStringLiteral",
					"InfoNULLStringLiteral",
					thePropertyFileName);
			}

			return theNULLLiteralString;
		}

		private boolean isNULLCheckEnabled()
		{
			return theEnableNULLCheck;
		}

	}
}
