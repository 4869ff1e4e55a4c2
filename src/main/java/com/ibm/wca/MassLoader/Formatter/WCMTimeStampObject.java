package com.ibm.wca.MassLoader.Formatter;

import com.ibm.wca.MassLoader.DbConnection;

import java.sql.Timestamp;

/**
 * A timestamp value: a given one, or the current timestamp. All current
 * timestamps of a record take the time of its first one, the base timestamp.
 */
public class WCMTimeStampObject extends WCMDataObject {
	private static Timestamp theBaseTimeStamp = new Timestamp(System.currentTimeMillis());
	private Timestamp theTimeStamp;
	private DbConnection theConnection = null;

	/**
	 * @param aTimeStamp the given timestamp
	 */
	public WCMTimeStampObject(Timestamp aTimeStamp) {
		super(aTimeStamp);
		theTimeStamp = aTimeStamp;
	}

	/**
	 * @param aCurrentTimestampString the current-timestamp string
	 */
	public WCMTimeStampObject(String aCurrentTimestampString) {
		super(aCurrentTimestampString);
		theTimeStamp = theBaseTimeStamp;
	}

	/**
	 * @param aConnection the connection the value is written to
	 */
	public void setDBConnection(DbConnection aConnection) {
		theConnection = aConnection;
	}

	/**
	 * Makes this current timestamp the base of its record: it takes the current time.
	 *
	 * @param aBaseFlag true for the first current timestamp of a record
	 */
	public void setBaseTimeStamp(boolean aBaseFlag) {
		if (aBaseFlag) {
			theTimeStamp = theBaseTimeStamp = new Timestamp(System.currentTimeMillis());
		}
	}

	/** @return the timestamp */
	public Object getObject() {
		return theTimeStamp;
	}
}
