package com.ibm.wca.MassLoader;

import java.sql.Connection;

/**
 * DbConnection is the loader's connection to its database, with the
 * conversions of values that depend on the database.
 * MassLoad creates the implementation <code>com.ibm.wca.dbconnect.DbConnectionImpl</code> by name.
 */
public interface DbConnection {

	/**
	 * @param aFileName the customizer properties file of the run, or null
	 */
	public void setCustomizerResource(String aFileName);

	/**
	 * Connects to a database: a name beginning with <code>jdbc:</code> is the
	 * JDBC URL, a bare name is a Derby database.
	 */
	public void connect(String aName, String aUser, String aPassword) throws Exception;

	/**
	 * @return a DbConnection over a given connection
	 */
	public DbConnection create(Connection aConnection, String aUser, String aPassword) throws Exception;

	/**
	 * @param aMode the operation method of the run
	 */
	public void setOperationMode(String aMode);

	/**
	 * Rolls back what is not committed and closes a connection.
	 */
	public void destroy(DbConnection aConnection) throws Exception;

	/**
	 * @return the JDBC connection
	 */
	public Connection getConnection();

	/**
	 * @return another connection to the same database, or with no name the one this holds
	 */
	public Connection getNewConnection(String aName, String aUser, String aPassword) throws Exception;

	/**
	 * @return the database product name
	 */
	public String getDbVendorName();

	/**
	 * @return a CLOB of the connection holding a value
	 */
	public Object getCLOB(String aValue, DbConnection aConnection) throws Exception;

	/**
	 * @return a date value in the form yyyy-mm-dd
	 */
	public String formatDate(String aValue);

	/**
	 * @return a timestamp value in the JDBC form, or null for the current-timestamp string
	 */
	public String formatTimeStamp(String aValue);

	/**
	 * @return true when a value names the current timestamp
	 */
	public boolean isCurrentTimestampString(String aValue);

	/**
	 * @return the current-timestamp string in its standard form
	 */
	public String formatCurrentTimestampString(String aValue);
}
