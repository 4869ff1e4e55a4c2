package com.ibm.wca.MassLoader.Logging;

import com.ibm.wca.MassLoader.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Handles the <code>RecordMessage</code>s for the Product Advisor
 * synchronisation: inserts a row of table name, operation and record values
 * into the table PASYNCENTITY for each written record, and commits on the
 * message that ends the run.
 */
public class PASyncEntityLogger implements LogHandler {
	private DbConnection theConnection;
	private PreparedStatement theStatement = null;
	private volatile boolean theDoneFlag = false;
	private static String thePropertyFileName = "com.ibm.wca.MassLoader.MassLoaderProperty";

	/**
	 * @param aConnection the connection of the run
	 */
	public PASyncEntityLogger(DbConnection aConnection) {
		theConnection = aConnection;
	}

	/**
	 * Logs the record of a <code>RecordMessage</code>, or commits at the end of the run.
	 *
	 * @param aMessage the RecordMessage
	 */
	public void handle(LogMessage aMessage) {
		RecordMessage theMessage = (RecordMessage) aMessage;
		try {
			Connection theJDBCConnection = theConnection.getConnection();
			if (theMessage.getRecord() == null) {
				if (theStatement != null) {
					theStatement.close();
				}
				if (!theJDBCConnection.getAutoCommit()) {
					theJDBCConnection.commit();
				}
			} else {
				if (theStatement == null) {
					theStatement = theJDBCConnection.prepareStatement("INSERT INTO PASYNCENTITY (TABLENAME, OPERATION, RECORDVALUES) VALUES (?, ?, ?)");
				}
				theStatement.setString(1, theMessage.getRecord().getName().toUpperCase());
				theStatement.setInt(2, theMessage.getOperation());
				theStatement.setString(3, theMessage.getRecord().getAttributes().toString());
				theStatement.executeUpdate();
			}
		} catch (Exception e) {
			new ErrorMessage(getClass(), "handle", "PASyncFailed", thePropertyFileName, new Object[] { e.getMessage() });
		}
		if (theMessage.getRecord() == null) {
			theDoneFlag = true;
		}
	}

	/**
	 * @return true once the message that ends the run is handled
	 */
	public boolean isDone() {
		return theDoneFlag;
	}
}
