/*
 * Checks that written records are logged into PASYNCENTITY when the customizer sets PASyncEnabled.
 * The table is created from the Logging/PASyncEntity.sql resource alongside a seeded order 1. Each
 * logged row holds the table name, a number and the bracketed column values. The inserts of orders
 * 2 and 3 log 1 and the update of order 1 logs 2. A second run with logging disabled adds no rows.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;

/**
 * The logging of written records for the Product Advisor synchronisation, through MassLoad.
 */
public class PASyncTest extends MassLoadTestSupport {

	@Test(timeout = 60000)
	public void logsEachWrittenRecordWhenEnabled() throws Exception {
		String theDDL;
		try (InputStream theStream = getClass().getResourceAsStream("Logging/PASyncEntity.sql")) {
			// Strips "--" comments up to their line end and all semicolons so the text can be run
			// as one JDBC statement.
			theDDL = new String(theStream.readAllBytes(), "UTF-8").replaceAll("--.*\n", "").replace(";", "").trim();
		}
		createDatabase("INSERT INTO ORDERS (ORDERS_ID, CUSTOMER) VALUES (1, 'A')", theDDL);
		String theFile = document("pa.xml", "<orders orders_id=\"2\" customer=\"B\"/>\n<orders orders_id=\"3\" customer=\"C\"/>\n<orders orders_id=\"1\" customer=\"D\"/>\n");
		String theCustomizer = write("pa.properties", "PASyncEnabled=true\n");
		// This -customizer follows the one connect supplies. -commitcount 2 puts the three records
		// in more than one commit.
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "sqlimport", "-customizer", theCustomizer, "-commitcount", "2")));
		assertEquals(List.of("ORDERS|1|[ORDERS_ID=2][CUSTOMER=B]", "ORDERS|1|[ORDERS_ID=3][CUSTOMER=C]", "ORDERS|2|[ORDERS_ID=1][CUSTOMER=D]"),
			query("SELECT * FROM PASYNCENTITY"));

		write("pa.properties", "PASyncEnabled=false\n");
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "sqlimport", "-customizer", theCustomizer, "-commitcount", "2")));
		// All three records now update existing orders, and the log must still hold only the first
		// run's three rows.
		assertEquals(3, query("SELECT * FROM PASYNCENTITY").size());
	}
}
