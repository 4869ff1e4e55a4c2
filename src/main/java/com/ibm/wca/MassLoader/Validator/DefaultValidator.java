/*
 * Checks incoming records against database table metadata before loading, splitting the work
 * between the event thread and a background worker thread. On the first record for a table,
 * event() reads its columns, primary keys and unique indexes through JDBC, with per-vendor
 * handling, and registers a table descriptor with the director. It then wraps each record in a
 * ValidatedRecordEvent and puts it on a queue shared with ValidateWorker. The worker checks column
 * counts, names, required and key columns by run mode, and broadcasts a PassRecordEvent for an
 * accepted record or an ErrorEvent for a failure. setDirector must run before any event, since it
 * opens the metadata connection and starts the worker; an element with a null value ends the
 * worker, and end of parse joins it before EndValidateEvent is sent.
 */
package com.ibm.wca.MassLoader.Validator;

import COM.objectspace.jgl.Array;
import COM.objectspace.jgl.HashMap;
import COM.objectspace.jgl.HashMapIterator;

import com.ibm.wca.MassLoader.DbConnection;
import com.ibm.wca.MassLoader.Director.ColumnDescriptor;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Director.TableDescriptor;
import com.ibm.wca.MassLoader.Events.EndParseEvent;
import com.ibm.wca.MassLoader.Events.EndValidateEvent;
import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.PassRecordEvent;
import com.ibm.wca.MassLoader.Events.QueueElement;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.RecordEvent;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Events.ValidateFailEvent;
import com.ibm.wca.MassLoader.Events.ValidatedRecordEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wca.MassLoader.MassLoadEnv;
import com.ibm.wcm.common.Debug;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Listens for terminate, record and end-of-parse events and generates pass, fail and end-validate
 * events; the flags it shares with its worker thread are read and written through synchronized
 * accessors.
 */
public class DefaultValidator extends Validator {
    /**
     * Main connection of the run, taken from the environment in setDirector.
     */
    private DbConnection theConnection;

    /**
     * Second connection used for metadata reads on Oracle and Cloudscape; it is the main
     * connection itself when opening a new one fails in setDirector.
     */
    private Connection theJDBCConnection = null;

    private MassLoadEnv theEnvironment;

    /**
     * Null until setDirector runs; event() relies on it for throttling and for joining at end of
     * parse or terminate.
     */
    private ValidateWorker theWorker = null;

    /**
     * Set on terminate so that no EndValidateEvent follows.
     */
    private boolean theTerminateFlag = false;

    /**
     * Hand-off between event() as producer and the worker as consumer; an element whose value is
     * null is the end-of-input marker.
     */
    private MassLoadEventQueue theQueue = null;

    /**
     * Used as a set of upper-cased table names whose metadata has already been read, so the
     * metadata lookups run once per table; the stored values are not used.
     */
    private HashMap theDescriptors; // hash of table descr. hashed by

    // table name
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.Validator.ValidatorProperty";

    /**
     * Run modes, picked by the worker from environment flags.
     */
    private final static int LOADMODE = 1;
    
    private final static int JDBCMODE = 2;
    
    private final static int DELETEMODE = 3;
    
    private final static int CREATEONLYMODE = 4;

    private final static int LOADONLYMODE = 5;

    /**
     * Results of validateModeCriteria for a table with no primary key: insert, error or skip.
     */
    private final static int theMissingPrimaryActionInsert = 0;

    private final static int theMissingPrimaryActionError = 1;

    private final static int theMissingPrimaryActionSkip = 2;

    /**
     * Keeps EndValidateEvent from being sent more than once.
     */
    private boolean theValidatorEndEventSentFlag = false;

    /**
     * Once set, event() drops every later event and the worker stops validating queued records.
     */
    private boolean theTerminateEventReceivedFlag = false;

    /**
     * Set by any reported failure; after that the worker validates no more records and sends no
     * PassRecordEvent.
     */
    private boolean theValidatorFailedFlag = false;

    /**
     * Loaded lazily by formatMessage.
     */
    private ResourceBundle theMessageBundle = null;

    /**
     * constructor does all constructing and adding of interested events. validator is NOT ready to receive events
     * after this, that requires environment for your table descriptors.
     */

    public DefaultValidator() throws Exception {
        addGeneratedEvents();
        addInterestedEvents();
        theDescriptors = new HashMap();
        // Created here so setDirector can give the same queue to the worker.
        theQueue = new MassLoadEventQueue();
    } // end of DefaultValidator constructor

