package com.ibm.wca.MassLoader.Events;

/**
 * A record read from the input: the name of its table and its attributes.
 */
public class Record {
	private String theName;
	private RecordAttributes theAttributes;
	private boolean theProbableUpdateFlag = false;

	/**
	 * @param aName the element name, which names the table
	 * @param anAttributes the attributes, which name the columns
	 */
	public Record(String aName, RecordAttributes anAttributes) {
		theName = aName;
		theAttributes = anAttributes;
	}

	/**
	 * @return the element name
	 */
	public String getName() {
		return theName;
	}

	/**
	 * @return the attributes
	 */
	public RecordAttributes getAttributes() {
		return theAttributes;
	}

	/**
	 * Marks the record as one that probably updates a row.
	 */
	public void setProbableUpdate() {
		theProbableUpdateFlag = true;
	}

	/**
	 * Marks the record as one that probably inserts a row.
	 */
	public void setProbableInsert() {
		theProbableUpdateFlag = false;
	}
}
