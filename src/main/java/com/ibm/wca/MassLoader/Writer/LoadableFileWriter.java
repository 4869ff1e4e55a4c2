package com.ibm.wca.MassLoader.Writer;

import COM.objectspace.jgl.HashMap;

import com.ibm.wca.MassLoader.Director.ColumnDescriptor;
import com.ibm.wca.MassLoader.Director.TableDescriptor;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.WriterFailEvent;
import com.ibm.wca.MassLoader.Formatter.WCMDataObject;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.InfoMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Locale;

/**
 * The LoadableFileWriter writes the formatted records into loadable files
 * instead of the tables: one file <code>SCHEMA.TABLE.del</code> per table in
 * the run's directory. Its first line names the table's columns, separated
 * by commas; each further line holds one record's values in that order, each
 * in double quotes (a quote inside doubled), and an empty field where the
 * record gives no value, which loads as NULL.
 */
public class LoadableFileWriter extends Writer {

	/** The ending of the loadable files' names. */
	public static final String SUFFIX = ".del";

	private HashMap theFiles = new HashMap();
	private boolean theTerminateEventReceivedFlag = false;
	private static String thePropertyFileName = "com.ibm.wca.MassLoader.Writer.WriterProperty";

	/**
	 * Constructs the writer and lists its events.
	 */
	public LoadableFileWriter() {
		addInterestedEvent(jdbcFormattedRecordEventClass == null ? (jdbcFormattedRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent")) : jdbcFormattedRecordEventClass);
		addInterestedEvent(endFormatEventClass == null ? (endFormatEventClass = classForName("com.ibm.wca.MassLoader.Events.EndFormatEvent")) : endFormatEventClass);
		addInterestedEvent(terminateEventClass == null ? (terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")) : terminateEventClass);
		addGeneratedEvent(endWriteEventClass == null ? (endWriteEventClass = classForName("com.ibm.wca.MassLoader.Events.EndWriteEvent")) : endWriteEventClass);
		addGeneratedEvent(writerFailEventClass == null ? (writerFailEventClass = classForName("com.ibm.wca.MassLoader.Events.WriterFailEvent")) : writerFailEventClass);
	}

	/**
	 * Writes a formatted record to its table's file; closes the files at the
	 * end of the formatting or on a TerminateEvent.
	 *
	 * @param anEvent the event
	 */
	public synchronized void event(MassLoaderEvent anEvent) {
		if (theTerminateEventReceivedFlag) {
			return;
		}
		try {
			if (anEvent instanceof JDBCFormattedRecordEvent) {
				Record theRecord = (Record) ((JDBCFormattedRecordEvent) anEvent).getRecords().at(0);
				TableDescriptor theDescriptor = getDirector().getTableDescriptor(theRecord.getName().toUpperCase(Locale.ENGLISH));
				OutputStreamWriter theFile = getFile(theDescriptor);
				RecordAttributes theAttributes = theRecord.getAttributes();
				Enumeration theColumns = theDescriptor.elements();
				for (int i = 0; theColumns.hasMoreElements(); i++) {
					WCMDataObject theValue = (WCMDataObject) theAttributes.getValueAsObject(((ColumnDescriptor) theColumns.nextElement()).getColumnName());
					theFile.write(i == 0 ? "" : ",");
					if (theValue != null && theValue.getObject() != null) {
						theFile.write("\"" + theValue.getObject().toString().replace("\"", "\"\"") + "\"");
					}
				}
				theFile.write("\n");
			} else {
				theTerminateEventReceivedFlag = !(anEvent instanceof EndFormatEvent);
				Enumeration theOpenFiles = theFiles.elements();
				while (theOpenFiles.hasMoreElements()) {
					((OutputStreamWriter) theOpenFiles.nextElement()).close();
				}
				if (anEvent instanceof EndFormatEvent) {
					MassLoaderEventHandler.notifyListners(new EndWriteEvent(this));
				}
			}
		} catch (Exception e) {
			new ErrorMessage(getClass(), "event", "Exception", thePropertyFileName, new Object[] { e.getMessage() });
			MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
		}
	}

	// opens the file of a table and writes its first line at the table's first record
	private OutputStreamWriter getFile(TableDescriptor aDescriptor) throws Exception {
		OutputStreamWriter theFile = (OutputStreamWriter) theFiles.get(aDescriptor.getName());
		if (theFile == null) {
			String theDirectory = getDirector().getEnvironment().getDirectory();
			File thePath = new File(theDirectory == null ? "." : theDirectory, aDescriptor.getSchemaName() + "." + aDescriptor.getName() + SUFFIX);
			theFile = new OutputStreamWriter(new FileOutputStream(thePath), "UTF-8");
			theFiles.put(aDescriptor.getName(), theFile);
			Enumeration theColumns = aDescriptor.keys();
			for (int i = 0; theColumns.hasMoreElements(); i++) {
				theFile.write((i == 0 ? "" : ",") + theColumns.nextElement());
			}
			theFile.write("\n");
			new InfoMessage(getClass(), "getFile", "WritingLoadableFile", thePropertyFileName, new Object[] { thePath.getPath() });
		}
		return theFile;
	}

	/**
	 * Inserts every line of a loadable file into the table its name gives, and commits.
	 *
	 * @param aFile the loadable file
	 * @param aConnection the connection to the database
	 * @return the number of rows inserted
	 * @exception Exception when the file cannot be read or a row cannot be inserted
	 */
	public static int load(File aFile, Connection aConnection) throws Exception {
		String theText = new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
		String theColumns = theText.substring(0, theText.indexOf('\n')).trim();
		String theMarkers = "?";
		for (int i = 1; i < theColumns.split(",").length; i++) {
			theMarkers = theMarkers + ",?";
		}
		String theTable = aFile.getName().substring(0, aFile.getName().length() - SUFFIX.length());
		PreparedStatement theStatement = aConnection.prepareStatement("INSERT INTO " + theTable + " (" + theColumns + ") VALUES (" + theMarkers + ")");
		aConnection.setAutoCommit(false);
		int theRows = 0;
		int theField = 1;
		int i = theText.indexOf('\n') + 1;
		while (i < theText.length()) {
			if (theText.charAt(i) == '"') {
				StringBuffer theValue = new StringBuffer();
				for (i++; theText.charAt(i) != '"' || theText.startsWith("\"\"", i); i++) {
					// a doubled quote stands for one
					if (theText.charAt(i) == '"') {
						i++;
					}
					theValue.append(theText.charAt(i));
				}
				i++;
				theStatement.setString(theField, theValue.toString());
			} else {
				theStatement.setNull(theField, theStatement.getParameterMetaData().getParameterType(theField));
			}
			if (i < theText.length() && theText.charAt(i) == ',') {
				theField++;
				i++;
			} else {
				theStatement.executeUpdate();
				theRows++;
				theField = 1;
				i = theText.indexOf('\n', i) + 1;
				if (i == 0) {
					break;
				}
			}
		}
		aConnection.commit();
		theStatement.close();
		return theRows;
	}

	static Class jdbcFormattedRecordEventClass;

	static Class endFormatEventClass;

	static Class terminateEventClass;

	static Class endWriteEventClass;

	static Class writerFailEventClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
