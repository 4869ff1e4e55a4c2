package com.ibm.wca.MassLoader.Director;

import COM.objectspace.jgl.Array;
import COM.objectspace.jgl.HashMap;

import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.MassLoaderEventListener;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Formatter.DeleteFormatter;
import com.ibm.wca.MassLoader.Formatter.JDBCFormatter;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.InfoMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wca.MassLoader.MassLoadEnv;
import com.ibm.wca.MassLoader.Parser.DefaultParser;
import com.ibm.wca.MassLoader.Parser.DeleteParser;
import com.ibm.wca.MassLoader.Parser.Parser;
import com.ibm.wca.MassLoader.Validator.DefaultValidator;
import com.ibm.wca.MassLoader.Writer.DeleteWriter;
import com.ibm.wca.MassLoader.Writer.JDBCWriter;
import com.ibm.wca.MassLoader.Writer.LoadableFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Properties;

/**
 * The MassLoadDirector builds the components of a run for its method, joins
 * them through the MassLoaderEventHandler, runs the parse and watches the end,
 * error and failure events. When the errors reach the maximum, or a component
 * fails, it sends a TerminateEvent from a thread of its own.
 */
public class MassLoadDirector implements MassLoaderEventListener {
	private static Properties theCustomizerProperties = null;
	private static String thePropertyFileName = "com.ibm.wca.MassLoader.MassLoaderProperty";
	private MassLoadEnv theEnvironment;
	private HashMap theTableDescriptors = new HashMap();
	private Parser theParser = null;
	private int theErrorCount = 0;
	private volatile boolean theMaxErrorCondition = false;
	private volatile boolean theFailedFlag = false;
	private volatile boolean theEndWriteFlag = false;
	private Thread theTerminator = null;

	/**
	 * Constructs the director of a run and reads its customizer file.
	 *
	 * @param anEnvironment the environment of the run
	 * @exception Exception when the customizer file cannot be read
	 */
	public MassLoadDirector(MassLoadEnv anEnvironment) throws Exception {
		theEnvironment = anEnvironment;
		theCustomizerProperties = new Properties();
		if (anEnvironment.getCustomizerFileName() != null) {
			FileInputStream theStream = new FileInputStream(anEnvironment.getCustomizerFileName());
			try {
				theCustomizerProperties.load(theStream);
			} finally {
				theStream.close();
			}
		}
	}

	/**
	 * Builds the parser, validator, formatter and writer of the run's method,
	 * registers each for its interested events, and the director for the end,
	 * error and failure events.
	 *
	 * @exception Exception when a component cannot be built
	 */
	public void initializeFramework() throws Exception {
		MassLoadComponent[] theComponents;
		MassLoaderEventHandler.removeAllListeners();
		// the writer registers first, so that it stops first on a TerminateEvent
		// and frees the components that wait for it
		if (theEnvironment.getCADeleteFlag()) {
			theParser = new DeleteParser();
			theComponents = new MassLoadComponent[] { new DeleteWriter(), new DeleteFormatter(), theParser };
		} else {
			theParser = new DefaultParser();
			theComponents = new MassLoadComponent[] {
				theEnvironment.getCreateOnlyFlag() ? (MassLoadComponent) new LoadableFileWriter() : new JDBCWriter(),
				new JDBCFormatter(), new DefaultValidator(), theParser };
		}
		for (int i = 0; i < theComponents.length; i++) {
			theComponents[i].setDirector(this);
			Array theEvents = theComponents[i].getInterestedEvents();
			for (int j = 0; j < theEvents.size(); j++) {
				MassLoaderEventHandler.addListener((Class) theEvents.at(j), theComponents[i]);
			}
		}
		String[] theEventNames = { "EndWriteEvent", "ErrorEvent", "ParseFailEvent", "ValidateFailEvent", "FormatFailEvent", "WriterFailEvent" };
		for (int i = 0; i < theEventNames.length; i++) {
			MassLoaderEventHandler.addListener(classForName("com.ibm.wca.MassLoader.Events." + theEventNames[i]), this);
		}
	}

