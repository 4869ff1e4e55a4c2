package com.ibm.wca.MassLoader.Logging;

import com.ibm.wca.MassLoader.Events.Record;

/**
 * Posts a record that the writer wrote and the operation it did:
 * 0 none, 1 insert, 2 update, 3 delete. A message without a record ends the run.
 */
public class RecordMessage extends LogMessage {
	private Record theRecord;
	private int theOperation;

	/**
	 * @param aRecord the record, or null at the end of the run
	 * @param anOperation the operation
	 */
	public RecordMessage(Record aRecord, int anOperation) {
		theRecord = aRecord;
		theOperation = anOperation;
		Logger.post(this);
	}

	/**
	 * @return the record, or null at the end of the run
	 */
	public Record getRecord() {
		return theRecord;
	}

	/**
	 * @return the operation
	 */
	public int getOperation() {
		return theOperation;
	}

	void write() {
	}
}
