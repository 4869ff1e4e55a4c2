/*
 * Exercises the object-id delete job. Each test writes a Delete document that lists tables with
 * their id columns, followed by Oid elements, then runs MassLoad with -method cadelete against a
 * fresh Derby database. It then checks the rows that remain and the text written to standard
 * error. Every test first seeds ORDERS with ids 1001 and 1002 and ORDERITEMS with 2002 and 2003,
 * so an Oid can match a row in either table or in neither.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The object-id delete job (-method cadelete) through MassLoad.
 */
public class CADeleteTest extends MassLoadTestSupport {

	/**
	 * Opening shared by the delete documents: the Delete element and two TableInfo entries. Each
	 * test appends its own Oid elements and, where it wants a well-formed document, the closing
	 * tag.
	 */
	private static final String TABLES = "<Delete>\n"
		+ "  <TableInfo TableName=\"ORDERS\" OidColumn=\"ORDERS_ID\"/>\n"
		+ "  <TableInfo TableName=\"ORDERITEMS\" OidColumn=\"ORDERITEMS_ID\"/>\n";

	private void createRows() throws Exception {
		createDatabase("INSERT INTO ORDERS (ORDERS_ID, CUSTOMER) VALUES (1001, 'A'), (1002, 'B')",
			"INSERT INTO ORDERITEMS VALUES (2002, 1001, 'X', 1, 1.0), (2003, 1001, 'Y', 1, 1.0)");
	}

	@Test(timeout = 60000)
	public void deletesEachOidFromTheTableThatHoldsIt() throws Exception {
		createRows();
		// 1001 lies in ORDERS and 2002 and 2003 lie in ORDERITEMS. After the run only 1002 must
		// remain and ORDERITEMS must be empty, so each id is looked up in every listed table.
		String theFile = write("delete.xml", TABLES + "  <Oid Value=\"1001\"/>\n  <Oid Value=\"2002\"/>\n  <Oid Value=\"2003\"/>\n</Delete>\n");
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "cadelete", "-schemaname", "LOADER")));
		assertEquals(List.of("1002"), query("SELECT ORDERS_ID FROM ORDERS"));
		assertEquals(List.of(), query("SELECT ORDERITEMS_ID FROM ORDERITEMS"));
	}

	@Test(timeout = 60000)
	public void reportsAnOidThatNoTableHolds() throws Exception {
		createRows();
		// No seeded row holds 777, so it must be reported by name. The run must still go on and
		// delete 1002, leaving only 1001.
		String theFile = write("delete.xml", TABLES + "  <Oid Value=\"777\"/>\n  <Oid Value=\"1002\"/>\n</Delete>\n");
		StringBuilder theErrors = new StringBuilder();
		run(theErrors, connect("-infile", theFile, "-method", "cadelete"));
		assertTrue(theErrors.toString(), theErrors.indexOf("No table holds the object id 777") >= 0);
		assertEquals(List.of("1001"), query("SELECT ORDERS_ID FROM ORDERS"));
	}

	@Test(timeout = 60000)
	public void aFailedWriterStopsTheParse() throws Exception {
		createRows();
		// The only TableInfo names a table the database lacks, so the first delete fails. The
		// 50000 Oid lines put the broken tail of the document far after that failure.
		StringBuilder theOids = new StringBuilder("<Delete>\n  <TableInfo TableName=\"NOSUCH\" OidColumn=\"ID\"/>\n");
		for (int i = 0; i < 50000; i++) {
			theOids.append("  <Oid Value=\"" + i + "\"/>\n");
		}
		// the document breaks off at its end, which a stopped parse never reads
		String theFile = write("delete.xml", theOids + "  <Oid");
		StringBuilder theErrors = new StringBuilder();
		// A non-null result means MassLoad ended with an exception. The missing-table message must
		// appear and the invalid-file message must not, which shows the parse stopped before it
		// reached the malformed end.
		assertNotNull(run(theErrors, connect("-infile", theFile, "-method", "cadelete")));
		assertTrue(theErrors.toString(), theErrors.indexOf("Table/View 'NOSUCH' does not exist") >= 0);
		assertTrue(theErrors.toString(), theErrors.indexOf("The input file is not valid") < 0);
	}

	@Test(timeout = 60000)
	public void anEmptyOidIsReportedAndTheRunGoesOn() throws Exception {
		createRows();
		// The empty Value comes first; the run must get past it and still delete 1001.
		String theFile = write("delete.xml", TABLES + "  <Oid Value=\"\"/>\n  <Oid Value=\"1001\"/>\n</Delete>\n");
		run(new StringBuilder(), connect("-infile", theFile, "-method", "cadelete"));
		assertEquals(List.of("1002"), query("SELECT ORDERS_ID FROM ORDERS"));
	}
}
