/*
 * Runs the load job through MassLoad with sqlimport, import and load against the three test
 * tables. It checks inserts and updates and the conversion of decimals, dates, timestamps and the
 * CURRENT TIMESTAMP keyword. It also checks the -noprimary choice and the customizer's schema and
 * null literal. Refused records, bad values, unknown columns and tables, invalid or missing
 * documents and the -maxerror limit must all be reported on standard error and fail the run.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The load job (-method sqlimport, import, load) through MassLoad.
 */
public class LoadJobTest extends MassLoadTestSupport {

	@Test(timeout = 60000)
	public void insertsThenUpdatesInsertsAndSelects() throws Exception {
		createDatabase();
		String theFirst = document("first.xml",
			"<orders orders_id=\"1001\" customer=\"Ann\" total=\"12.50\" placed=\"2026-01-02\" updated=\"2026-01-02-10.11.12.000001\" note=\"a, &quot;b&quot;\"/>\n"
			+ "<orders orders_id=\"1002\" customer=\"Bob\" updated=\"CURRENT TIMESTAMP\"/>\n"
			+ "<orderitems orderitems_id=\"1\" orders_id=\"1001\" sku=\"A-1\" quantity=\"2\" price=\"3.25\"/>\n"
			+ "<notes text=\"hello\" author=\"ann\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		// The dash-and-dot timestamp must be stored as 2026-01-02 10:11:12.000001, and the note
		// keeps its comma and quotes after XML unescaping.
		assertNull(run(theErrors, connect("-infile", theFirst, "-method", "sqlimport", "-maxerror", "1", "-commitcount", "1")));
		// Order 1002 took CURRENT TIMESTAMP, so its UPDATED is only checked to lie within the last
		// ten minutes; the UNION's CAST(NULL) keeps the expected string fixed.
		assertEquals(List.of("1001|Ann|12.50|2026-01-02|2026-01-02 10:11:12.000001|a, \"b\"", "1002|Bob|null|null|null|null"),
			query("SELECT ORDERS_ID, CUSTOMER, TOTAL, PLACED, UPDATED, NOTE FROM ORDERS WHERE ORDERS_ID = 1001"
				+ " UNION SELECT ORDERS_ID, CUSTOMER, TOTAL, PLACED, CAST(NULL AS TIMESTAMP), NOTE FROM ORDERS WHERE UPDATED > {fn TIMESTAMPADD(SQL_TSI_MINUTE, -10, CURRENT_TIMESTAMP)}"));

		// updates by primary key and by unique index, inserts new keys, and a
		// record of the table without a key is SELECTed and not inserted twice
		String theSecond = document("second.xml",
			"<orders orders_id=\"1001\" customer=\"Ann B\" total=\"1.5e1\"/>\n"
			+ "<orders orders_id=\"1003\" customer=\"Cid\"/>\n"
			+ "<orderitems orderitems_id=\"1\" orders_id=\"1001\" sku=\"A-2\" quantity=\"5\"/>\n"
			+ "<orderitems orderitems_id=\"2\" orders_id=\"1003\" sku=\"C-1\"/>\n"
			+ "<notes text=\"hello\" author=\"ann\"/>\n<notes text=\"bye\"/>\n");
		// Order 1001 becomes Ann B with total 1.5e1 stored as 15.00, and keeps PLACED because only
		// the given columns change. Item 1, matched by its unique index, keeps price 3.25. The
		// existing note hello|ann is found by SELECT and not inserted again.
		assertNull(run(theErrors, connect("-infile", theSecond, "-method", "sqlimport", "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("1001|Ann B|15.00|2026-01-02", "1002|Bob|null|null", "1003|Cid|null|null"),
			query("SELECT ORDERS_ID, CUSTOMER, TOTAL, PLACED FROM ORDERS ORDER BY 1"));
		assertEquals(List.of("1|1001|A-2|5|3.25", "2|1003|C-1|null|null"), query("SELECT * FROM ORDERITEMS ORDER BY 1"));
		assertEquals(List.of("bye|null", "hello|ann"), query("SELECT * FROM NOTES ORDER BY 1"));
	}

	@Test(timeout = 60000)
	public void importFollowsNoPrimaryWhereSqlimportInserts() throws Exception {
		createDatabase();
		String theFile = document("import.xml", "<orders orders_id=\"1\" customer=\"A\"/>\n<notes text=\"n\"/>\n");
		// With skip, the NOTES record is dropped while the order still loads. The second run, with
		// insert, adds it.
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "import", "-noprimary", "skip", "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("1"), query("SELECT ORDERS_ID FROM ORDERS"));
		assertEquals(List.of(), query("SELECT * FROM NOTES"));
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "import", "-noprimary", "insert", "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("n|null"), query("SELECT * FROM NOTES"));
	}

	@Test(timeout = 60000)
	public void customizerGivesSchemaAndNullLiteral() throws Exception {
		createDatabase("INSERT INTO ORDERS (ORDERS_ID, CUSTOMER, NOTE) VALUES (1, 'A', 'old')");
		// The customizer sets the schema, turns on the null check and makes *NULL* the null
		// literal. Order 1 therefore updates to customer B and its old NOTE becomes null.
		String theCustomizer = write("custom.properties", "SchemaName=LOADER\nEnableNULLCheck=true\nNULLStringLiteral=*NULL*\n");
		String theFile = document("null.xml", "<orders orders_id=\"1\" customer=\"B\" note=\"*NULL*\"/>\n");
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "load", "-customizer", theCustomizer, "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("1|B|null"), query("SELECT ORDERS_ID, CUSTOMER, NOTE FROM ORDERS"));
	}

	@Test(timeout = 60000)
	public void refusedRecordsAndBadValuesAreReportedAndFailTheRun() throws Exception {
		createDatabase();
		String theFile = document("bad.xml",
			"<orders orders_id=\"1\" customer=\"A\"/>\n"
			+ "<orderitems orderitems_id=\"1\" orders_id=\"1\" sku=\"MUCH-TOO-LONG-FOR-THE-SKU-COLUMN-OF-32\"/>\n"
			+ "<orderitems orderitems_id=\"2\" orders_id=\"1\" sku=\"B\" quantity=\"many\"/>\n"
			+ "<orders orders_id=\"2\" customer=\"B\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		// Item 1's sku has 38 characters against VARCHAR(32), and item 2's quantity is not a
		// number. Both are reported and neither is stored. Both orders load, and the two errors,
		// though below -maxerror 5, still fail the run.
		Exception theException = run(theErrors, connect("-infile", theFile, "-method", "sqlimport", "-maxerror", "5", "-commitcount", "0"));
		assertNotNull(theException);
		assertTrue(theErrors.toString(), theErrors.indexOf("orderitems [ORDERITEMS_ID=1][ORDERS_ID=1][SKU=MUCH-TOO-LONG") >= 0);
		assertTrue(theErrors.toString(), theErrors.indexOf("Table ORDERITEMS, column QUANTITY: the value many") >= 0);
		assertEquals(List.of("1", "2"), query("SELECT ORDERS_ID FROM ORDERS ORDER BY 1"));
		assertEquals(List.of(), query("SELECT * FROM ORDERITEMS"));
	}

	@Test(timeout = 60000)
	public void aTableThatDoesNotExistIsReportedWithoutASchemaName() throws Exception {
		createDatabase("DROP TABLE NOTES");
		String theFile = document("missing.xml", "<notes text=\"n\"/>\n<orders orders_id=\"1\" customer=\"A\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		assertNotNull(run(theErrors, connect("-infile", theFile, "-method", "sqlimport", "-maxerror", "5", "-commitcount", "0")));
		// The message names the table without a schema prefix.
		assertTrue(theErrors.toString(), theErrors.indexOf("The table NOTES does not exist.") >= 0);
	}

	@Test(timeout = 60000)
	public void decimalPointIsReadUnderACommaDecimalLocale() throws Exception {
		createDatabase();
		String theFile = document("price.xml", "<orderitems orderitems_id=\"1\" orders_id=\"1\" sku=\"A\" price=\"3.75\"/>\n");
		Locale theLocale = Locale.getDefault();
		// The French locale writes decimals with a comma, yet "3.75" must still be read as 3.75.
		// The finally block restores the default so later tests are unaffected.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "sqlimport", "-maxerror", "1", "-commitcount", "0")));
		} finally {
			Locale.setDefault(theLocale);
		}
		assertEquals(List.of("3.75"), query("SELECT PRICE FROM ORDERITEMS"));
	}

	@Test(timeout = 30000)
	public void maximumErrorsStopTheRunAndRollBack() throws Exception {
		createDatabase();
		StringBuilder theRecords = new StringBuilder();
		for (int i = 0; i < 2000; i++) {
			// Records 499, 999, 1499 and 1999 get an 80-character customer against VARCHAR(64).
			// The second of these, at 999, reaches -maxerror 2 and stops the run.
			theRecords.append("<orders orders_id=\"" + i + "\" customer=\"" + (i % 500 == 499 ? "x".repeat(80) : "c") + "\"/>\n");
		}
		String theFile = document("many.xml", theRecords.toString());
		StringBuilder theErrors = new StringBuilder();
		assertNotNull(run(theErrors, connect("-infile", theFile, "-method", "sqlimport", "-maxerror", "2", "-commitcount", "5000")));
		assertTrue(theErrors.toString(), theErrors.indexOf("2 errors reached the maximum") >= 0);
		// -commitcount 5000 exceeds the 2000 records, so nothing was committed before the stop,
		// and the rollback must leave ORDERS empty.
		assertEquals(List.of("0"), query("SELECT COUNT(*) FROM ORDERS"));
	}

	@Test(timeout = 30000)
	public void unknownColumnIsReportedAndTheRunEndsBelowTheMaximum() throws Exception {
		createDatabase();
		// Only the first record errs, one error against a maximum of 5. The 498 records after it
		// still run, yet the run fails.
		StringBuilder theRecords = new StringBuilder("<orders orders_id=\"1\" bogus=\"x\"/>\n");
		for (int i = 2; i < 500; i++) {
			theRecords.append("<orders orders_id=\"" + i + "\" customer=\"c\"/>\n");
		}
		StringBuilder theErrors = new StringBuilder();
		assertNotNull(run(theErrors, connect("-infile", document("bogus.xml", theRecords.toString()), "-method", "sqlimport", "-maxerror", "5", "-commitcount", "0")));
		assertTrue(theErrors.toString(), theErrors.indexOf("The table ORDERS has no column bogus") >= 0);
	}

	@Test(timeout = 30000)
	public void documentThatBreaksItsDtdOrIsMissingFails() throws Exception {
		createDatabase();
		// orders_id is #REQUIRED in the DTD, so this document is invalid. The second call, with a
		// path that does not exist, must fail as well.
		String theFile = document("invalid.xml", "<orders customer=\"no id\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		assertNotNull(run(theErrors, connect("-infile", theFile, "-method", "sqlimport", "-maxerror", "1", "-commitcount", "0")));
		assertTrue(theErrors.toString(), theErrors.indexOf("The input file is not valid") >= 0);
		assertNotNull(run(theErrors, connect("-infile", theFile + ".missing", "-method", "sqlimport", "-maxerror", "1", "-commitcount", "0")));
	}
}
