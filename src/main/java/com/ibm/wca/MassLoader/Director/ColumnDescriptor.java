package com.ibm.wca.MassLoader.Director;

/**
 * Describes a column of a table, as the database metadata gives it.
 */
public class ColumnDescriptor {
	private Integer theOrdinal;
	private String theColumnName;
	private short theColumnType;
	private boolean theNullableFlag;
	private int theColumnSize;
	private int theDecimalDigits;
	private String theDefault;
	private boolean thePrimaryFlag = false;
	private boolean theUIKeyFlag = false;

	/**
	 * @param anOrdinal the position of the column
	 * @param aName the column name
	 * @param aType the java.sql.Types of the column
	 * @param anIsNullable "YES" when the column takes NULL
	 * @param aSize the column size
	 * @param aDigits the decimal digits
	 * @param aDefault the default value
	 */
	public ColumnDescriptor(Integer anOrdinal, String aName, short aType, String anIsNullable, int aSize, int aDigits, String aDefault) {
		theOrdinal = anOrdinal;
		theColumnName = aName;
		theColumnType = aType;
		theNullableFlag = !"NO".equals(anIsNullable);
		theColumnSize = aSize;
		theDecimalDigits = aDigits;
		theDefault = aDefault;
	}

	/**
	 * @return the key of the column in its TableDescriptor: its name
	 */
	public Object key() {
		return theColumnName;
	}

	/** @return the column name */
	public String getColumnName() {
		return theColumnName;
	}

	/** @return the java.sql.Types of the column */
	public short getColumnType() {
		return theColumnType;
	}

	/** @return the column size */
	public int getColumnSize() {
		return theColumnSize;
	}

	/** @return true when the column takes NULL */
	public boolean isNullable() {
		return theNullableFlag;
	}

	/** @return true when the column is part of the primary key */
	public boolean isPrimary() {
		return thePrimaryFlag;
	}

	/** @return true when the column is part of a unique index */
	public boolean isUIKey() {
		return theUIKeyFlag;
	}

	void setPrimary() {
		thePrimaryFlag = true;
	}

	void setUIKey() {
		theUIKeyFlag = true;
	}
}
