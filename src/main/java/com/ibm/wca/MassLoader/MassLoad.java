/*
 * Runs a bulk database load from the command line: it parses switches into static settings, opens
 * a database connection, then hands everything to a MassLoadDirector. The constructor does the
 * whole run: it starts a Logger, reads keyword strings from the MassLoaderProperty resource
 * bundle, and calls validateAndStoreArguments to fill the static fields. It then calls
 * loadDbConnection and packs the settings into a MassLoadEnv for the director. Outcomes are
 * reported through the message classes and the public static theGoodRunFlag, and the Logger is
 * closed and joined on every exit path except the load-only path, which ends the JVM.
 */
package com.ibm.wca.MassLoader;

import com.ibm.commerce.base.helpers.BaseJDBCHelper;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.InfoMessage;
import com.ibm.wca.MassLoader.Logging.Logger;
import com.ibm.wca.MassLoader.Logging.PASyncEntityLogger;
import com.ibm.wca.MassLoader.Logging.RecordMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wcm.common.Debug;

import java.sql.Connection;
import java.util.ResourceBundle;

/**
 * All settings are static, so one run's values are visible to the static loadDbConnection without
 * being passed in.
 */
public class MassLoad
	{
	/**
	 * Raw value of the operation-method switch, or "load" when LoadableOnly or CreateOnly was
	 * chosen; loadDbConnection passes it to the connection as its operation mode.
	 */
	private static String theOperationMethod = null;
	private static boolean theLoadOnlyFlag		= false;
	private static boolean theCreateOnlyFlag		= false;
	private static boolean theLoadFlag		= false;
	private static boolean theImportFlag	= false;
	private static boolean theSqlFlag		= false;
	private static boolean theDeleteFlag	= false;
	/**
	 * Public so callers can read the result after construction; it is false after a
	 * missing-argument run, a validation failure, a failed execute or any exception.
	 */
	public static boolean theGoodRunFlag	= true;
	private static boolean theCADeleteFlag	= false;
	private static String DEFAULTMODE				= "load";
	private static String theDirectory		= null;
	private static String theInfile			= null;
	private static String theDataSource	= null;
	private static String theUserId		= null;
	private static String thePassword	= null;
	private static DbConnection theConnection = null;
	private static int theCommitCount			= 0;
	private static int theErrorMaximumCount			= 0;
	private ResourceBundle theMassLoadResource = null;

	/**
	 * Missing-primary-key policy taken from the NoPrimary switch: 0 skip, 1 insert, 2 error; any
	 * unrecognized value gives 0.
	 */
	private static int theMissingPrimary		= 0;
	private static String theNewSystemURI		= null;
	private static String theSchemaName			= null;
	private static String theCustomizerFileName		= null;
	private static String thePropertyFile = "com.ibm.wca.MassLoader.MassLoaderProperty";			
	
	// DataSource
	private static boolean theUseDataSourceFlag		= false;

	/**
	 * Rethrows whatever the constructor throws, so a failed run ends main with that exception.
	 */
	public static void main(String[] args) throws Exception
		{
		try
			{
			new MassLoad(args);
			}
		catch (Exception e)
			{
				throw e;
			}
		}

	MassLoad(String[] args)throws Exception
		{
		// Only these flags and theGoodRunFlag are reset; the other static settings keep any values
		// left by an earlier construction in the same JVM.
		theLoadOnlyFlag 	= false;
		theCreateOnlyFlag	= false;
		theLoadFlag 	= false;
		theImportFlag	= false;
		theSqlFlag		= false;
		theDeleteFlag	= false;
		theCADeleteFlag	= false;
		theGoodRunFlag = true;
		// The logger is started first so that every message below, including argument errors, is
		// recorded.
		Logger theLogger = new Logger();
		theLogger.start();
		theMassLoadResource = ResourceBundle.getBundle(thePropertyFile);		
		
		PASyncEntityLogger theSystemHandler = null;

		new TraceMessage(MassLoad.class,
						 "main",
						 "BuildVersion",
						 thePropertyFile);
						 
		// With no arguments, the else branch only logs NoArguments and Usage and returns normally
		// with theGoodRunFlag false.
		if(args.length != 0) {
			try {
				 try
					{
						validateAndStoreArguments(args);
					}
				catch (Exception e)
					{
						// Close and join the logger before rethrowing so the argument-error
						// messages are recorded.
						theLogger.close();
						theLogger.join();
						throw e;
					}
		
				// Connects only after the arguments are validated, because loadDbConnection reads
				// theUseDataSourceFlag, theCustomizerFileName and theOperationMethod.
				theConnection = loadDbConnection(theDataSource, theUserId, thePassword);
		
		
				try
					{
					MassLoadDirector myDirector = new MassLoadDirector(
					    new MassLoadEnv(theInfile, theDataSource, theUserId,
							thePassword, theLoadFlag, theSqlFlag, theCADeleteFlag,
							theDeleteFlag, theConnection, theCommitCount,theErrorMaximumCount,theMissingPrimary,
							theNewSystemURI, theSchemaName, theCustomizerFileName,theCreateOnlyFlag,theLoadOnlyFlag,theDirectory));
		
					//
					// Initializing Director with connection and other attributes
					//
					if (theLoadOnlyFlag) {
						// Load-only path: load the tables from theDirectory, release the
						// connection and logger, then end the process.
						myDirector.initializeAndLoadTables();
						theConnection.destroy(theConnection);
						theConnection = null;
						theLogger.close();
						theLogger.join();
			
						// Calls System.exit(0), so the final logger close below is never reached
						// on this path.
						terminate();
					}
					else {
						myDirector.initializeFramework();
			
						if (myDirector.isPASyncEnabled()) {
							// The PASync handler writes through the same connection and is
							// registered for RecordMessage objects only.
							theSystemHandler = new PASyncEntityLogger(theConnection);
		
							theLogger.addHandler(theSystemHandler, RecordMessage.class);
						}
			
						theGoodRunFlag = myDirector.execute();
			
						// Poll once a second until the PASync handler has finished, so the
						// connection it uses is not destroyed under it.
						if (myDirector.isPASyncEnabled())
							while (!theSystemHandler.isDone())
								Thread.sleep(1000L);
			
						theConnection.destroy(theConnection);
						theConnection = null;

						// A false result from execute becomes an exception, which the catch below
						// logs and rethrows.
						if(theGoodRunFlag==false){
							throw new Exception("MassLoad Failed");	
						}
					}
		
					}
				catch (Exception e)
					{
					
					theGoodRunFlag = false;
		
					// The connection may already be null if it was destroyed before the failure,
					// as in the execute-returned-false case.
					if (theConnection != null) {
						theConnection.destroy(theConnection);
						theConnection = null;
					}
					
					Debug.print("--------------Exception: "+e.getMessage());
					throw e;
					}
				
			} catch (Exception e) {
				theGoodRunFlag = false;
				// The outer handler echoes the message to standard error and logs it as
				// ExceptionReceived before rethrowing.
				String theMessage = e.getMessage();
				System.err.println(theMessage);
				new ErrorMessage(MassLoad.class,
								 "main",
								 "ExceptionReceived",
								 thePropertyFile,
								 new Object[] { theMessage });
				theLogger.close();
				theLogger.join();
				throw e;
				
			}
		} else {
			theGoodRunFlag = false;
			// Report the missing arguments and the usage
			new ErrorMessage(MassLoad.class, "main", "NoArguments",thePropertyFile);
			new ErrorMessage(MassLoad.class, "main", "Usage",thePropertyFile);
		}
		theLogger.close();
		theLogger.join();
	}

	/**
	 * Walks args left to right, storing each recognized switch in a static field; switches that
	 * take a value consume the next element. A missing value (an index past the end) or a
	 * non-numeric count throws inside the loop; the catch logs the current name and value, sets
	 * the error flag and stops parsing. After the loop, cross-checks run and any failure raises
	 * Exception("InvalidArguments").
	 */
	public void validateAndStoreArguments(String[] args)throws Exception
	{
		int i = 0;
		int theId = 0;
		String theValue = null;
		
		final int argumentErrorFlag = 1;
		int theErrorFlag = 0;
		
		/*
		 * Get required properties from properties file.
		 */
		int inputfileProp = theMassLoadResource.getString("Inputfile").trim().hashCode();
		// Each keyword is kept only as the hashCode of its trimmed property value; an argument is
		// recognized when its own untrimmed hashCode equals one of these.
		int databaseProp = theMassLoadResource.getString("Database").trim().hashCode();
		int user_idProp = theMassLoadResource.getString("DatabaseUser").trim().hashCode();
		int passwordProp = theMassLoadResource.getString("DatabasePassword").trim().hashCode();
		int commitcountProp = theMassLoadResource.getString("CommitCount").trim().hashCode();
		int maximumErrorProp = theMassLoadResource.getString("MaximumError").trim().hashCode();
		int operation_methodProp = theMassLoadResource.getString("OperationMethod").trim().hashCode();
		int loadonlyProp = theMassLoadResource.getString("LoadOnly").trim().hashCode();
		int importonlyProp = theMassLoadResource.getString("ImportOnly").trim().hashCode();
		int loadandimportProp = theMassLoadResource.getString("LoadAndImport").trim().hashCode();
		int cadeleteProp = theMassLoadResource.getString("CADelete").trim().hashCode();
		int deleteonlyProp = theMassLoadResource.getString("DeleteOnly").trim().hashCode();
		int noprimaryProp = theMassLoadResource.getString("NoPrimary").trim().hashCode();
		int makeErrorProp = theMassLoadResource.getString("MakeError").trim().hashCode();
		int makeInsertProp = theMassLoadResource.getString("MakeInsert").trim().hashCode();
		int makeSkipProp = theMassLoadResource.getString("MakeSkip").trim().hashCode();
		int deleteEntry = theMassLoadResource.getString("DeleteOperation").trim().hashCode();
		int dtdProp = theMassLoadResource.getString("DTDOption").trim().hashCode();
		int schemaNameProp = theMassLoadResource.getString("SchemaNameOption").trim().hashCode();
		int customizerProp = theMassLoadResource.getString("CustomizerOption").trim().hashCode();
		int createonlyProp = theMassLoadResource.getString("CreateOnly").trim().hashCode();
		int loadableonlyProp = theMassLoadResource.getString("LoadableOnly").trim().hashCode();
		int loaddirectoryProp = theMassLoadResource.getString("LoadDirectory").trim().hashCode();
		// DataSource
		int usedatasourceProp = theMassLoadResource.getString("UseDataSource").trim().hashCode();
		String theMethodName="validateAndStoreArguments";
		String theMessage = null;
		String theName = null;

		try
			{
			for (i = 0;i < args.length; i++)
				{
				theName = args[i];
				theValue = null;

				theId = theName.hashCode();
				// Per-argument text for Debug.print, extended with the value when the switch has
				// one.
				theMessage = "\n  \t \t" + theName + ": ";

				/**
				 * Use of HASH codes defined in properties file.
				 */
				if (theId == inputfileProp)
					{
					++i;
					theValue = args[i];
					theInfile = args[i];
					theMessage = theMessage + args[i];
					}
				// Set the database name
				else
					if (theId == databaseProp)
						{
						++i;
						theValue = args[i];
						theDataSource = args[i];
						theMessage = theMessage + args[i];
						}
					// Set the database user id
					else
						if (theId == user_idProp)
							{
							++i;
							theValue = args[i];
							theUserId = args[i];
							theMessage = theMessage + args[i];
							}
						// Set the database user password
						else
							if (theId == passwordProp)
								{
								++i;
								// The password is stored as given but only asterisks reach the
								// messages.
								theValue = "*********";
								thePassword = args[i];
								theMessage = theMessage + theValue;
								}
							// Set the datas base commit count
							else
								if (theId == commitcountProp)
									{
									++i;
									// new Integer throws NumberFormatException on non-numeric
									// text, which is caught by the handler around the loop.
									Integer iVal = new Integer(args[i]);
									theValue = iVal.toString();
									theCommitCount = iVal.intValue();
									theMessage = theMessage + args[i];
									}
								// Set the maximum number of errors allowed
								else
									if (theId == maximumErrorProp) {
										++i;
										Integer iVal = new Integer(args[i]);
										theValue = iVal.toString();
										theErrorMaximumCount = iVal.intValue();
										theMessage = theMessage + args[i];
									}
								// Set the datas base operation method
					else
						if (theId == operation_methodProp)
						{
							++i;
							// The method value is matched against the mode keywords; a value
							// matching none sets no flag, so validateMethodArgs later fails with a
							// count of zero.
							int methodId = args[i].hashCode();
							theValue = args[i];
							theOperationMethod = theValue;
							theMessage = theMessage + args[i];
							if (methodId == loadonlyProp)
								theLoadFlag = true;

							// Set the datas base operation method
							else
								if (methodId == importonlyProp)
									theImportFlag = true;

								// Set the datas base operation method
								else
									if (methodId == loadandimportProp)
										theSqlFlag = true;

									// Set the datas base operation method
									else
										if (methodId == cadeleteProp)
											theCADeleteFlag = true;

										// Set the datas base operation method
										else if (methodId == deleteonlyProp)
											theDeleteFlag = true;
											else if (methodId == loadableonlyProp){
														theLoadOnlyFlag = true;
														// LoadableOnly and CreateOnly both send DEFAULTMODE,
														// "load", as the connection's operation mode instead
														// of the raw keyword.
														theOperationMethod = DEFAULTMODE;
													}
											else if (methodId == createonlyProp){
														theCreateOnlyFlag = true;
														theOperationMethod = DEFAULTMODE;
													}
						}
					// Set the handling of a missing primary key
					else
						if (theId == noprimaryProp)
						{
							++i;
							theValue = args[i];

							int methodId = args[i].hashCode();
							theMessage = theMessage + args[i];

							// For example "NoPrimary" followed by the MakeInsert keyword gives 1;
							// an unknown word falls back to 0, the same as MakeSkip.
							if (methodId == makeSkipProp)
								theMissingPrimary = 0;
							else
								if (methodId == makeInsertProp)
									theMissingPrimary = 1;
								else
									if (methodId == makeErrorProp)
										theMissingPrimary = 2;
									else
										theMissingPrimary = 0;
						}
					else
						if (theId == deleteEntry)
						{
							// A standalone switch that consumes no value; it sets the same flag as
							// the DeleteOnly method, so using both still counts as one method.
							theDeleteFlag = true;

						}
					else
						if(theId == dtdProp)
						{
							++i;
							theValue = args[i];
							theNewSystemURI = args[i];
							theMessage = theMessage + args[i];
						}
					else
						if(theId == schemaNameProp){
								++i;
								theValue = args[i];
								theSchemaName = args[i].trim();
								theMessage = theMessage + args[i];
							}
					else
						if (theId == customizerProp) {
								++i;
								theValue = args[i];
								theCustomizerFileName = args[i].trim();
								theMessage = theMessage + args[i];
							}
					else	// LoadDirectory
						if (theId == loaddirectoryProp) {
								++i;
								theValue = args[i];
								theDirectory = args[i].trim();
								theMessage = theMessage + args[i];
							}
				// DataSource
				else if (theId == usedatasourceProp)
						{
							// Takes no value; it lifts the requirement for database, user and
							// password in the checks after the loop.
							theUseDataSourceFlag = true;
							theMessage = theMessage + args[i];
							Debug.print("the useds flag has encountered");
							
							new TraceMessage(getClass(),
											 theMethodName,
								 			 "UsingDataSource",
											 thePropertyFile);
											 
							new InfoMessage(getClass(),
											 theMethodName,
								 			 "UsingDataSource",
											 thePropertyFile);
						}
								// Tests for invalid arguments.
								else
								{
									// An unrecognized switch is logged with Usage but does not set
									// the error flag; parsing continues with the next element, and
									// theValue is still null here.
									new ErrorMessage(MassLoad.class,
												 theMethodName,
												 "InvalidArguments",
												 thePropertyFile,
												 new Object[] { theName,
																theValue });
									new ErrorMessage(MassLoad.class, theMethodName, "Usage",thePropertyFile);
									theMessage = theMessage + args[i];
								}
					// Every recognized or unrecognized argument is logged with its value at both
					// info and trace level.
					new InfoMessage(MassLoad.class,
									 theMethodName,
									 "ArgAndValue",
									 thePropertyFile,
									 new Object[] { theName,
													theValue });
					new TraceMessage(MassLoad.class,
									 theMethodName,
									 "ArgAndValue",
									 thePropertyFile,
									 new Object[] { theName,
													theValue });
				Debug.print(theMessage);
				}
				}catch(Exception e){
					new ErrorMessage(MassLoad.class,theMethodName, "ArgAndValue", thePropertyFile, new Object[]{theName, theValue});
					theErrorFlag = argumentErrorFlag;
				}
				// An input file is required for every mode except LoadableOnly, which reads from
				// theDirectory instead.
				if (theInfile == null &&!theLoadOnlyFlag)
				{
					new ErrorMessage(MassLoad.class, theMethodName, "Usage",thePropertyFile);
					new ErrorMessage(MassLoad.class,theMethodName, "InputFileRequired",thePropertyFile);
					theErrorFlag = argumentErrorFlag;
				}
				if (theLoadOnlyFlag  && theDirectory == null)
				{
					new ErrorMessage(MassLoad.class, theMethodName, "Usage",thePropertyFile);
					new ErrorMessage(MassLoad.class,theMethodName, "InputDirectoryRequired",thePropertyFile);
					theErrorFlag = argumentErrorFlag;
				}
				
				// Database user information is required unless a data source is used.
				if ((theDataSource == null || theUserId == null || thePassword == null) && !theUseDataSourceFlag)
				{
					new ErrorMessage(MassLoad.class,theMethodName, "InvalidUserInfo",thePropertyFile);
					theErrorFlag = argumentErrorFlag;
				}
				// All checks run even after an earlier one fails, so every problem is reported
				// before the single exception.
				if(!validateMethodArgs())
				{
					new ErrorMessage(MassLoad.class,theMethodName, "Usage",thePropertyFile);
					theErrorFlag = argumentErrorFlag;
				}
				if (theErrorFlag == argumentErrorFlag) {

					throw new Exception("InvalidArguments");
				}
			}



	/**
	 * Ends the JVM with status 0 regardless of any caller on the stack.
	 */
	private void terminate()
		{
		System.exit(0);
		}



	/**
	 * Exactly one of the seven mode flags must be set. For example, OperationMethod with the load
	 * keyword plus DeleteOperation gives a count of 2 and returns false, with the flags logged to
	 * trace.
	 */
	private boolean validateMethodArgs()
		{
		int theCount = 0;

		if (theLoadFlag)
			theCount++;

		if (theImportFlag)
			theCount++;

		if (theSqlFlag)
			theCount++;

		if (theCreateOnlyFlag)
			theCount++;

		if (theLoadOnlyFlag)
			theCount++;	

		if (theCADeleteFlag)
			theCount++;

		if (theDeleteFlag)
			theCount++;

		if (theCount == 1)
			return true;
		{
		new TraceMessage(MassLoad.class,
						 "validateMethodArgs",
						 "InvalidMethod",
						 thePropertyFile,
						 new Object[] { new Boolean(theLoadFlag),
										new Boolean(theImportFlag),
										new Boolean(theSqlFlag),
										new Boolean(theCADeleteFlag),
										new Boolean(theCreateOnlyFlag),
										new Boolean(theLoadOnlyFlag),
										new Boolean(theDeleteFlag) });
		}
		return false;
		}
		
/**
 * Builds a DbConnection implementation by class name and sets its customizer resource. With
 * UseDataSource it wraps a JDBC Connection from BaseJDBCHelper's data source via create; otherwise
 * the implementation connects itself with the given source, user and password and is returned. In
 * both cases the operation mode is set only when theOperationMethod is non-null.
 */
static DbConnection loadDbConnection(String sourceName, String userid, String password)throws Exception{
	
	DbConnection theLoadhandler = (DbConnection)Class.forName("com.ibm.wca.dbconnect.DbConnectionImpl").newInstance();
	theLoadhandler.setCustomizerResource(theCustomizerFileName);
	DbConnection theConnect=null;
	String theMessage =null;
	/**
	 * Connect either through the data source or directly with the given user information.
	 */
	if(theUseDataSourceFlag){
		
		new TraceMessage(MassLoad.class,
							"loadDbConnection",
							"UsingDataSource",
							thePropertyFile);
											 
		new InfoMessage(MassLoad.class,
							"loadDbConnection",
							"UsingDataSource",
							thePropertyFile);
							
		Debug.print("MassLoader: datasource to be fetched from WCS.");
		// The success messages below are logged only when the data source returns a connection; a
		// null one is still passed to create.
		Connection theConnectionForDataSource = BaseJDBCHelper.getDataSource().getConnection();
		if(theConnectionForDataSource!=null){
			new TraceMessage(MassLoad.class,
							"loadDbConnection1",
							"DataSourceSuccess",
							thePropertyFile);
											 
		new InfoMessage(MassLoad.class,
							"loadDbConnection1",
							"DataSourceSuccess",
							thePropertyFile);
		}
		// The customizer resource is set again on the object create returns, since that may differ
		// from theLoadhandler.
		theConnect=theLoadhandler.create(theConnectionForDataSource,null,null);
		if(theConnect!=null){
		theConnect.setCustomizerResource(theCustomizerFileName);
		Debug.print("MassLoader: datasource is fetched.");
		new TraceMessage(MassLoad.class,
						"loadDbConnection2",
						"DataSourceSuccess",
						thePropertyFile);
									 
		new InfoMessage(MassLoad.class,
						"loadDbConnection2",
						"DataSourceSuccess",
						thePropertyFile);
			
			if(theOperationMethod!=null)
			{
				theConnect.setOperationMode(theOperationMethod);
			}
				return theConnect;
		}else{
			Debug.print("MassLoader: datasource is not fetched.");
			new TraceMessage(MassLoad.class,
						"loadDbConnection",
						"DataSourceFailed",
						thePropertyFile);
			// When create returns null, the failure is logged and an exception is thrown, so
			// callers never receive a null connection.
			new ErrorMessage(MassLoad.class,
						"loadDbConnection",
						"DataSourceFailed",
						thePropertyFile);
			new InfoMessage(MassLoad.class,
							"loadDbConnection",
							"DataSourceFailed",
							thePropertyFile);
		theMessage = "UnableToCreateDbConnection";
		
		new ErrorMessage(MassLoad.class, 
					 "main",
					 "ExceptionReceived", 
					 thePropertyFile, 
					 new Object[] {theMessage });	
					  		
		throw new Exception(theMessage);
					  						
		}
		
	}else{
			Debug.print("not opted for datasource");
			new TraceMessage(MassLoad.class,
						"loadDbConnection",
						"NewDatabaseConnection",
						thePropertyFile);
			new InfoMessage(MassLoad.class,
							"loadDbConnection",
							"NewDatabaseConnection",
							thePropertyFile);
			theLoadhandler.connect(sourceName, userid, password);
	if (theLoadhandler != null) {
		
			if(theOperationMethod!=null)
			{
				theLoadhandler.setOperationMode(theOperationMethod);
			}
				return theLoadhandler;
	}else{
		
		theMessage = "UnableToCreateDbConnection";
		
		new ErrorMessage(MassLoad.class, 
					 "main",
					 "ExceptionReceived", 
					 thePropertyFile, 
					 new Object[] {theMessage });	
					  		
		throw new Exception(theMessage);
		  
	}
	}
}
}
