/*
 * Deletes database rows by oid in response to loader events. Formatted-record events carry delete
 * SQL, which is prepared once and cached in a map keyed by the SQL text. Oid events are queued and
 * consumed by a background worker thread that is started on end-of-format. For each oid the worker
 * tries the cached statements in turn until one reports a deleted row. End-of-parse waits for the
 * queue to drain, sends an end marker and joins the worker before announcing end of write;
 * terminate sends the marker and waits at most thirty seconds.
 */
package com.ibm.wca.MassLoader.Writer;

import COM.objectspace.jgl.HashMap;

import com.ibm.wca.MassLoader.DbConnection;
import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.MassLoader.Events.DeleteFormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.EndParseEvent;
import com.ibm.wca.MassLoader.Events.EndWriteEvent;
import com.ibm.wca.MassLoader.Events.MassLoadEventQueue;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.OidRecordEvent;
import com.ibm.wca.MassLoader.Events.QueueElement;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.TerminateEvent;
import com.ibm.wca.MassLoader.Events.WriterFailEvent;
import com.ibm.wca.MassLoader.Logging.ErrorMessage;
import com.ibm.wca.MassLoader.Logging.TraceMessage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The DeleteWriter reads data from the records and
 * deletes the records from the database that match the
 * oid of each Record.
 */

public class DeleteWriter extends Writer {

    /**
     * Shared with the worker: oid events are put here, and an element wrapping null is sent as the
     * end marker.
     */
    private MassLoadEventQueue theQueue = null;
    private WriteWorker theWorker = null;
    /**
     * Set by TerminateEvent; once true, event ignores every later event.
     */
    private boolean theTerminate = false;
    private DbConnection theConnection = null;
    /**
     * Maps each delete SQL string to its PreparedStatement; the same map object is handed to the
     * worker, which executes the statements and closes them at the end.
     */
    private HashMap theSqlMap = null;
    private static String thePropertyFileName = "com.ibm.wca.MassLoader.Writer.WriterProperty";

