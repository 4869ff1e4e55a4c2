package com.ibm.wca.MassLoader.Formatter;

import java.sql.Types;

/**
 * A value converted for its column, with the java.sql.Types the writer sets it
 * as (Types.NULL: set as the object's own type).
 */
public class WCMDataObject {
	private Object theObject;
	private int theSQLType;

	/**
	 * @param anObject the value
	 */
	public WCMDataObject(Object anObject) {
		this(anObject, Types.NULL);
	}

	/**
	 * @param anObject the value, or null for NULL
	 * @param aSQLType the java.sql.Types to set it as
	 */
	public WCMDataObject(Object anObject, int aSQLType) {
		theObject = anObject;
		theSQLType = aSQLType;
	}

	/** @return the value */
	public Object getObject() {
		return theObject;
	}

	/** @return the java.sql.Types to set the value as */
	public int getSQLType() {
		return theSQLType;
	}

	/** @return the value as text */
	public String toString() {
		return String.valueOf(getObject());
	}
}
