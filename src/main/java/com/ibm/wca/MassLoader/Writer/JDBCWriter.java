package com.ibm.wca.MassLoader.Writer;

import COM.objectspace.jgl.Array;
import COM.objectspace.jgl.HashMap;
import COM.objectspace.jgl.HashMapIterator;

import com.ibm.wca.MassLoader.DbConnection;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.ErrorEvent;
import com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.QueueElement;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.WriterFailEvent;
import com.ibm.wca.MassLoader.Formatter.WCMDataObject;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.InfoMessage;
import com.ibm.wca.MassLoader.Logging.RecordMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;
import com.ibm.wca.MassLoader.MassLoadEnv;
import com.ibm.wcm.common.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implements the generic JDBC writing mechanism that uses the DbConnection class
 * for database access.
 */
public class JDBCWriter extends Writer {
    private MassLoadEnv theEnvironment = null;

    private MassLoadEventQueue theQueue = null;

    private WriteWorker theWorker = null;

    private boolean theTerminate = false;

    private boolean theWriterFailed = false;

    private boolean theFormatterEnded = false;

    // Define the name of the property file here because it is used in multiple
    // places
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.Writer.WriterProperty";

    // Flag to check whether EndWriteEvent has already been sent
    private boolean theWriterEndEventSentFlag = false;

    private boolean theTerminateEventReceivedFlag = false;

    /**
     * Constructor.
     */
    public JDBCWriter() {
        // Register the events it it is interested in.
        addGeneratedEvents();
        addInterestedEvents();

        theQueue = new MassLoadEventQueue();
    }

    public void setDirector(MassLoadDirector aDirector) {
        // super.setDirector must run first, because the WriteWorker constructor reads the commit
        // count, error maximum and delete flag through getDirector(). event() relies on
        // theEnvironment and theWorker set here, so setDirector must precede any event.
        super.setDirector(aDirector);

        // Get a reference to the environment.
        theEnvironment = getDirector().getEnvironment();

        // Create a Worker Thread with a reference to the queue and the connection
        theWorker = new WriteWorker(this, this, theQueue, theEnvironment.getConnection());

        // Start the Thread
        theWorker.start();
    }