	/**
	 * Runs the parse, which drives the whole run, and waits for its end.
	 *
	 * @return true when every record was written without error
	 * @exception Exception when the input cannot be read
	 */
	public boolean execute() throws Exception {
		try {
			theParser.execute();
		} finally {
			if (!theEndWriteFlag) {
				terminate();
			}
			Thread theThread;
			synchronized (this) {
				theThread = theTerminator;
			}
			if (theThread != null) {
				theThread.join();
			}
		}
		return theEndWriteFlag && !theFailedFlag && getErrorCount() == 0;
	}

	/**
	 * Counts the ErrorEvents and stops the run when they reach the maximum or
	 * when a component fails; notes the end of the writing.
	 *
	 * @param anEvent the event
	 */
	public void event(MassLoaderEvent anEvent) {
		if (anEvent instanceof EndWriteEvent) {
			theEndWriteFlag = true;
			return;
		}
		if (anEvent instanceof ErrorEvent) {
			int theCount;
			synchronized (this) {
				theCount = ++theErrorCount;
			}
			new TraceMessage(getClass(), "event", "ErrorEventReceived", thePropertyFileName,
				new Object[] { ((ErrorEvent) anEvent).getKey(), ((ErrorEvent) anEvent).getMessage(), new Integer(theCount) });
			if (theCount < theEnvironment.getErrorMaximumCount() || theMaxErrorCondition) {
				return;
			}
			theMaxErrorCondition = true;
			new ErrorMessage(getClass(), "event", "MaximumErrorsReached", thePropertyFileName, new Object[] { new Integer(theCount) });
		} else {
			theFailedFlag = true;
			new ErrorMessage(getClass(), "event", "ComponentFailed", thePropertyFileName, new Object[] { anEvent.getClass().getName() });
		}
		terminate();
	}

	// sends the TerminateEvent once, from a thread of its own, since the
	// writers join their worker threads on it and those send the ErrorEvents
	private synchronized void terminate() {
		if (theTerminator == null) {
			theTerminator = new Thread() {
				public void run() {
					MassLoaderEventHandler.notifyListners(new TerminateEvent(MassLoadDirector.this));
				}
			};
			theTerminator.start();
		}
	}

	/**
	 * Inserts the loadable files of the run's directory into their tables.
	 *
	 * @exception Exception when a file cannot be read or loaded
	 */
	public void initializeAndLoadTables() throws Exception {
		File[] theFiles = new File(theEnvironment.getDirectory()).listFiles();
		if (theFiles == null) {
			throw new FileNotFoundException(theEnvironment.getDirectory());
		}
		Arrays.sort(theFiles);
		for (int i = 0; i < theFiles.length; i++) {
			if (theFiles[i].getName().endsWith(LoadableFileWriter.SUFFIX)) {
				int theCount = LoadableFileWriter.load(theFiles[i], theEnvironment.getConnection().getConnection());
				new InfoMessage(getClass(), "initializeAndLoadTables", "LoadedFile", thePropertyFileName,
					new Object[] { theFiles[i].getPath(), new Integer(theCount) });
			}
		}
	}

	/**
	 * @return true when the customizer file sets PASyncEnabled=true and the
	 *         method's writer is the JDBCWriter, which logs the written records
	 */
	public boolean isPASyncEnabled() {
		return Boolean.valueOf(getIDResourceString("PASyncEnabled")).booleanValue() && !theEnvironment.getCADeleteFlag()
			&& !theEnvironment.getCreateOnlyFlag() && !theEnvironment.getLoadOnlyFlag();
	}

	/** @return the environment of the run */
	public MassLoadEnv getEnvironment() {
		return theEnvironment;
	}

	/** @param aDescriptor the descriptor of a table, by its name */
	public void addTableDescriptor(TableDescriptor aDescriptor) {
		theTableDescriptors.put(aDescriptor.getName(), aDescriptor);
	}

	/**
	 * @param aName a table name in upper case
	 * @return its descriptor, or null
	 */
	public TableDescriptor getTableDescriptor(String aName) {
		return (TableDescriptor) theTableDescriptors.get(aName);
	}

	/** @return the number of ErrorEvents so far */
	public synchronized int getErrorCount() {
		return theErrorCount;
	}

	/** @return true once the errors have reached the maximum */
	public boolean getMaxErrorCondition() {
		return theMaxErrorCondition;
	}

	/**
	 * @param aKey a key of the customizer file
	 * @return its value, or null when there is none
	 */
	public static String getIDResourceString(String aKey) {
		return theCustomizerProperties == null ? null : theCustomizerProperties.getProperty(aKey);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
