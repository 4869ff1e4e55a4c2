/*
 * Stand-in for com.ibm.commerce.base.helpers.BaseJDBCHelper of IBM WebSphere Commerce, the
 * server that normally hosts the loader and hands it its data source. Here the data source
 * is Derby's own, for the database that the system property
 * com.ibm.commerce.base.helpers.BaseJDBCHelper.databaseName names.
 */
package com.ibm.commerce.base.helpers;

import javax.sql.DataSource;

import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * Hands out the commerce server's data source.
 */
public class BaseJDBCHelper {

	/**
	 * Returns the data source of the database named by the system property
	 * com.ibm.commerce.base.helpers.BaseJDBCHelper.databaseName.
	 *
	 * @return the data source
	 */
	public static DataSource getDataSource() {
		EmbeddedDataSource theDataSource = new EmbeddedDataSource();
		theDataSource.setDatabaseName(System.getProperty(BaseJDBCHelper.class.getName() + ".databaseName"));
		return theDataSource;
	}
}