    /**
     * implementation of the interface methods event method -- handles record, end of parse and terminate events
     */
    public void event(MassLoaderEvent anEvent) {
        // After a terminate event, each incoming event is dropped without even a trace message.
        if (!theTerminateEventReceivedFlag) {
            new TraceMessage(getClass(), "event", "ValidatorReceivedEvent", thePropertyFileName, new Object[] {
                anEvent.getClass().getName()
            });
            if (anEvent instanceof RecordEvent) {
                // Records are checked one by one; an exception from any metadata call jumps to the
                // outer catch, leaving the rest of the batch unqueued.
                Array records = ((RecordEvent) anEvent).getRecords();
                int nbrRecs = records.size();
                try {
                    for (int i = 0; i < nbrRecs; i++) {
                        Record record = (Record) records.at(i);
                        // Upper-cased with the English locale so table names do not change with
                        // the default locale; the same convention is used by the worker lookups.
                        String upperCaseName = record.getName().toUpperCase(Locale.ENGLISH);
                        // atEnd means the table has not been seen yet, so its metadata is read
                        // now.
                        if (theDescriptors.find(upperCaseName).atEnd()) {
                            TableDescriptor tdes = new TableDescriptor(upperCaseName);
                            DatabaseMetaData dbMD = null;
                            // Oracle and Cloudscape read metadata through the separate connection;
                            // other vendors use the main connection.
                            if (theConnection.getDbVendorName().trim().equalsIgnoreCase("Oracle") || (theConnection.getDbVendorName().trim().equalsIgnoreCase("Cloudscape"))) {
                                dbMD = theJDBCConnection.getMetaData();
                            } else {
                                dbMD = theConnection.getConnection().getMetaData();
                            }
                            ResultSet tResultS = null;
                            // get the schema
                            String schemaName = theEnvironment.getSchemaName();

                            // Schema priority is the environment value, then the "SchemaName"
                            // resource string, then a search of the table metadata.
                            if (schemaName == null) {
                                schemaName = MassLoadDirector.getIDResourceString("SchemaName");
                                if (schemaName == null) {
                                    // look the schema up from the table metadata
                                    try {
                                        // A table lookup with only the name given can return rows
                                        // from several schemas, and the name is a pattern, so rows
                                        // are compared by exact TABLE_NAME and the first
                                        // acceptable one wins.
                                        tResultS = dbMD.getTables(null, null, upperCaseName, null);
                                        while (tResultS.next()) {

                                            if (upperCaseName.equals(tResultS.getString("TABLE_NAME"))) {
                                                if (theConnection.getDbVendorName().trim().equalsIgnoreCase("Oracle")) {
                                                    String newSchemaName = tResultS.getString("TABLE_SCHEM");

                                                    // On Oracle, rows from SYS and SYSTEM are passed
                                                    // over so a same-named system table is not chosen.
                                                    if (newSchemaName.equals("SYS") || newSchemaName.equals("SYSTEM")) {
                                                        // skip system schemas
                                                    } else {
                                                        schemaName = newSchemaName;
                                                        break;
                                                    }
                                                } else if (theConnection.getDbVendorName().trim().equalsIgnoreCase("DB2/iSeries")) {
                                                    // On DB2/iSeries the schema is taken as the
                                                    // connecting user name rather than from the matched
                                                    // row.
                                                    schemaName = dbMD.getUserName().toUpperCase(Locale.ENGLISH);
                                                    break;
                                                } else {
                                                    schemaName = tResultS.getString("TABLE_SCHEM");
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Lookup errors are only logged; schemaName may stay null,
                                        // and a null schema in the later JDBC metadata calls means
                                        // no schema filter.
                                        new ErrorMessage(getClass(), "event", "ValidationError", thePropertyFileName, new Object[] {
                                            e.getMessage()
                                        });
                                    } finally {
                                        try {
                                            if (tResultS != null)
                                                tResultS.close();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Only the descriptor gets the upper-cased schema; the metadata calls
                            // below use the value as found.
                            tdes.setSchemaName(schemaName == null ? null : schemaName.toUpperCase(Locale.ENGLISH));
                            // create the table descriptor
                            // assuming the upper case table name
                            ResultSet aRS = null;
                            try {
                                // One ColumnDescriptor is built per column row and stored in the
                                // table descriptor under its own key.
                                aRS = dbMD.getColumns(null, schemaName, upperCaseName, null);
                                while (aRS.next()) {

                                    // create the column descriptor
                                    Integer ordinalPosition = new Integer(aRS.getInt("ORDINAL_POSITION"));

                                    String columnName = aRS.getString("COLUMN_NAME");

                                    short datatype = aRS.getShort("DATA_TYPE");

                                    String isnullable = aRS.getString("IS_NULLABLE");

                                    int colsize = aRS.getInt("COLUMN_SIZE");
                                    int decidigits = aRS.getInt("DECIMAL_DIGITS");
                                    String colDefaultValue = null;
                                    // On Oracle the column default is not read from the metadata;
                                    // an empty string is stored instead.
                                    if (theConnection.getDbVendorName().trim().equalsIgnoreCase("Oracle")) {
                                        colDefaultValue = "";
                                    } else {
                                        colDefaultValue = aRS.getString("COLUMN_DEF");
                                    }

                                    ColumnDescriptor colDes = new ColumnDescriptor(ordinalPosition, columnName, datatype, isnullable, colsize, decidigits, colDefaultValue);
                                    new TraceMessage(getClass(), "event", "NewColumnDescriptor", thePropertyFileName, new Object[] {
                                        schemaName, upperCaseName, colDes.getColumnName()
                                    });
                                    tdes.put(colDes.key(), colDes);

                                }// while loop
                            } catch (Exception e) {
                                // Errors while reading columns are only printed, which can leave
                                // the descriptor empty and trigger the next check.
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (aRS != null) {
                                        aRS.close();
                                    }
                                } catch (Exception exce) {
                                    exce.printStackTrace();
                                }
                            }

                            // if table not exist 
                            if (tdes.size() == 0) {
                                String msgId = "TableNotExist";
                                Object[] msgParm = {
                                    upperCaseName
                                };
                                setValidatorFailedFlag(true);
                                new ErrorMessage(getClass(), "event", msgId, thePropertyFileName, msgParm);

                                processFailure(record, msgId, msgParm);
                            }

                            // get the primary key information
                            aRS = dbMD.getPrimaryKeys(null, schemaName, upperCaseName);

                            while (aRS.next()) {
                                String primarycol = aRS.getString("COLUMN_NAME");
                                new TraceMessage(getClass(), "event", "InfoPrimaryKey", thePropertyFileName, new Object[] {
                                    schemaName, upperCaseName, primarycol
                                });
                                tdes.markAsKey(primarycol, aRS.getInt("KEY_SEQ"));
                            } // end while
                            aRS.close();
                            // get the unique index information
                            PreparedStatement tStmt = null;

                            // The unique index source depends on the vendor; each branch yields a
                            // result set read by the shared loop below through its INDEX_NAME and
                            // COLUMN_NAME columns.
                            if (theConnection.getDbVendorName().trim().equalsIgnoreCase("DB2/iSeries")) {
                                // The schema is concatenated into the catalog table names, while
                                // the table name is bound as a parameter.
                                String tQuery = "SELECT k.INDEX_NAME as INDEX_NAME, k.COLUMN_NAME as COLUMN_NAME, k.ORDINAL_POSITION " + "from " + schemaName + ".SYSKEYS k, " + schemaName + ".SYSINDEXES i " + "where i.INDEX_NAME = k.INDEX_NAME " + "and i.IS_UNIQUE = 'U' "
                                + "and i.TABLE_NAME = " + "? ORDER BY INDEX_NAME, ORDINAL_POSITION ";

                                tStmt = theConnection.getConnection().prepareStatement(tQuery);
                                tStmt.setString(1, upperCaseName);
                                aRS = tStmt.executeQuery();

                            } else if (theConnection.getDbVendorName().trim().equalsIgnoreCase("Oracle")) {
                                // On Oracle the current user's dictionary views are searched for
                                // indexes of this owner and table whose uniqueness is UNIQUE.
                                String tQuery = "select index_name,column_name from user_ind_columns where index_name " + "in (select index_name from user_indexes where table_owner=?" + " and  " + "table_name=? and uniqueness='UNIQUE')";

                                tStmt = theConnection.getConnection().prepareStatement(tQuery);
                                tStmt.setString(1, schemaName);
                                tStmt.setString(2, upperCaseName);
                                new TraceMessage(getClass(), "DefaultValidator::event", "QueryForOracleIndex", thePropertyFileName, new Object[] {
                                    tQuery
                                });
                                aRS = tStmt.executeQuery();

                            } else {
                                // Other vendors use standard JDBC index info restricted to unique
                                // indexes, with approximate statistics allowed.
                                aRS = dbMD.getIndexInfo(null, schemaName, upperCaseName, true, true);
                            }

                            while (aRS.next()) {
                                String primarycol = null;
                                String indexName = null;

                                // A column missing from a result shape leaves the value null
                                // instead of failing the table.
                                try {
                                    primarycol = aRS.getString("COLUMN_NAME");
                                } catch (Exception e) {
                                }
                                try {
                                    indexName = aRS.getString("INDEX_NAME");
                                } catch (Exception e) {
                                }
                                // Rows with no index name, such as the statistics rows JDBC index
                                // info can return, are not marked.
                                if (indexName != null) {
                                    new TraceMessage(getClass(), "event", "InfoUIKey", thePropertyFileName, new Object[] {
                                        indexName, upperCaseName, primarycol
                                    });
                                    tdes.markAsUIKey(primarycol, 0);
                                }
                            } // end while
                            aRS.close();
                            if (tStmt != null) {
                                tStmt.close();
                            }
                            // Registering with the director before the record is queued lets the
                            // worker find the descriptor through getTableDescriptor.
                            getDirector().addTableDescriptor(tdes);
                            // Only the key matters; it marks this table's metadata as read.
                            theDescriptors.put(upperCaseName, "");

                        }
                        // Each event carries one record; the worker rejects events holding any
                        // other count.
                        ValidatedRecordEvent event = new ValidatedRecordEvent(this, record);
                        QueueElement element = new QueueElement(event);

                        // throttle until the worker drains the queue below the low mark
                        if (theQueue.getQueueLength() >= theEnvironment.getHighMark()) {
                            while (theQueue.getQueueLength() > theEnvironment.getLowMark() && theWorker.isAlive()) {
                                try {
                                    Thread.sleep(1);
                                } catch (Exception e) {
                                }

                            }
                        }
                        theQueue.put(element);
                    }
                } catch (Exception ee) {
                    // Any exception ends the batch: it is logged and a ValidateFailEvent is
                    // broadcast.
                    new ErrorMessage(getClass(), "event", "ValidationError", thePropertyFileName, new Object[] {
                        ee.getMessage()
                    });
                    ee.printStackTrace(System.out);
                    MassLoaderEventHandler.notifyListners(new ValidateFailEvent(this));

                }
            } else if (anEvent instanceof EndParseEvent) {
                // The null-valued marker ends the worker loop, so the join waits until every
                // queued record has been validated before EndValidateEvent goes out.
                QueueElement element = new QueueElement(null);
                theQueue.put(element);
                try {
                    theWorker.join();
                    // Errors from joining or closing the connection are swallowed.
                    closeJDBCConnection();
                } catch (Exception e) {

                }
                // EndValidateEvent is sent once and never after a terminate.
                if (theTerminateFlag || theValidatorEndEventSentFlag || theTerminateEventReceivedFlag) {
                } else {
                    EndValidateEvent evt = new EndValidateEvent(this);
                    MassLoaderEventHandler.notifyListners(evt);
                    theValidatorEndEventSentFlag = true;
                }
            } else if (anEvent instanceof TerminateEvent) { // assume that all
                // records get passed
                // first
                Debug.print(" Default Validator Terminating ..............");
                // The flag is set first so the running worker stops validating at once.
                theTerminateEventReceivedFlag = true;
                // Pending records are dropped; the terminate element that follows is taken but
                // skipped by the worker because the flag is set, and the null marker then ends its
                // loop.
                theQueue.clear();
                theTerminateFlag = true;
                QueueElement terminateElement = new QueueElement(anEvent);
                theQueue.put(terminateElement);
                QueueElement endElement = new QueueElement(null);
                theQueue.put(endElement);
                // When EndValidateEvent was already sent the worker has been joined at end of
                // parse; otherwise wait at most 30 seconds for it.
                if (!theValidatorEndEventSentFlag)

                    try {
                        theWorker.join(30000);
                        closeJDBCConnection();
                    } catch (Exception e) {
                    }
                Debug.print(" Default Validator Terminating DONE ..............");
            } // end TerminateEvent
            else {
                // Events of any other type are only logged.
                new ErrorMessage(getClass(), "ValidateWorker::event", "UnknownEvent", thePropertyFileName, new Object[] {
                    anEvent.getClass().getName()
                });

            }
        }

    } // end of event method

    /**
     * getDescriptor method - available for others in director that need to
     * 
     * Can be null if not defined yet
     */

    public TableDescriptor getDescriptor(String tablename) throws Exception {
    	
        TableDescriptor desc = null;
        // Returns null when the name has not been stored.
        HashMapIterator ti = theDescriptors.find(tablename);
        if (!ti.atEnd()) {
            desc = (TableDescriptor) ti.value();
        }
        return desc;
    } // end getDescriptor

    /**
     * closes the connection opened for the metadata, unless it is the run's own
     */
    private void closeJDBCConnection() throws Exception {
        // The separate metadata connection is closed; when it is the main connection, it is left
        // open for the rest of the run.
        if (theJDBCConnection != theConnection.getConnection()) {
            theJDBCConnection.close();
        }
    }

    public void setDirector(MassLoadDirector aDirector) {
        // Must run before any event reaches event(): it loads the environment, opens the metadata
        // connection and starts the worker.
        super.setDirector(aDirector);
        theEnvironment = getDirector().getEnvironment();
        theConnection = theEnvironment.getConnection();
        String dataSource = theEnvironment.getDataSource();
        String userId = theEnvironment.getUserId();
        String password = theEnvironment.getUserPwd();
        try {
            // A separate connection is opened with the environment's data source and credentials;
            // on failure the main connection is used for metadata instead.
            theJDBCConnection = theConnection.getNewConnection(dataSource, userId, password);
        } catch (Exception e) {
            e.printStackTrace();
            theJDBCConnection = theConnection.getConnection();
        }
        //finally create our worker
        theWorker = new ValidateWorker(this, this, theQueue, aDirector.getEnvironment().getDeleteFlag());
        theWorker.start();
    } // end setDirector

    /**
     * must override base class
     */
    protected void addInterestedEvents() throws Exception {

        // Class objects are loaded on first use and cached in static fields; loadClass turns
        // ClassNotFoundException into NoClassDefFoundError.
        super.addInterestedEvent((terminateEventClass == null ? (terminateEventClass = loadClass("com.ibm.wca.MassLoader.Events.TerminateEvent")) : terminateEventClass));
        // need all records as they come in
        super.addInterestedEvent((recordEventClass == null ? (recordEventClass = loadClass("com.ibm.wca.MassLoader.Events.RecordEvent")) : recordEventClass));
        super.addInterestedEvent((endParseEventClass == null ? (endParseEventClass = loadClass("com.ibm.wca.MassLoader.Events.EndParseEvent")) : endParseEventClass));

    } // end addInterestedEvents
    
    /**
     * 
     * @throws Exception
     */
    protected void addGeneratedEvents() throws Exception {

        // Declares the events this validator may broadcast.
        super.addGeneratedEvent((passRecordEventClass == null ? (passRecordEventClass = loadClass("com.ibm.wca.MassLoader.Events.PassRecordEvent")) : passRecordEventClass));
        super.addGeneratedEvent((validateFailEventClass == null ? (validateFailEventClass = loadClass("com.ibm.wca.MassLoader.Events.ValidateFailEvent")) : validateFailEventClass));
        super.addGeneratedEvent((endValidateEventClass == null ? (endValidateEventClass = loadClass("com.ibm.wca.MassLoader.Events.EndValidateEvent")) : endValidateEventClass));

    } // end addGeneratedEvents

    /**
     * set terminate event received flag
     */
    public synchronized void setTerminateEventReceivedFlag(boolean aFlag) {
        // Synchronized because the event thread and the worker thread both use the flag.
        theTerminateEventReceivedFlag = aFlag;
    } // end setTerminateEventReceivedFlag

    /**
     * get terminate event received flag
     */
    public synchronized boolean getTerminateEventReceivedFlag() {
        return theTerminateEventReceivedFlag;
    } // end getTerminateEventReceivedFlag

    /**
     * Synchronized for the same reason; set by failures reported on either thread.
     */
    public synchronized void setValidatorFailedFlag(boolean aFlag) {
        theValidatorFailedFlag = aFlag;
    }

    public synchronized boolean getValidatorFailedFlag() {
        return theValidatorFailedFlag;
    }

    /**
     * Shared failure path for both threads: formats the message text, sets the failed flag and
     * broadcasts an ErrorEvent with the record, the message id and the text.
     */
    private void processFailure(Record aRecord, String msgId, Object[] msgParm) {
        Debug.print("Processing failure.... ");

        String failType = formatMessage(msgId, msgParm);
        setValidatorFailedFlag(true);

        ErrorEvent event = new ErrorEvent(this, aRecord, msgId, failType);
        MassLoaderEventHandler.notifyListners(event);
    }

    /**
     * private method to format the message
     */
    private String formatMessage(String aMsgId, Object[] aMsgParms) {
        // ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be
        // found, as getString does for an unknown key.
        if (theMessageBundle == null) {
            theMessageBundle = ResourceBundle.getBundle(thePropertyFileName);
        }
        // The pattern's placeholders are filled in order from the parameters, for example table
        // then column for ColumnRequired.
        MessageFormat format = new MessageFormat(theMessageBundle.getString(aMsgId));
        return format.format(aMsgParms);
    }

    static Class terminateEventClass;

    static Class recordEventClass;

    static Class endParseEventClass;

    static Class passRecordEventClass;

    static Class validateFailEventClass;

    static Class endValidateEventClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * private class ValidateWorker
     * 
     * processes records and marks them up as necessary.
     */

    private static class ValidateWorker extends Thread {

        /**
         * These three lists are rebuilt from the table descriptor for each record and reset to
         * null after it.
         */
        private Array theNotNullables;

        private Array thePrimaries;

        private Array theUIKeys;

        private DefaultValidator theValidator;

        private MassLoadEventQueue theQueue;

        private TableDescriptor theTableDescriptor;

        private boolean theDeleteFlag;

        private ResourceBundle theMessageBundle;

        /**
         * Record being validated, used by helpers that report failures without taking the record
         * as a parameter.
         */
        private Record theCurrentRecord;

        private final DefaultValidator owner;

        /**
         * Both validator arguments receive the same instance from setDirector.
         */
        public ValidateWorker(DefaultValidator owner, DefaultValidator aValidator, MassLoadEventQueue aQueue, boolean aFlag) {
            this.owner = owner;
            theValidator = aValidator;
            theQueue = aQueue;
            theDeleteFlag = aFlag;
        } // end ValidateWorker ctor

        public void run() {
            /*
             * at this point, we are not really interested in oir mode. we basically want to general want to notify
             * fields that are missing - line is being fuzzy, it really based on environment.
             */
            MassLoadEnv env = theValidator.getDirector().getEnvironment();

            boolean good = true;
            // A value of 1 marks the current record as skipped by the no-primary-key disposition;
            // it is reset after that record.
            int skipMask = 0;
            Array passedOnes = new Array();

            // well now we need to determine our mode based off environment
            boolean loadMode = env.getLoadFlag();
            boolean delMode = env.getDeleteFlag();
            boolean createOnlyMode = env.getCreateOnlyFlag();
            boolean loadOnlyMode = env.getLoadOnlyFlag();
            int mode;
            // First true flag wins: with both load and delete flags set, the mode is LOADMODE;
            // with none set, JDBCMODE.
            if (loadMode) {
                mode = LOADMODE;
            } else if (delMode) {
                mode = DELETEMODE;
            } else if (createOnlyMode) {
                mode = CREATEONLYMODE;
            } else if (loadOnlyMode) {
                mode = LOADONLYMODE;
            } else {
                mode = JDBCMODE;
            }

            QueueElement element;

            // The loop ends at the null-valued marker or once the director reports the maximum
            // error condition.
            while (((element = theQueue.get()).getValue() != null) && !owner.getDirector().getMaxErrorCondition()) {
                // After a terminate or a failure, elements are still taken off the queue but not
                // validated, so the queue drains to the marker.
                if (!owner.getTerminateEventReceivedFlag() && !owner.getValidatorFailedFlag()) // unlikely that we
                // should
                // continue, if we're
                // due to quit
                {
                    Array records = ((ValidatedRecordEvent) element.getValue()).getRecords();
                    // Ends the thread without touching later elements; a join on the event thread
                    // then returns.
                    if (records.size() != 1) // invalid, stop the worker
                    {

                        return;
                    }

                    // get the record out
                    Record record = (Record) records.at(0);

                    theCurrentRecord = record;

                    String tablename = record.getName();

                    try {

                        // When the descriptor lookup throws, the record is dropped without an
                        // error event and the next element is taken.
                        theTableDescriptor = owner.getDirector().getTableDescriptor(tablename.toUpperCase(Locale.ENGLISH));

                    } catch (Exception e) {
                        //set our flag to trip our loop exit
                        good = false;
                        continue;
                    }

                    theNotNullables = new Array();
                    Enumeration en = theTableDescriptor.elements();
                    while (en.hasMoreElements()) {
                        ColumnDescriptor cdc = (ColumnDescriptor) en.nextElement();
                        if (!cdc.isNullable()) {
                            theNotNullables.add(cdc.getColumnName());
                        } // if nullable

                        // deriving + creating our primary key names
                        // array
                        if (cdc.isPrimary()) {
                            // thePrimaries stays null for a table with no primary key column,
                            // which selects the no-key path below.
                            if (thePrimaries == null) {
                                thePrimaries = new Array();
                            } // if theprimaries is null

                            thePrimaries.add(cdc.getColumnName());
                        } // if isprimary

                        // deriving + creating our key Ui names
                        // array
                        if (cdc.isUIKey()) {
                            if (theUIKeys == null) {
                                theUIKeys = new Array();
                            } // if theUIKeys is null

                            theUIKeys.add(cdc.getColumnName());
                        }

                    } // end while

                    // to send out or not to, that is the logic question.
                    Array recsArray = ((ValidatedRecordEvent) element.getValue()).getRecords();

                    // check number of columns to check for too many
                    // columns problem
                    good = validateColumnCounts(recsArray);

                    if (good) // only 1
                    {
                        record = (Record) recsArray.at(0);

                        RecordAttributes attr = record.getAttributes();

                        // firstly, validate that all columsn check out
                        good = validateColumnNames(attr);

                        if (good) // only if all the columns were
                        // right
                        {

                            // order of verifications is important,as-is
                            // for reqc, primary, recordexistence

                            if (!theDeleteFlag) {
                                // Delete runs skip the required-column check.
                                good = validateReqColumns(record, attr, mode);
                            } else {
                                good = true;
                            }

                            if (good) // meaning all primarys
                            // present
                            {

                                // With no primary key, the environment's no-key disposition
                                // decides between skip, error and insert.
                                if (thePrimaries == null) {
                                    new TraceMessage(getClass(), "event", "NoPrimaryKeys", thePropertyFileName, new Object[] {
                                        record.getName()
                                    });
                                    // flag up for potential error

                                    int result = validateModeCriteria(env, record);
                                    if (result == theMissingPrimaryActionSkip) {
                                        //IGNORE
                                        skipMask = 1;
                                        new TraceMessage(getClass(), "event", "SkippingRecord", thePropertyFileName, new Object[] {
                                            record.getName()
                                        });
                                    } else if (result == theMissingPrimaryActionError) {
                                        good = false;
                                    }

                                    // The unique-index check runs only for the insert result.
                                    if (good && (result == theMissingPrimaryActionInsert)) {
                                        new TraceMessage(getClass(), "event", "ValidatingUIKeys", thePropertyFileName, new Object[] {
                                            record.getName()
                                        });
                                        good = validateUIExists(record, attr, mode);
                                    }

                                } else {
                                    // Tables with a primary key need every key column present in
                                    // load and JDBC modes.
                                    good = validatePrimaryExists(record, attr, mode);
                                }

                            }// if primary keys required are present

                        } // if the columns checked out

                    } // if only 1 record per list

                    // A record is passed on only when it is good and not skipped; passedOnes holds
                    // one record per event and is cleared after each notify.
                    if (good) {
                        if (skipMask == 0) // at this point, all is
                        // good
                        {
                            // do we want to send PER rec or list-based
                            passedOnes.add(record);
                            // Once any failure has been recorded, no further records are passed
                            // on.
                            if (!owner.getValidatorFailedFlag())

                                MassLoaderEventHandler.notifyListners(new PassRecordEvent(this, passedOnes));

                            passedOnes.clear();
                        }

                        else // reset so next iteration acts differently, do not ignore over to next records
                            skipMask = 0;
                    }

                    //clean up
                    theTableDescriptor = null;
                    // Reset so the next record rebuilds the lists; thePrimaries and theUIKeys in
                    // particular are appended to, so skipping this would mix tables.
                    theNotNullables = null;
                    thePrimaries = null;
                    theUIKeys = null;

                } // end interupt check

            } // end while

        } // end primary run

        /**
         * validatePrimaryExists
         * 
         * Mark as a probable update or just a fail.
         */

        private boolean validatePrimaryExists(Record aRecord, RecordAttributes set, int mode) {
            // In load and JDBC modes each primary key column must have a value, and the record is
            // then marked as a probable update; other modes pass with no checks or marking.
            boolean passed = true;

            String msgid = null;
            Object[] msgParms = null;

            // only bother if we're interested

            {
                if (mode == LOADMODE || mode == JDBCMODE) {
                    // look for the matching entry, if not null - mark as
                    // probable update
                    Enumeration enumPs = thePrimaries.elements();
                    String primary;
                    while (enumPs.hasMoreElements() && passed) {
                        primary = (String) enumPs.nextElement();
                        // Attribute names are looked up upper-cased; a null value counts as the
                        // column being absent.
                        if (set.getValue(primary.toUpperCase(Locale.ENGLISH)) == null) {
                            msgid = "PrimaryRequired";
                            msgParms = new Object[] {
                                primary
                            };
                            new ErrorMessage(getClass(), "ValidateWorker::run", msgid, thePropertyFileName, msgParms);
                            passed = false;
                        }
                    }

                    if (passed) {
                        aRecord.setProbableUpdate();
                    }
                }
            } // if mode

            if (!passed) {

                // setting validator failed flag to true
                owner.setValidatorFailedFlag(true);
                processFailure(aRecord, msgid, msgParms);
            }

            return passed;
        } // end check primary

        /**
         * In load and JDBC modes every not-nullable column must have a value, failing with
         * UniqueIndexRequired on the first missing one; on success the record is marked as a
         * probable update.
         */
        private boolean validateUIExists(Record aRecord, RecordAttributes set, int mode) {
            boolean passed = true;

            String msgid = null;
            Object[] msgParms = null;

            // only bother if we're interested

            {
                if (mode == LOADMODE || mode == JDBCMODE) {
                    // look for the matching entry, if not null - mark as
                    // probable update
                    Enumeration enumNNs = theNotNullables.elements();
                    String mandatoryCol;
                    while (enumNNs.hasMoreElements() && passed) {
                        mandatoryCol = (String) enumNNs.nextElement();
                        if (set.getValue(mandatoryCol.toUpperCase(Locale.ENGLISH)) == null) {
                            msgid = "UniqueIndexRequired";
                            msgParms = new Object[] {
                                mandatoryCol
                            };
                            new ErrorMessage(getClass(), "ValidateWorker::run", msgid, thePropertyFileName, msgParms);
                            passed = false;
                        }
                    }

                    if (passed) {
                        aRecord.setProbableUpdate();
                    }
                }
            } // if mode

            if (!passed) {
                processFailure(aRecord, msgid, msgParms);
            }

            return passed;
        } // end validate unique index exists

        private void processFailure(Record aRecord, String msgId, Object[] msgParms) {
            owner.processFailure(aRecord, msgId, msgParms);
        }

        /*
         * function used to see if there's any criteria under display --
         * returning one of 3 results based off human input
         */
        private int validateModeCriteria(MassLoadEnv anEnv, Record aRecord) {
            // Starts at insert; when the load or SQL flag is set it returns insert without marking
            // the record, and otherwise the environment's skip or insert disposition applies, with
            // any other setting reported as TableNoKey.
            int rc = theMissingPrimaryActionInsert;
            // only need to check required columns if standard insert
            // mode
            if (!anEnv.getLoadFlag() && !anEnv.getSqlFlag()) {
                // ok, now we get to show our hand
                if (anEnv.isNoPrimaryDispositionSkip()) {
                    rc = theMissingPrimaryActionSkip;
                } else if (anEnv.isNoPrimaryDispositionInsert()) {
                    // Marked as a probable insert while the result stays insert.
                    aRecord.setProbableInsert();
                } else {
                    String msgid = "TableNoKey";
                    Object[] msgParms = new Object[] { theTableDescriptor.getName() };
                    new ErrorMessage(getClass(), "ValidateWorker::run", msgid, thePropertyFileName, msgParms);

                    processFailure(aRecord, msgid, msgParms);

                    rc = theMissingPrimaryActionError;
                }
            } // end mode check
            return rc;

        } // end verify mode criteria

        /*
         * Helper method for every records that comes in if in standard
         * mode -- to validate all required columns are present and
         * accountable for
         */
        private boolean validateReqColumns(Record aRecord, RecordAttributes set, int mode) {
            // Walks the not-nullable columns and stops at the first failure.
            boolean good = true;

            {
                // now we verify that the notnullables were listed
                Enumeration en = theNotNullables.elements();
                String reqdColumn;
                while (en.hasMoreElements() && good) {
                    reqdColumn = (String) en.nextElement();
                    if (set.getValue(reqdColumn.toUpperCase(Locale.ENGLISH)) == null) {
                        // ok, since it's a missing nonnullable, flag
                        // this up
                        if (mode == 0 || mode == DELETEMODE) {
                            String msgid = "ColumnRequired";
                            Object[] msgParms = new Object[] { aRecord.getName(), reqdColumn };
                            new ErrorMessage(getClass(), "ValidateWorker::run", msgid, thePropertyFileName, msgParms);

                            processFailure(aRecord, msgid, msgParms);
                            good = false;
                        } // delete
                        else
                        {
                            aRecord.setProbableUpdate();
                        }
                    }
                } // end for each reqd col
            }

            return good;
        } // end validate required columns

        /*
         * Helper method for every records that comes in to validate all
         * columns accountable for
         */
        private boolean validateColumnNames(RecordAttributes set) {
            // Each attribute name of the record must name a column of the table, checked
            // upper-cased; the first unknown one is reported as ColumnNotExist and ends the check.
            boolean good = true;
            // ok, now we check if there are any extra columns lying
            // around
            int size = set.getCount();

            for (int i = 0; i < size; i++) {
                String name = set.getName(i);
                // The descriptor is asked whether it holds the upper-cased name as a value.
                if (!theTableDescriptor.containsValue(name.toUpperCase(Locale.ENGLISH))) {
                    String msgId = "ColumnNotExist";
                    Object[] msgParms = new Object[] { theTableDescriptor.getName(), name };
                    new ErrorMessage(getClass(), "ValidateWorker::run", msgId, thePropertyFileName, msgParms);
                    processFailure(theCurrentRecord, msgId, msgParms);
                    good = false;
                    break;
                }
            }

            return good;
        } // end validate record columns

        /*
         * Helper method for every records that comes in, to see if
         * there's too many columns per record
         */
        private boolean validateColumnCounts(Array recsPassed) {
            // Fails when the list holds other than one record, or when the record has more
            // attributes than the table has columns.
            boolean good = true;

            Object msgParm = null;
            String msgId = null;
            Object[] msgParms = null;

            // ok, now we verify there's only 1 record per list --
            // theoretically should never happen, but not impossible
            if (recsPassed.size() != 1) {
                new ErrorMessage(getClass(), "ValidateWorker::run", "TooManyRecords", thePropertyFileName, new Object[] {
                    theTableDescriptor.getName()
                });
                good = false;
            } // end if more than 1 record per list
            else if (theTableDescriptor.size() < ((Record) recsPassed.at(0)).getAttributes().getCount()) {
                // ok, now we check if too many columns are present
                msgId = "TooManyColumns";
                // For example, a descriptor with 3 columns and a record with 4 attributes fails
                // here as TooManyColumns.
                msgParm = theTableDescriptor.getName();
                msgParms = new Object[] { msgParm };
                new ErrorMessage(getClass(), "ValidateWorker::run", msgId, thePropertyFileName, msgParms);
                good = false;
            }

            if (!good) {
                // Reports the failure against the record currently being validated.
                processFailure(theCurrentRecord, msgId, msgParms);
            }
            return good;
        } // end validate column counts
    } // end primary private run class
} // end default validator
