package com.ibm.wca.MassLoader.Director;

import COM.objectspace.jgl.HashMap;

import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Describes a table: its ColumnDescriptors by column name, in the order of
 * the columns, and its schema.
 */
public class TableDescriptor extends HashMap {
	private String theName;
	private String theSchemaName = null;

	/**
	 * @param aName the table name, in upper case
	 */
	public TableDescriptor(String aName) {
		theName = aName;
	}

	/** @return the table name */
	public String getName() {
		return theName;
	}

	/** @param aSchemaName the schema of the table */
	public void setSchemaName(String aSchemaName) {
		theSchemaName = aSchemaName;
	}

	/** @return the schema of the table */
	public String getSchemaName() {
		return theSchemaName;
	}

	/**
	 * Marks a column as part of the primary key.
	 *
	 * @param aColumnName the column, or null
	 * @param aKeySeq its position in the key
	 */
	public void markAsKey(String aColumnName, int aKeySeq) {
		ColumnDescriptor theColumn = aColumnName == null ? null : (ColumnDescriptor) get(aColumnName);
		if (theColumn != null) {
			theColumn.setPrimary();
		}
	}

	/**
	 * Marks a column as part of a unique index.
	 *
	 * @param aColumnName the column, or null
	 * @param aPosition its position in the index
	 */
	public void markAsUIKey(String aColumnName, int aPosition) {
		ColumnDescriptor theColumn = aColumnName == null ? null : (ColumnDescriptor) get(aColumnName);
		if (theColumn != null) {
			theColumn.setUIKey();
		}
	}

	/** @return true when the table has a primary key */
	public boolean hasPrimaryKeys() {
		return hasKeys(true);
	}

	/** @return true when the table has a unique index */
	public boolean hasUIKeys() {
		return hasKeys(false);
	}

	private boolean hasKeys(boolean aPrimaryFlag) {
		Enumeration theColumns = elements();
		while (theColumns.hasMoreElements()) {
			if (isKey((ColumnDescriptor) theColumns.nextElement(), aPrimaryFlag)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isKey(ColumnDescriptor aColumn, boolean aPrimaryFlag) {
		return aPrimaryFlag ? aColumn.isPrimary() : aColumn.isUIKey();
	}

	/**
	 * @param aColumnName a column name in upper case
	 * @return true when the table has the column
	 */
	public boolean containsValue(String aColumnName) {
		return get(aColumnName) != null;
	}

	/**
	 * Tells whether a record is looked up with a SELECT, because no UPDATE can
	 * be formed for it: the table has no key, or the record gives no column
	 * outside the key (the primary key, else the unique index).
	 *
	 * @param aRecord the record
	 * @return true when the record is SELECTed, false when it is UPDATEd
	 */
	public boolean doSelect(Record aRecord) {
		if (!hasPrimaryKeys() && !hasUIKeys()) {
			return true;
		}
		boolean thePrimaryFlag = hasPrimaryKeys();
		RecordAttributes theAttributes = aRecord.getAttributes();
		for (int i = 0; i < theAttributes.getCount(); i++) {
			ColumnDescriptor theColumn = (ColumnDescriptor) get(theAttributes.getName(i).toUpperCase(Locale.ENGLISH));
			if (theColumn != null && !isKey(theColumn, thePrimaryFlag)) {
				return false;
			}
		}
		return true;
	}
}
