/*
 * Checks that -usedatasource reaches the database through the data source BaseJDBCHelper hands
 * out, whose database name comes from a system property. The first run, with the property unset,
 * must fail. Once the property names the test database, the same document loads one row each into
 * ORDERS and ORDERITEMS.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * -usedatasource through MassLoad, on the data source of the commerce server's stand-in.
 */
public class DataSourceTest extends MassLoadTestSupport {

	@Test(timeout = 60000)
	public void loadsThroughTheDataSourceAndFailsWithoutIt() throws Exception {
		createDatabase();
		String theFile = document("ds.xml", "<orders orders_id=\"1\" customer=\"A\"/>\n<orderitems orderitems_id=\"10\" orders_id=\"1\" sku=\"X\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		// These arguments skip connect, so no -dbname is given and the data source is the only way
		// to the database; without the property MassLoad ends with an error.
		assertNotNull(run(theErrors, "-usedatasource", "-infile", theFile, "-method", "sqlimport"));
		assertTrue(theErrors.toString(), theErrors.indexOf("MassLoad ended with an error") >= 0);

		// Drops the "jdbc:derby:" prefix, leaving the "memory:…" name the embedded data source
		// expects. The property stays set for later tests in the same JVM.
		System.setProperty("com.ibm.commerce.base.helpers.BaseJDBCHelper.databaseName", theDatabase.substring("jdbc:derby:".length()));
		assertNull(run(theErrors, "-usedatasource", "-infile", theFile, "-method", "sqlimport"));
		assertEquals(List.of("1|A"), query("SELECT ORDERS_ID, CUSTOMER FROM ORDERS"));
		assertEquals(List.of("10|X"), query("SELECT ORDERITEMS_ID, SKU FROM ORDERITEMS"));
	}
}