    public DeleteWriter() {
        super();
        
        // Registers the emitted and received event types through the cached Class lookups below.
        addGeneratedEvents();
        addInterestedEvents();

        theQueue = new MassLoadEventQueue();
        theSqlMap = new HashMap();
    }
    /**
     * Takes the database connection from the director's environment
     * and creates the WriteWorker.
     */
    public void setDirector(MassLoadDirector aDirector) {
        super.setDirector(aDirector);
        
        // setDirector must run before event, because both the connection and the worker used there
        // are created here.
        theConnection = getDirector().getEnvironment().getConnection();
        // The worker is only constructed here; it is started when EndFormatEvent arrives.
        theWorker = new WriteWorker(this, theQueue, theConnection, theSqlMap);
    }
    /**
     * Handles the incoming MassLoaderEvents. DeleteFormattedRecordEvents prepare
     * delete statements, OidRecordEvents are queued for the WriteWorker.
     * EndParseEvent causes the WriteWorker to end and waits for it to join.
     * TerminateEvent stops processing.
     */
    public void event(MassLoaderEvent theEvent) {

        if (theTerminate) {
            return;
        }
        if (theEvent instanceof DeleteFormattedRecordEvent) {
            String sql = ((DeleteFormattedRecordEvent) theEvent).getDeleteString();
            // The lookup uses the exact SQL text, so identical delete strings share one statement:
            // a second event with the same string prepares nothing and only traces
            // ExistingPrepStatement.
            Object ps = theSqlMap.get(sql);
            WriterFailEvent failEvent = null;
            if (ps == null) {
                try {    
	                    new TraceMessage(this.getClass(), "event()_DeleteWriter", "NewDeletePrepareStatement", thePropertyFileName,
					new Object[] {sql} );
                            PreparedStatement prepStmt = theConnection.getConnection().prepareStatement(sql);
                            theSqlMap.put(sql, prepStmt);
                } catch (Exception e) {
                     	new ErrorMessage(this.getClass(), "event()_DeleteWriter", "Exception", thePropertyFileName,
					new Object[] {e.getMessage()} );
                     	e.printStackTrace();
                     // A failed prepare is reported to listeners, but the SQL is not put in the
                     // map, so a later event with the same string tries to prepare it again.
                     failEvent = new WriterFailEvent(this);
                     MassLoaderEventHandler.notifyListners(failEvent);
                }
            } else {
            	   	new TraceMessage(this.getClass(), "event()_DeleteWriter", "ExistingPrepStatement", thePropertyFileName);
            }
        } else if (theEvent instanceof OidRecordEvent) {
            // The whole event is queued; the worker extracts the oid itself.
            QueueElement qe = new QueueElement(theEvent);
            theQueue.put(qe);
        } else if (theEvent instanceof EndFormatEvent) {
            theWorker.start();
        } else if (theEvent instanceof EndParseEvent) {
            QueueElement qe = new QueueElement(null);
            // wait until the worker has emptied the queue
            while (theQueue.getQueueLength() != 0) {
                try {
                    Thread.sleep(2);
                } catch (Exception e) {}
            }
            // The marker goes in only after the drain, so the worker handles every queued oid
            // before it closes the statements and exits.
            theQueue.put(qe);
            try {
                theWorker.join();
            } catch (Exception e) {}

            // Skips the notification if terminate was set meanwhile, because the terminate path
            // sends its own EndWriteEvent.
            if (!theTerminate) {
		EndWriteEvent endWriteEvent = new EndWriteEvent(this);
		MassLoaderEventHandler.notifyListners(endWriteEvent);
            }
        } else if (theEvent instanceof TerminateEvent) {
            theTerminate = true;

            QueueElement qe = new QueueElement(null);
            theQueue.put(qe);

            try {
                // Waits at most 30000 ms, then continues even if the worker is still running.
                theWorker.join(30000);
            } catch (Exception e) {}
            // Unlike the end-of-parse path, this EndWriteEvent is passed straight to the director
            // rather than through the listeners.
            getDirector().event(new EndWriteEvent(this));
        }
    }
    /**
     * Builds the list of interested events.
     */
    static Class cachedDeleteFormattedRecordEvent;
    static Class cachedOidRecordEvent;
    static Class cachedEndFormatEvent;
    static Class cachedEndParseEvent;
    static Class cachedTerminateEvent;
    /**
     * Each Class is looked up with Class.forName only while its static field is null and is stored
     * there, so later instances reuse it.
     */
    protected void addInterestedEvents() {
	    addInterestedEvent(cachedDeleteFormattedRecordEvent == null
				       ? cachedDeleteFormattedRecordEvent = classForName("com.ibm.wca.MassLoader.Events.DeleteFormattedRecordEvent")
				       : cachedDeleteFormattedRecordEvent);
        addInterestedEvent(cachedOidRecordEvent == null
				       ? cachedOidRecordEvent = classForName("com.ibm.wca.MassLoader.Events.OidRecordEvent")
				       : cachedOidRecordEvent);

        addInterestedEvent(cachedEndFormatEvent == null
				       ? cachedEndFormatEvent = classForName("com.ibm.wca.MassLoader.Events.EndFormatEvent")
				       : cachedEndFormatEvent);
        addInterestedEvent(cachedEndParseEvent == null
				       ? cachedEndParseEvent = classForName("com.ibm.wca.MassLoader.Events.EndParseEvent")
				       : cachedEndParseEvent);
        addInterestedEvent(cachedTerminateEvent == null
				       ? cachedTerminateEvent = classForName("com.ibm.wca.MassLoader.Events.TerminateEvent")
				       : cachedTerminateEvent);
    }

    static Class cachedEndWriteEvent;
    static Class cachedWriterFailEvent;
    protected void addGeneratedEvents() {
        addGeneratedEvent(cachedEndWriteEvent == null
				       ? cachedEndWriteEvent = classForName("com.ibm.wca.MassLoader.Events.EndWriteEvent")
				       : cachedEndWriteEvent);
        addGeneratedEvent(cachedWriterFailEvent == null
				       ? cachedWriterFailEvent = classForName("com.ibm.wca.MassLoader.Events.WriterFailEvent")
				       : cachedWriterFailEvent);
    }


