/*
 * Runs the delete job, chosen by -method delete or by the -delete flag. The tables are ORDERS with
 * a primary key, ORDERITEMS with only a unique index, and NOTES with neither. The tests check how
 * -noprimary (skip, insert, error) treats tables lacking a primary key, which columns form the
 * match for a row, and that a failing record counts against -maxerror while the run continues.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * The delete job (-method delete, or -delete) through MassLoad.
 */
public class DeleteJobTest extends MassLoadTestSupport {

	/**
	 * Three orders, two items of order 1, and three notes, two of which share author x, so a match
	 * on all values of a note must tell them apart.
	 */
	private void createRows() throws Exception {
		createDatabase("INSERT INTO ORDERS (ORDERS_ID, CUSTOMER) VALUES (1, 'A'), (2, 'B'), (3, 'C')",
			"INSERT INTO ORDERITEMS VALUES (10, 1, 'X', 1, 1.0), (11, 1, 'Y', 1, 1.0)",
			"INSERT INTO NOTES VALUES ('a', 'x'), ('b', 'y'), ('c', 'x')");
	}

	@Test(timeout = 60000)
	public void deletesTheNamedRowsAndFollowsNoPrimary() throws Exception {
		createRows();
		String theFile = document("delete.xml",
			"<orders orders_id=\"2\"/>\n<orderitems orderitems_id=\"11\"/>\n<notes text=\"b\" author=\"y\"/>\n");
		// With skip, only the table with a primary key is touched: order 2 goes, while item 11 and
		// note b|y stay.
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "delete", "-noprimary", "skip", "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("1", "3"), query("SELECT ORDERS_ID FROM ORDERS ORDER BY 1"));
		assertEquals(List.of("10", "11"), query("SELECT ORDERITEMS_ID FROM ORDERITEMS ORDER BY 1"));
		assertEquals(3, query("SELECT * FROM NOTES").size());

		// With insert, tables without a primary key are handled too. Item 11 is deleted through
		// its unique index and note b|y through all of its values; order 2 is already gone.
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-delete", "-noprimary", "insert", "-maxerror", "1", "-commitcount", "0")));
		assertEquals(List.of("10"), query("SELECT ORDERITEMS_ID FROM ORDERITEMS ORDER BY 1"));
		assertEquals(List.of("a|x", "c|x"), query("SELECT * FROM NOTES ORDER BY 1"));

		StringBuilder theErrors = new StringBuilder();
		// With error, a table lacking a primary key is reported as an error and the run fails even
		// though -maxerror is 5.
		assertNotNull(run(theErrors, connect("-infile", theFile, "-delete", "-noprimary", "error", "-maxerror", "5", "-commitcount", "0")));
		assertTrue(theErrors.toString(), theErrors.indexOf("The table ORDERITEMS has no primary key") >= 0);
	}

	@Test(timeout = 60000)
	public void whereUsesThePrimaryKeyElseTheUniqueIndexElseAllValues() throws Exception {
		createRows();
		// values outside the key do not matter; without a key every value must match
		String theFile = document("where.xml",
			"<orders orders_id=\"1\" customer=\"other\"/>\n<orderitems orderitems_id=\"10\" orders_id=\"1\" sku=\"other\"/>\n"
			+ "<notes text=\"a\" author=\"x\"/>\n<notes text=\"c\" author=\"y\"/>\n<orders orders_id=\"3\" bogus=\"1\"/>\n");
		StringBuilder theErrors = new StringBuilder();
		// Order 1 and item 10 are deleted although customer and sku differ, because only their key
		// columns are compared. Note a|x matches fully and goes, while c|y matches no row. Order 3
		// names an unknown column and is reported, so 3 stays.
		assertNotNull(run(theErrors, connect("-infile", theFile, "-method", "delete", "-noprimary", "insert", "-maxerror", "5", "-commitcount", "0")));
		assertTrue(theErrors.toString(), theErrors.indexOf("The table ORDERS has no column bogus") >= 0);
		assertEquals(List.of("2", "3"), query("SELECT ORDERS_ID FROM ORDERS ORDER BY 1"));
		assertEquals(List.of("11"), query("SELECT ORDERITEMS_ID FROM ORDERITEMS ORDER BY 1"));
		assertEquals(List.of("b|y", "c|x"), query("SELECT * FROM NOTES ORDER BY 1"));
	}

	@Test(timeout = 60000)
	public void aRecordFailingOutsideSqlIsCountedAndTheRunGoesOn() throws Exception {
		createRows();
		String theFile = document("nokey.xml", "<orders customer=\"B\"/>\n<orders orders_id=\"2\"/>\n");
		// Must follow document(), which writes the unchanged DTD. Making orders_id optional lets
		// the parser accept the first record, which then fails for lacking its key rather than as
		// invalid input.
		write("shop.dtd", DTD.replace("orders_id CDATA #REQUIRED customer", "orders_id CDATA #IMPLIED customer"));
		assertNotNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "delete", "-maxerror", "5")));
		// The keyless record fails the run (non-null result above), yet order 2 after it is still
		// deleted.
		assertEquals(List.of("1", "3"), query("SELECT ORDERS_ID FROM ORDERS ORDER BY 1"));
	}
}
