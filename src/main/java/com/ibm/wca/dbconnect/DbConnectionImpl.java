/*
 * Holds one JDBC connection and records its database product name whenever a connection is set,
 * and turns date and timestamp text into forms a JDBC driver accepts. A connection is set through
 * connect or create; getNewConnection returns the held connection when no name is given, and
 * otherwise prefixes a name lacking "jdbc:" with the Derby scheme.
 */
package com.ibm.wca.dbconnect;

import com.ibm.wca.MassLoader.DbConnection;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The JDBC implementation of <code>DbConnection</code>.
 */
public class DbConnectionImpl implements DbConnection {
	private Connection theConnection = null;
	private String theDbVendorName = null;
	private String theCustomizerResource = null;
	private String theOperationMode = null;

	public void setCustomizerResource(String aFileName) {
		theCustomizerResource = aFileName;
	}

	public void setOperationMode(String aMode) {
		theOperationMode = aMode;
	}

	public void connect(String aName, String aUser, String aPassword) throws SQLException {
		setConnection(getNewConnection(aName, aUser, aPassword));
	}

	/**
	 * Ignores the user and password and leaves this instance unchanged; the new instance wraps the
	 * given connection.
	 */
	public DbConnection create(Connection aConnection, String aUser, String aPassword) throws SQLException {
		DbConnectionImpl theDbConnection = new DbConnectionImpl();
		theDbConnection.setConnection(aConnection);
		return theDbConnection;
	}

	/**
	 * Metadata is read at once, so a connection that cannot report it fails here with
	 * SQLException.
	 */
	private void setConnection(Connection aConnection) throws SQLException {
		theConnection = aConnection;
		theDbVendorName = aConnection.getMetaData().getDatabaseProductName();
	}

	/**
	 * Acts on the passed connection, not this one; uncommitted work is rolled back before closing
	 * only when autocommit is off.
	 */
	public void destroy(DbConnection aConnection) throws SQLException {
		Connection theJDBCConnection = aConnection.getConnection();
		if (!theJDBCConnection.getAutoCommit()) {
			theJDBCConnection.rollback();
		}
		theJDBCConnection.close();
	}

	public Connection getConnection() {
		return theConnection;
	}

	public Connection getNewConnection(String aName, String aUser, String aPassword) throws SQLException {
		if (aName == null) {
			// Before connect or create this is still null.
			return theConnection;
		}
		return DriverManager.getConnection(aName.startsWith("jdbc:") ? aName : "jdbc:derby:" + aName, aUser, aPassword);
	}

	public String getDbVendorName() {
		return theDbVendorName;
	}

	public Object getCLOB(String aValue, DbConnection aConnection) throws SQLException {
		Clob theClob = aConnection.getConnection().createClob();
		theClob.setString(1, aValue);
		return theClob;
	}

	public String formatDate(String aValue) {
		String theValue = aValue.trim();
		// For example, "2001-02-03 10:00" becomes "2001-02-03".
		return theValue.length() > 10 ? theValue.substring(0, 10) : theValue;
	}

	public String formatTimeStamp(String aValue) {
		if (isCurrentTimestampString(aValue)) {
			// A current-timestamp string gives no literal value.
			return null;
		}
		String theValue = aValue.trim();
		// DB2 form yyyy-mm-dd-hh.mm.ss.ffffff
		if (theValue.length() >= 19 && theValue.charAt(10) == '-') {
			// For example, "2001-02-03-04.05.06.000007" becomes "2001-02-03 04:05:06.000007".
			theValue = theValue.substring(0, 10) + " " + theValue.substring(11, 19).replace('.', ':') + theValue.substring(19);
		}
		return theValue;
	}

	public boolean isCurrentTimestampString(String aValue) {
		return formatCurrentTimestampString(aValue).equals("CURRENT TIMESTAMP");
	}

	public String formatCurrentTimestampString(String aValue) {
		// For example, " current_timestamp " becomes "CURRENT TIMESTAMP"; Locale.ENGLISH keeps
		// upper-casing independent of the default locale.
		return aValue.trim().toUpperCase(Locale.ENGLISH).replace('_', ' ');
	}
}
