/*
 * Checks DbConnectionImpl's value conversions without opening a connection. formatTimeStamp turns
 * the dash-and-dot form into the space-and-colon form and trims surrounding spaces. It returns
 * null for the current-timestamp keyword in either spelling and case. formatDate keeps only the
 * date part.
 */
package com.ibm.wca.dbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The value conversions that depend on the database.
 */
public class DbConnectionImplTest {

	@Test
	public void convertsDatesAndTimestamps() {
		DbConnectionImpl theConnection = new DbConnectionImpl();
		assertEquals("2026-01-02 10:11:12.000001", theConnection.formatTimeStamp("2026-01-02-10.11.12.000001"));
		assertEquals("2026-01-02 10:11:12", theConnection.formatTimeStamp(" 2026-01-02 10:11:12 "));
		assertNull(theConnection.formatTimeStamp("current timestamp"));
		assertNull(theConnection.formatTimeStamp("CURRENT_TIMESTAMP"));
		assertEquals("2026-01-02", theConnection.formatDate("2026-01-02-10.11.12.000001"));
	}
}
