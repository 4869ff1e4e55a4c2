/*
 * Unit-tests TableDescriptor.doSelect on a table of VARCHAR columns and records whose attributes
 * all hold "v". The assertions show the rule. With no key marked, doSelect is true. Once a key is
 * marked, it is false when the record names any column outside that key and true when it names
 * only key columns. After a primary key is marked, the primary key is the one checked, not the
 * unique index.
 */
package com.ibm.wca.MassLoader.Director;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;

import java.sql.Types;

import org.junit.Test;

/**
 * The rule that chooses between UPDATE and SELECT (then INSERT) for a record.
 */
public class TableDescriptorTest {

	private static TableDescriptor table(String... aColumns) {
		TableDescriptor theTable = new TableDescriptor("T");
		for (int i = 0; i < aColumns.length; i++) {
			// Ordinal positions count from 1; each column is a nullable VARCHAR of size 10, stored
			// under its ColumnDescriptor.key().
			ColumnDescriptor theColumn = new ColumnDescriptor(Integer.valueOf(i + 1), aColumns[i], (short) Types.VARCHAR, "YES", 10, 0, null);
			theTable.put(theColumn.key(), theColumn);
		}
		return theTable;
	}

	private static Record record(String... aNames) {
		RecordAttributes theAttributes = new RecordAttributes();
		for (String theName : aNames) {
			// Names are lowercase while columns are uppercase; the assertions below only hold if
			// doSelect matches them against NAME, CODE and ID.
			theAttributes.addAttribute(theName, "v");
		}
		return new Record("t", theAttributes);
	}

	@Test
	public void updatesOnlyWhenTheRecordGivesAColumnOutsideTheKey() {
		TableDescriptor theTable = table("ID", "CODE", "NAME");
		assertTrue("no key", theTable.doSelect(record("id", "name")));

		theTable.markAsUIKey("CODE", 1);
		theTable.markAsUIKey(null, 0);
		assertFalse("unique index", theTable.doSelect(record("code", "name")));
		assertTrue("unique index only", theTable.doSelect(record("code")));

		theTable.markAsKey("ID", 1);
		assertTrue("the primary key decides over the unique index", theTable.doSelect(record("id")));
		assertFalse("primary key", theTable.doSelect(record("id", "code")));
		// containsValue is given a column name here and must find NAME but not OTHER.
		assertTrue(theTable.containsValue("NAME") && !theTable.containsValue("OTHER"));
	}
}
