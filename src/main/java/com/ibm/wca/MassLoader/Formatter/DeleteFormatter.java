package com.ibm.wca.MassLoader.Formatter;

import com.ibm.wca.MassLoader.Events.DeleteFormattedRecordEvent;
import com.ibm.wca.MassLoader.Events.EndFormatEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEvent;
import com.ibm.wca.MassLoader.Events.MassLoaderEventHandler;
import com.ibm.wca.MassLoader.Events.Record;
import com.ibm.wca.MassLoader.Events.RecordAttributes;
import com.ibm.wca.MassLoader.Events.TableInfoRecordEvent;

/**
 * The DeleteFormatter turns each TableInfo of a Delete document into the
 * statement <code>DELETE FROM [schema.]TABLE WHERE COLUMN = ?</code>, and sends
 * the EndFormatEvent when the first Oid shows that the TableInfos are read.
 */
public class DeleteFormatter extends Formatter {
	private boolean theFormatterEndEventSentFlag = false;

	/**
	 * Constructs the formatter and lists its events.
	 */
	public DeleteFormatter() {
		addInterestedEvent(tableInfoRecordEventClass == null ? (tableInfoRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.TableInfoRecordEvent")) : tableInfoRecordEventClass);
		addInterestedEvent(oidRecordEventClass == null ? (oidRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.OidRecordEvent")) : oidRecordEventClass);
		addGeneratedEvent(deleteFormattedRecordEventClass == null ? (deleteFormattedRecordEventClass = classForName("com.ibm.wca.MassLoader.Events.DeleteFormattedRecordEvent")) : deleteFormattedRecordEventClass);
		addGeneratedEvent(endFormatEventClass == null ? (endFormatEventClass = classForName("com.ibm.wca.MassLoader.Events.EndFormatEvent")) : endFormatEventClass);
	}

	/**
	 * Formats a TableInfo, or ends the formatting on the first Oid.
	 *
	 * @param anEvent a TableInfoRecordEvent or an OidRecordEvent
	 */
	public void event(MassLoaderEvent anEvent) {
		if (anEvent instanceof TableInfoRecordEvent) {
			RecordAttributes theAttributes = ((Record) ((TableInfoRecordEvent) anEvent).getRecords().at(0)).getAttributes();
			String theSchemaName = getDirector().getEnvironment().getSchemaName();
			MassLoaderEventHandler.notifyListners(new DeleteFormattedRecordEvent(this, "DELETE FROM "
				+ (theSchemaName == null ? "" : theSchemaName + ".") + theAttributes.getValue("TableName")
				+ " WHERE " + theAttributes.getValue("OidColumn") + " = ?"));
		} else if (!theFormatterEndEventSentFlag) {
			theFormatterEndEventSentFlag = true;
			MassLoaderEventHandler.notifyListners(new EndFormatEvent(this));
		}
	}

	static Class tableInfoRecordEventClass;

	static Class oidRecordEventClass;

	static Class deleteFormattedRecordEventClass;

	static Class endFormatEventClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