    public void event(MassLoaderEvent aEvt) {
        // After a TerminateEvent, no more records or end-format events are accepted.
        if (!theTerminateEventReceivedFlag) {
            // Events are matched by exact class, so subclasses of these event types are not
            // handled here.
            if (aEvt.getClass() == (jdbcFormattedRecordEventClass == null ? (jdbcFormattedRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent")) : jdbcFormattedRecordEventClass)) {
                QueueElement thisElement = new QueueElement(aEvt);

                // If the high water mark has been exceeded
                if (theQueue.getQueueLength() >= theEnvironment.getHighMark()) {
                    // Hang out until the queue length is below the low
                    // water mark.
                    do {
                        // Back-pressure: once the queue holds getHighMark() elements, the calling
                        // thread polls every millisecond. It stays there until the worker drains
                        // the queue to getLowMark() or a terminate arrives. With marks of 1000 and
                        // 500, a full queue holds the caller until 500 elements are left.
                        if (theQueue.getQueueLength() <= theEnvironment.getLowMark())
                            break;
                        try {
                            Thread.sleep(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (!theTerminate); // end while no terminate
                } // end if queue length exceeded high water mark
                theQueue.put(thisElement);
            } else {
                if (aEvt.getClass() == (endFormatEventClass == null ? (endFormatEventClass = classForName("com.ibm.wca.MassLoader.Events.EndFormatEvent")) : endFormatEventClass)) {

                    // No more records!
                    // Tell the worker so!
                    setFormatterEnded(true);

                    QueueElement thisElement = new QueueElement(null);
                    theQueue.put(thisElement);

                    // Hang out until the queue is empty
                    // Then let worker thread die.
                    try {
                        // Blocks until the worker has taken the sentinel and made its final
                        // commit, so EndWriteEvent is posted only after all queued records are
                        // handled. If the worker has already stopped, join returns at once.
                        theWorker.join();
                    } catch (Exception e) {
                    }

                    // EndWriteEvent is posted at most once, and never after a terminate.
                    if (!theTerminateEventReceivedFlag && !theWriterEndEventSentFlag) {
                        // Post the event saying I'm finished
                        MassLoaderEventHandler.notifyListners(new EndWriteEvent(this));

                        theWriterEndEventSentFlag = true;
                    }
                }
            }
        }

        // Non BLocking ie. ANY state where not ended.
        if (aEvt.getClass() == (terminateEventClass == null ? (terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")) : terminateEventClass)) {
            // Non clean termination. Get out quickly.
            Debug.print(" JDBC Writer Terminating ..............");
            // This branch sits outside the terminate check, so it runs for every TerminateEvent.
            // The flags are set before queueing, so the worker skips whatever is still queued. The
            // null sentinel placed after the terminate element then ends the worker's loop.
            theTerminateEventReceivedFlag = true;
            theTerminate = true;

            QueueElement thisElement = new QueueElement(aEvt);
            theQueue.put(thisElement);

            QueueElement finElement = new QueueElement(null);
            theQueue.put(finElement);

            // If the Writer has already sent EndWrite then let him die.
            // If terminating early then wait a some time for worker to finish
            // current Inserts.
            if (!theWriterEndEventSentFlag) {
                try {
                    // Waits at most 30 seconds for the worker. After that this method returns even
                    // if the worker is still running.
                    theWorker.join(30000);
                } catch (Exception e) {
                }
            }

            Debug.print(" JDBC Writer Terminating DONE ..............");
        }
    }

    /**
     * List the events for which this class registers an interest.
     */
    protected void addInterestedEvents() {
        addInterestedEvent(jdbcFormattedRecordEventClass == null ? (jdbcFormattedRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.JDBCFormattedRecordEvent")) : jdbcFormattedRecordEventClass);
        addInterestedEvent(endFormatEventClass == null ? (endFormatEventClass = classForName("com.ibm.wca.MassLoader.Events.EndFormatEvent")) : endFormatEventClass);
        addInterestedEvent(terminateEventClass == null ? (terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")) : terminateEventClass);
    }

    /**
     * List the events that this class generates.
     */
    protected void addGeneratedEvents() {
        addGeneratedEvent(endWriteEventClass == null ? (endWriteEventClass = classForName("com.ibm.wca.MassLoader.Events.EndWriteEvent")) : endWriteEventClass);
        addGeneratedEvent(writerFailEventClass == null ? (writerFailEventClass = classForName("com.ibm.wca.MassLoader.Events.WriterFailEvent")) : writerFailEventClass);
        addGeneratedEvent(errorEventClass == null ? (errorEventClass = classForName("com.ibm.wca.MassLoader.Events.ErrorEvent")) : errorEventClass);
    }

    public void setWriterFailed(boolean flag) {
        theWriterFailed = flag;
    }

    public boolean getWriterFailed() {
        return theWriterFailed;
    }

    public void setFormatterEnded(boolean aFlag) {
        theFormatterEnded = aFlag;
    }

    public synchronized void setTerminateEventReceivedFlag(boolean aFlag) {
        theTerminateEventReceivedFlag = aFlag;
    }

    public synchronized boolean getTerminateEventReceivedFlag() {
        return theTerminateEventReceivedFlag;
    }

    static Class jdbcFormattedRecordEventClass;

    static Class endFormatEventClass;

    static Class terminateEventClass;

    static Class endWriteEventClass;

    static Class writerFailEventClass;

    static Class errorEventClass;

    /**
     * Resolves a class by name for the lazily cached Class fields. A missing class becomes a
     * NoClassDefFoundError, which is unchecked.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * JDBCWriter.WriteWorker The internal class that actually does the
     * insertion.
     */
    private static class WriteWorker extends Thread {
        private final JDBCWriter owner;

        private int insertTrys = 0;

        private int updateTrys = 0;

        private DbConnection theConnection = null;

        private MassLoadEventQueue theQueue = null;

        private HashMap theUpdateMap = null;

        private HashMap theInsertMap = null;

        private HashMap theDeleteMap = null;

        private int theCommitCount = 0;

        private int theErrorCount = 0;

        private boolean theSaveCommitFlag = false;

        private boolean theDeleteFlag = false;

        private String thePropertyFileName = "com.ibm.wca.MassLoader.Writer.WriterProperty";

        private ResourceBundle theMessageBundle = null;

        private JDBCWriter theJDBCWriter = null;

        // operation done on the current record: 0 none, 1 insert, 2 update, 3 delete
        private int theCurrentRecordOperationType = 0;

        /**
         * The constructor. Initialize the worker.
         * 
         * @param a_owner JDBCWriter
         * @param aJDBCWriter JDBCWriter
         * @param aQueue MassLoadEventQueue
         * @param aConnection DbConnection
         */
        public WriteWorker(JDBCWriter a_owner, JDBCWriter aJDBCWriter, MassLoadEventQueue aQueue, DbConnection aConnection) {
            owner = a_owner;
            theQueue = aQueue;
            theConnection = aConnection;

            theJDBCWriter = aJDBCWriter;
            theCurrentRecordOperationType = 0;

            // Initially No statements
            theUpdateMap = new HashMap();
            theInsertMap = new HashMap();
            theDeleteMap = new HashMap();

            // Copy some stuff from the environment.
            theCommitCount = a_owner.getDirector().getEnvironment().getCommitCount();
            theErrorCount = a_owner.getDirector().getEnvironment().getErrorMaximumCount();

            // If the Environment indicates a delete object instead of an insert.
            theDeleteFlag = a_owner.getDirector().getEnvironment().getDeleteFlag();

            // Set Auto commit
            setAutoCommit();
        }

        /**
         * The Thread execution method.
         */
        public void run() {
            int goodCount = 0;
            int commitedCount = 0;
            int badCount = 0;
            int commitCount = getCommitCount();
            Record currentRecord = null;
            Record currentSelectRecord = null;

            PreparedStatement prepStmt = null;

            String zosPrev = "OS/390";
            // name of the table of the previous record on z/OS, "$null" before the first one
            String refName = "$null";

            String zosName = System.getProperty("os.name");

            // Worker Run loop.
            do {
                // A QueueElement with a null value is the end sentinel queued by event() for
                // EndFormatEvent and TerminateEvent. Either that sentinel or the director
                // reporting its maximum error condition ends the loop.
                QueueElement theElement = theQueue.get();

                // Exit Condition.
                if (theElement.getValue() == null || owner.getDirector().getMaxErrorCondition())

                    break;
                // Once a TerminateEvent has arrived, every queued element is skipped without
                // touching the database. The loop keeps draining until it reaches the null
                // sentinel that event() queues right after the terminate element.
                if (theJDBCWriter.getTerminateEventReceivedFlag()) {
                    continue;
                }
                // get Operation type to NONE
                theCurrentRecordOperationType = 0;

                // A TerminateEvent that reaches this point counts as one failure in badCount.
                if (theElement.getValue().getClass() == (terminateEventClass == null ? (terminateEventClass = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")) : terminateEventClass)) {
                    // counting badcount when TerminateEvent is received.
                    badCount++;
                    Debug.print("Counting failures (badCount) : " + badCount);
                    continue;
                }

                JDBCFormattedRecordEvent theFormattedRecordEvent = (JDBCFormattedRecordEvent) theElement.getValue();
                // Get the first record for use in error messages
                currentRecord = (Record) theFormattedRecordEvent.getRecords().at(0);
                currentSelectRecord = theFormattedRecordEvent.getSelectRecord();
                // On z/OS, when the table name changes between records, reset
                // the cached prepared statements.
                if (zosName.equals(zosPrev) || zosName.equals("z/OS")) {
                    currentRecord = (Record) theFormattedRecordEvent.getRecords().at(0);
                    String thisName = currentRecord.getName();
                    // Both "OS/390" and "z/OS" as os.name select this path. refName is updated
                    // only after the call, so setups390prepare compares the new table name with
                    // the previous one.
                    setups390prepare(theFormattedRecordEvent, thisName, refName);
                    if (!refName.equals(thisName)) {
                        refName = thisName;
                    }
                }

                // Get the update prepared statement for this group.
                try {

                    if (theDeleteFlag) {
                        prepStmt = getDeleteStatement(theFormattedRecordEvent);
                    } else {
                        prepStmt = getUpdateStatement(theFormattedRecordEvent);
                    }
                    setObjectsInStatement(prepStmt, currentSelectRecord);

                    if (theDeleteFlag) {

                        executeDeleteStatement(theFormattedRecordEvent, prepStmt);

                    } else {

                        executeInsertUpdateStatement(theFormattedRecordEvent, prepStmt);
                    }

                    // logging record
                    logRecord(currentRecord, theCurrentRecordOperationType);

                    // for all method
                    goodCount++;
                    // With a commit count of 100, a commit follows every 100th successful record
                    // and commitedCount grows by 100. Leftover records, such as the last 50 of
                    // 250, are committed after the loop. When the count is 0 (auto-commit on),
                    // this branch runs for every record and only adds to commitedCount.
                    if (goodCount >= commitCount) {
                        Debug.print("Commiting a subset of records (goodCount) : " + goodCount);
                        if (!theConnection.getConnection().getAutoCommit())
                            theConnection.getConnection().commit();
                        commitedCount += goodCount;
                        Debug.print("Commiting a subset of records (commitedCount) : " + commitedCount);
                        goodCount = 0;
                    }
                }

                // SQLException at InsertUpdateMode
                catch (SQLException e) {
                    // Once the director's error count has reached the maximum, processFailure has
                    // rolled back the transaction, so the uncommitted goodCount is discarded as
                    // well. Below that limit, a failed record is only reported and the batch goes
                    // on.
                    Debug.print("SQLException in run");

                    // Show the error message.
                    String key = "SQLException";
                    Object[] args = { e.getMessage(), new Integer(e.getErrorCode()), e.getSQLState(), currentRecord.getName(), getRecordValuesString(currentRecord) };
                    new ErrorMessage(this.getClass(), "run", key, thePropertyFileName, args);

                    // Process according to specified actions.
                    processFailure(currentRecord, key, args);

                    // Must null out the good Count, when rollback occurs it
                    // removes all records.
                    if (owner.getDirector().getErrorCount() >= theErrorCount)
                        goodCount = 0;
                }
                catch (Exception e) {

                    // Any other failure is handled like an SQLException but reported without error
                    // code and SQL state. This includes the failure when getPreparedStatement
                    // returned null and setObjectsInStatement then uses it.
                    Debug.print("Exception in run");

                    // Show the error message.
                    String key = "Exception";
                    Object[] args = { e.getMessage(), currentRecord.getName(), getRecordValuesString(currentRecord) };
                    new ErrorMessage(this.getClass(), "run", key, thePropertyFileName, args);

                    // Process according to specified actions.
                    processFailure(currentRecord, key, args);

                    // Must null out the good Count, when rollback occurs it
                    // removes all records.
                    if (owner.getDirector().getErrorCount() >= theErrorCount)
                        goodCount = 0;
                }

            } while (true);

            // clear Map for disposition
            clearMap(theInsertMap);

            // Save any final updates
            // commit last records
            new TraceMessage(this.getClass(), "run", "CommittingFinalUpdates", thePropertyFileName, new Object[] { new Integer(goodCount) });

            // clearMap has already closed the cached statements, so this commit uses only the
            // connection.
            try {
                // Only commit if any record was processed at all.
                if (currentRecord != null && !theConnection.getConnection().getAutoCommit())

                    theConnection.getConnection().commit();
            }
            catch (SQLException e) {
                Debug.print("SQLException: commit");

                new ErrorMessage(this.getClass(), "event", "SQLException", thePropertyFileName, new Object[] { e.getMessage(), new Integer(e.getErrorCode()), e.getSQLState(), currentRecord.getName(), getRecordValuesString(currentRecord) });

                // Notify the MassLoadDirector to stop
                MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
            }
            catch (Exception e) {
                Debug.print("Exception: commit");

                new ErrorMessage(this.getClass(), "run", "FailedOnRecord", thePropertyFileName, new Object[] { currentRecord.getName(), getRecordValuesString(currentRecord) });

                new ErrorMessage(this.getClass(), "run", "Exception", thePropertyFileName, new Object[] { e.getMessage(), currentRecord.getName(), getRecordValuesString(currentRecord) });

                // Notify the MassLoadDirector to stop
                MassLoaderEventHandler.notifyListners(new WriterFailEvent(this));
            }

            Debug.print("Commiting records (goodCount) : " + goodCount);

            // goodCount holds the records since the last batch commit. With a commit count of 100,
            // 250 records leave 50 here, for a commitedCount of 250.
            commitedCount += goodCount;
            Debug.print("Commiting records (commitedCount) : " + commitedCount);

            new InfoMessage(this.getClass(), "run", "NumberOfCommittedRecords", thePropertyFileName, new Object[] { new Integer(commitedCount) });
            new TraceMessage(this.getClass(), "run", "NumberOfCommittedRecords", thePropertyFileName, new Object[] { new Integer(commitedCount) });

            // A null record with operation type 0 goes to the record log after the loop. Like
            // every logRecord call, it is written only when isPASyncEnabled() is true.
            logRecord(null, 0);

        }

        /*
         * process failure record
         */
        private void processFailure(Record a_failureRecord, String a_errMessageKey, Object[] a_args) {
            String errMsg = null;
            Debug.print("Processing failure.... ");
            errMsg = formatMessage(a_errMessageKey, a_args);
            owner.setWriterFailed(true);
            MassLoaderEventHandler.notifyListners(new ErrorEvent(this, a_failureRecord, a_errMessageKey, errMsg));

            // Rollback happens only once the director's error count reaches the configured
            // maximum. It discards every record since the last commit. A failed rollback is logged
            // and not rethrown.
            if (owner.getDirector().getErrorCount() >= theErrorCount) {
                try {
                    theConnection.getConnection().rollback();
                }
                catch (SQLException e) {
                    Debug.print("SQLException: rollback");

                    new ErrorMessage(this.getClass(), "event", "SQLException", thePropertyFileName, new Object[] { e.getMessage(), new Integer(e.getErrorCode()), e.getSQLState(), a_failureRecord.getName(), getRecordValuesString(a_failureRecord) });
                }
                catch (Exception e) {
                    Debug.print("Exception: rollback, no other trace data is provided.");

                }
            }
        } // end of processFailure

        /*
         * get formatted error message from message bundle
         */
        private String formatMessage(String a_msgKey, Object[] a_args) {
            // The bundle is loaded on first use and kept for later messages.
            if (theMessageBundle == null)
                theMessageBundle = ResourceBundle.getBundle(thePropertyFileName);
            MessageFormat myFormat = new MessageFormat(theMessageBundle.getString(a_msgKey));
            return myFormat.format(a_args);

        } // end of formatMessage

        /*
         * logging a record
         */
        private void logRecord(Record a_record, int a_operationType) {
            if (theJDBCWriter.getDirector().isPASyncEnabled()) {
                new RecordMessage(a_record, a_operationType);
            }

        } // end of logRecord

        /*
         * When switching between 390 batches (lets say for different tables),
         * closes the cached prepared statements and resets the map.
         */
        private void setups390prepare(JDBCFormattedRecordEvent theFormattedRecordEvent, String thisName, String refName) {
            Enumeration myElements;

            try {
                // refName starts as the literal "$null", so the identity check recognises the
                // first record. After that, refName holds a record name and only the equals test
                // applies. Returning keeps the cached statements while the table name stays the
                // same.
                if (refName.equals(thisName) || refName == "$null") {
                    // The same ref table doing the statements again,
                    // or the first record.
                    return;
                }

                // Otherwise close the statements and reset the hashmap.
                HashMap tmpMap = theInsertMap;
                myElements = tmpMap.elements();
                while (myElements.hasMoreElements()) {
                    PreparedStatement myPrep = (PreparedStatement) myElements.nextElement();
                    if (myPrep != null) {
                        // If a close throws, the remaining statements stay open and the map is not
                        // cleared; the exception is only printed.
                        myPrep.close();
                    }
                }
                tmpMap.clear();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Switch auto commit on when no commit count is given, off otherwise.
        private void setAutoCommit() {
            try {
                // Copy the original setting.
                theSaveCommitFlag = theConnection.getConnection().getAutoCommit();
            }
            catch (Exception e) {
            }
            try {
                // A commit count of 0 or less turns auto-commit on, so each statement commits by
                // itself. A positive count turns it off, and run commits in batches. If the driver
                // rejects either call, the count is set to 0.
                if (getCommitCount() <= 0) {
                    theCommitCount = 0;
                    theConnection.getConnection().setAutoCommit(true);
                } else {
                    theConnection.getConnection().setAutoCommit(false);
                }
            }
            catch (Exception e) {
                theCommitCount = 0;
            }
        }

        private int getCommitCount() {
            return theCommitCount;
        }

        private void clearMap(HashMap myMap) {
            String sig;
            HashMapIterator aElem = null;
            HashMapIterator aEnd = null;

            aElem = myMap.begin();
            aEnd = myMap.end();
            while (true) {
                // Walks the map with a JGL iterator until it equals end(). Entries with a null key
                // are not closed, and a close failure is printed without stopping the walk. The
                // map is emptied afterwards.
                if (aElem.equals(aEnd))

                    break;
                sig = (String) aElem.key();
                if (sig != null) {
                    PreparedStatement myStatement = (PreparedStatement) aElem.value();
                    try {
                        myStatement.close();
                        myStatement = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                aElem.advance();
            }
            myMap.clear();

        }

        private PreparedStatement getInsertStatement(JDBCFormattedRecordEvent theFormattedRecordEvent) {
            return getPreparedStatement(theInsertMap, theFormattedRecordEvent.getInsertString());
        }

        private PreparedStatement getUpdateStatement(JDBCFormattedRecordEvent theFormattedRecordEvent) {
            String tempString = theFormattedRecordEvent.getUpdateString();
            new TraceMessage(this.getClass(), "getUpdateStatement", "LoadCommandInfo", thePropertyFileName, new Object[] { "useSig: " + tempString });
            // Update, insert and delete statements all go into theInsertMap, keyed by their SQL
            // text. One map therefore holds every statement the worker has prepared, and
            // setups390prepare and clearMap close them all.
            return getPreparedStatement(theInsertMap, tempString);
        }

        private PreparedStatement getDeleteStatement(JDBCFormattedRecordEvent theFormattedRecordEvent) {
            return getPreparedStatement(theInsertMap, theFormattedRecordEvent.getDeleteString());
        }

        private PreparedStatement getPreparedStatement(HashMap myHashMap, String aSig) {
            PreparedStatement thePrepStmt = null;

            // On Oracle a cached statement is closed and prepared anew
            thePrepStmt = (PreparedStatement) myHashMap.get(aSig);
            if (theConnection.getDbVendorName().equals("Oracle")) {
                try {
                    if (thePrepStmt != null) {
                        thePrepStmt.close();
                    }
                    thePrepStmt = null;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // insert Prepared statement into hashmap
            if (thePrepStmt == null) {
                try {
                    new TraceMessage(this.getClass(), "event", "NewPrepStatement", thePropertyFileName, new Object[] { aSig });
                    thePrepStmt = theConnection.getConnection().prepareStatement(aSig);
                    // On Oracle, this entry replaces the statement closed above.
                    myHashMap.put(aSig, thePrepStmt);
                }
                catch (Exception e) {
                    new ErrorMessage(this.getClass(), "event", "Exception", thePropertyFileName, new Object[] { e.getMessage(), aSig });
                    // On a prepare failure, the error is logged and null is returned instead of a
                    // statement.
                    return thePrepStmt = null;
                }
            } else {
                new TraceMessage(this.getClass(), "event", "ExistingPrepStatement", thePropertyFileName, new Object[] { aSig });
            }
            return thePrepStmt;
        }

        /**
         * Description: 1) Run the select or update statement 2) If it found
         * or changed no row, run the INSERT statement
         */
        private boolean executeInsertUpdateStatement(JDBCFormattedRecordEvent theFormattedRecordEvent, PreparedStatement thePrepStmt) throws SQLException, Exception {
            boolean results = false;

            // if the table descriptor asks for it, run the statement as a select
            MassLoadDirector myDirector = owner.getDirector();

            boolean performSelect = false;

            Record aRecord = (Record) theFormattedRecordEvent.getRecords().at(0);

            // The table descriptor is looked up by the record name upper-cased with the English
            // locale, so the lookup key does not depend on the default locale.
            performSelect = myDirector.getTableDescriptor(aRecord.getName().toUpperCase(Locale.ENGLISH)).doSelect(aRecord);
            if (performSelect) {
                // In select mode, the statement built from getUpdateString is run as a query. A
                // found row means nothing is written and the operation type stays 0. No row leads
                // to the insert below.
                results = executeQuery(thePrepStmt, aRecord);
            } else {
                // Execute the update.
                results = executeUpdate(thePrepStmt, aRecord);

                // get operation type for logging.
                // if a record update is executed, then loggin as UPDATE
                // otherwise loggin as NOP
                if (results)

                    theCurrentRecordOperationType = 2;
            }

            // try Insert if no row was found or updated
            if (!results) {
                new TraceMessage(this.getClass(), "executeInsertUpdateStatement", "InfoTryingInsert", thePropertyFileName, new Object[] { aRecord.getName() });
                PreparedStatement myPrepStmt = getInsertStatement(theFormattedRecordEvent);
                // The insert takes its parameters from the first record, whereas run bound the
                // select or update statement to the select record.
                setObjectsInStatement(myPrepStmt, aRecord);

                results = executeUpdate(myPrepStmt, aRecord);

                // get operation type for logging
                // if a record insert is executed, then loggin as INSERT
                // otherwise loggin as NOP
                if (results)

                    theCurrentRecordOperationType = 1;
            }

            return results;

        }

        /**
         * Description: Runs the delete statement and reports whether it
         * removed a row.
         */
        private boolean executeDeleteStatement(JDBCFormattedRecordEvent theFormattedRecordEvent, PreparedStatement thePrepStmt) throws SQLException, Exception {
            boolean results = false;

            Record aRecord = (Record) theFormattedRecordEvent.getRecords().at(0);

            // Execute the Delete.
            new TraceMessage(this.getClass(), "executeDeleteStatement", "ExecutingDelete", thePropertyFileName);
            results = executeUpdate(thePrepStmt, aRecord);

            if (results)

                theCurrentRecordOperationType = 3;

            return results;

        }

        /**
         * Description: Runs the select prepared statement and reports whether
         * it returned a row.
         */
        private boolean executeQuery(PreparedStatement thePrepStmt, Record aRecord) throws SQLException {
            boolean results = false;
            String methodName = "executeQuery";

            // Get the result set.
            ResultSet aRS = null;

            try {

                aRS = thePrepStmt.executeQuery();

                // Move the forward-only cursor
                if (aRS.next())
                    results = true;

                // Close the cursor as soon as possible.
                aRS.close();
                aRS = null;

                // On Oracle the statement is closed right after use. getPreparedStatement prepares
                // a new one for Oracle on the next call, so the closed statement left in the map
                // is not executed again.
                if (theConnection.getDbVendorName().equals("Oracle")) {
                    thePrepStmt.close();
                    thePrepStmt = null;
                }

            }
            catch (SQLException e) {
                new ErrorMessage(this.getClass(), methodName, "SQLException", thePropertyFileName, new Object[] { e.getMessage(), new Integer(e.getErrorCode()), e.getSQLState(), aRecord.getName(), getRecordValuesString(aRecord) });
                e.printStackTrace();
                throw e;
            }
            catch (Exception e) {
                // Non-SQL exceptions are only printed, so the current results, normally false, are
                // returned and the caller tries an insert.
                e.printStackTrace();
            }
            finally {
                try {
                    if (aRS != null) {
                        aRS.close();
                        aRS = null;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return results;

        } // end of executeQuery

        private boolean executeUpdate(PreparedStatement thePrepStmt, Record aRecord) throws SQLException, Exception {
            // PRE: clearParameters() has been called, all parameters are set.
            boolean results = false;
            // executeUpdate returns the affected row count. A count of 0 means no row matched. -1
            // is logged as NoUpdates and also counts as no change. Any positive count is success.
            // A false result from an update leads to the insert path.
            int myUpdateCount = thePrepStmt.executeUpdate();
            if (myUpdateCount != 0) {
                if (myUpdateCount == -1)

                    new ErrorMessage(this.getClass(), "executeUpdate", "NoUpdates", thePropertyFileName);
                else
                    results = true;
            }

            return results;

        } // end of execute update

        /**
         * Returns the values of a record as a printable string.
         * 
         * @param aRecord com.ibm.wca.MassLoader.Events.Record
         * @return java.lang.String
         */
        private String getRecordValuesString(Record aRecord) {
            // Builds "[name=value]" pairs, for example "[ID=7][NAME=abc]" for two attributes. An
            // empty record gives an empty string. Names and values are paired by index.
            String myStringValue = "";

            RecordAttributes myAttributes = aRecord.getAttributes();

            Array myDataObjects = myAttributes.getValues();
            Array myAttributeNames = myAttributes.getNames();

            int i = 0;
            int myArraySize = myDataObjects.size();
            for (i = 0; i < myArraySize; i++) {
                myStringValue = myStringValue + "[";
                myStringValue = myStringValue + myAttributeNames.at(i);
                myStringValue = myStringValue + "=";
                myStringValue = myStringValue + myDataObjects.at(i);
                myStringValue = myStringValue + "]";

            } // end for

            return myStringValue;

        } // end of getRecordValuesString

        /**
         * Sets the DataObjects of a record as the parameters of the
         * statement.
         * 
         * @param aStatement
         * @param aRecord
         */
        private void setObjectsInStatement(PreparedStatement aStatement, Record aRecord) throws Exception {

            RecordAttributes myAttributes = aRecord.getAttributes();

            String tableName = aRecord.getName();

            Array myDataObjects = myAttributes.getValues();
            Array myAttributeNames = myAttributes.getNames();
            int myArraySize = myDataObjects.size();
            String recordValues = "";

            boolean oracletoFix = false;
            if (theConnection.getDbVendorName().equalsIgnoreCase("Oracle")) {
                oracletoFix = true;
            }

            try {
                // Clears values left from the previous record, since the same cached statement is
                // reused.
                aStatement.clearParameters();

                // Update the values
                for (int i = 0; i < myArraySize; i++) {
                    // JDBC parameter indexes are 1-based, so attribute i binds to parameter i + 1.
                    // The attribute order must match the placeholders in the SQL text.
                    WCMDataObject myDO = ((WCMDataObject) myDataObjects.at(i));
                    Object myObject = myDO.getObject();

                    // recordValues only feeds the FailedOnRecord and trace messages. On failure it
                    // lists the attributes up to and including the one that failed.
                    recordValues = recordValues + "[";
                    recordValues = recordValues + myAttributeNames.at(i);
                    recordValues = recordValues + "=";
                    recordValues = recordValues + myDataObjects.at(i);
                    recordValues = recordValues + "]";

                    // myObject can be null even if the fld is required
                    int sT = myDO.getSQLType();
                    if (myObject != null) {

                        // A declared type of Types.NULL means no SQL type is known, so the value
                        // is bound untyped.
                        if (sT != Types.NULL) {
                            // On Oracle, pass CLOB and OTHER values as CLOBs
                            if (oracletoFix && (myDO.getSQLType() == Types.CLOB || myDO.getSQLType() == Types.OTHER)) {
                                String strVal = myObject.toString();
                                aStatement.setObject(i + 1, theConnection.getCLOB(strVal, theConnection));
                            } else {
                                aStatement.setObject(i + 1, myObject, myDO.getSQLType());
                            }
                        }

                        else {
                            // Now set the Object in the appropriate position
                            // of the repeatedly used statement.
                            aStatement.setObject(i + 1, myObject);
                        }

                    } // end if myO != null
                    else {
                        // A null value is bound with setNull and the declared SQL type, even for
                        // required fields. A null object is never passed to setObject.
                        aStatement.setNull(i + 1, myDO.getSQLType());
                    }
                } // end for i

            } catch (SQLException e) {
                new ErrorMessage(this.getClass(), "setObjectsInStatement", "FailedOnRecord", thePropertyFileName, new Object[] { tableName, recordValues });
                throw e;
            }

            new TraceMessage(this.getClass(), "setObjectsInStatement", "LoadCommandInfo", thePropertyFileName, new Object[] { "recordValues: " + recordValues });

        }
        static Class classForName(String className) {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

    } // end class of internal JDBCWriter.WriteWorker

} // end class JDBCWriter