    /**
     * Turns the checked ClassNotFoundException into an Error, so a bad name fails during
     * construction.
     */
    static Class classForName(String className) {
        try {
	            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
	            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }


    /**
     * Consumer thread that runs the cached delete statements for each queued oid and closes them
     * all when it reaches the end marker.
     */
    private static class WriteWorker extends Thread
    {
        private DbConnection theConnection = null;
        private MassLoadEventQueue theQueue = null;
        private final DeleteWriter deleteWriter;
        private HashMap theDeleteMap = null;

        public WriteWorker(DeleteWriter aDeleteWriter, MassLoadEventQueue aQueue, DbConnection aConnection, HashMap aDeleteMap) {
            super();

            deleteWriter = aDeleteWriter;
            theQueue = aQueue;
            theConnection = aConnection;
            theDeleteMap = aDeleteMap;
            // With autocommit on, each executeUpdate commits by itself; if enabling it fails, the
            // trace is only printed and construction goes on.
            setAutoCommit();
        }
        public void run() {
            QueueElement qe = null;
            OidRecordEvent recEvent = null;

            for (;;) {
                qe = theQueue.get();
                if (qe.isEndQueue()) {
                    // the statements serve every oid: close them once, at the end
                    Enumeration statements = theDeleteMap.elements();
                    while (statements.hasMoreElements()) {
								try { 
                            			((PreparedStatement) statements.nextElement()).close();
                            	} catch (Exception e) {
		                    		new ErrorMessage(this.getClass(), "run()_WriteWorker_DeleteWriter", "Exception", thePropertyFileName, 
		    				       				                            		new Object[] { e.getMessage() });
                            	}
                    }
                    return;
                }

                // it must be an OidRecordEvent.
                recEvent = (OidRecordEvent) qe.getValue();

                PreparedStatement prepStmt = null;
                // The oid is the first attribute value of the first record in the event; any other
                // records are not used.
                String oid = ((Record) recEvent.getRecords().at(0)).getAttributes().getValue(0);
                WriterFailEvent failEvent = null;
                boolean success = false;
                // Keys and statements are enumerated side by side, relying on both visiting
                // entries in the same order so that sql names the statement just run.
                Enumeration iter = theDeleteMap.elements();
                Enumeration key_iter = theDeleteMap.keys();
                String sql = null;
                // try each prepared delete statement until one deletes the oid
                while (iter.hasMoreElements() && !success) {
                            prepStmt = (PreparedStatement) iter.nextElement();
                            sql = (String) key_iter.nextElement();
                            try {
                            	prepStmt.setObject(1, oid);
                            	int updateCount = prepStmt.executeUpdate( );
                            	// Zero rows means the next statement is tried; caDeleteFailed is
                            	// logged only when the last statement also deletes nothing.
                            	if (updateCount == 0) {
                            		if (!iter.hasMoreElements()) {
                            			new ErrorMessage(this.getClass(), "run()_WriteWorker_DeleteWriter", "caDeleteFailed", thePropertyFileName, new Object[] { oid });
                            		}
                            	} else {
                            		success = true;
                            		new TraceMessage(this.getClass(), "run()_WriteWorker_DeleteWriter", "caDeleteSuccess", thePropertyFileName, new Object[] { oid, sql });
                            	}
                            } catch (SQLException e) {
				            	Integer errCode = new Integer(e.getErrorCode());
		                        new ErrorMessage(this.getClass(), "run()_WriteWorker_DeleteWriter", "SQLException", thePropertyFileName, 
	       		                            		new Object[] { e.getMessage(), errCode, e.getSQLState() });
                                failEvent = new WriterFailEvent(this);
                                MassLoaderEventHandler.notifyListners(failEvent);
                                // The break ends only this oid's attempts; the outer loop goes on
                                // with the next queue element.
                                break;
                            } catch (Exception e) {
                                new ErrorMessage(this.getClass(), "run()_WriteWorker_DeleteWriter", "Exception", thePropertyFileName, 
				       				                            		new Object[] { e.getMessage() } );
                                e.printStackTrace();
                                failEvent = new WriterFailEvent(this);
                                MassLoaderEventHandler.notifyListners(failEvent);
                                break;
                            }
                    }
            }
        }
        /**
         * Applied to the shared connection that the writer also uses to prepare statements.
         */
        private void setAutoCommit() {
            try {
                theConnection.getConnection().setAutoCommit(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
