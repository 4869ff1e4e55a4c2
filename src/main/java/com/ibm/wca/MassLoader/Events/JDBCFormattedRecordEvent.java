package com.ibm.wca.MassLoader.Events;

/**
 * Carries a formatted record with its JDBC statements: the SELECT or UPDATE
 * statement with the record of its parameters, the INSERT statement (whose
 * parameters are the record's attributes) and the DELETE statement.
 */
public class JDBCFormattedRecordEvent extends MassLoaderRecordEvent {
	private Record theSelectRecord;
	private String theInsertString;
	private String theUpdateString;
	private String theDeleteString;

	/**
	 * @param aSource the sender
	 * @param aRecord the formatted record
	 * @param aSelectRecord the parameters of the SELECT, UPDATE or DELETE statement
	 * @param anInsertString the INSERT statement
	 * @param anUpdateString the SELECT or UPDATE statement
	 * @param aDeleteString the DELETE statement
	 */
	public JDBCFormattedRecordEvent(Object aSource, Record aRecord, Record aSelectRecord, String anInsertString, String anUpdateString, String aDeleteString) {
		super(aSource, aRecord);
		theSelectRecord = aSelectRecord;
		theInsertString = anInsertString;
		theUpdateString = anUpdateString;
		theDeleteString = aDeleteString;
	}

	/**
	 * @return the parameters of the SELECT, UPDATE or DELETE statement
	 */
	public Record getSelectRecord() {
		return theSelectRecord;
	}

	/**
	 * @return the INSERT statement
	 */
	public String getInsertString() {
		return theInsertString;
	}

	/**
	 * @return the SELECT or UPDATE statement
	 */
	public String getUpdateString() {
		return theUpdateString;
	}

	/**
	 * @return the DELETE statement
	 */
	public String getDeleteString() {
		return theDeleteString;
	}
}
