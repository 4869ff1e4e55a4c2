package com.ibm.wca.MassLoader.Events;

import COM.objectspace.jgl.Array;

import java.util.Locale;

/**
 * The attributes of a <code>Record</code>: names and values in their order.
 * Names are matched without regard to case, since files name the columns in
 * lower case and the database in upper case.
 */
public class RecordAttributes {
	private Array theNames = new Array();
	private Array theValues = new Array();

	/**
	 * Adds an attribute.
	 *
	 * @param aName the name
	 * @param aValue the value
	 */
	public void addAttribute(String aName, String aValue) {
		theNames.add(aName);
		theValues.add(aValue);
	}

	/**
	 * Replaces all attributes.
	 *
	 * @param aNames the names
	 * @param aValues the values, in the order of the names
	 */
	public void setKeyAndValues(Array aNames, Array aValues) {
		theNames = aNames;
		theValues = aValues;
	}

	/**
	 * @param aName an attribute name
	 * @return the value of the attribute, or null if there is none
	 */
	public Object getValueAsObject(String aName) {
		for (int i = 0; i < theNames.size(); i++) {
			if (((String) theNames.at(i)).toUpperCase(Locale.ENGLISH).equals(aName.toUpperCase(Locale.ENGLISH))) {
				return theValues.at(i);
			}
		}
		return null;
	}

	/**
	 * @param aName an attribute name
	 * @return the value of the attribute as a String, or null if there is none
	 */
	public String getValue(String aName) {
		Object theValue = getValueAsObject(aName);
		return theValue == null ? null : theValue.toString();
	}

	/**
	 * @param anIndex the position of an attribute
	 * @return its value as a String, or null if there is none
	 */
	public String getValue(int anIndex) {
		return anIndex < getCount() ? theValues.at(anIndex).toString() : null;
	}

	/**
	 * @param anIndex the position of an attribute
	 * @return its name
	 */
	public String getName(int anIndex) {
		return (String) theNames.at(anIndex);
	}

	/**
	 * @return the names, in order
	 */
	public Array getNames() {
		return theNames;
	}

	/**
	 * @return the values, in order
	 */
	public Array getValues() {
		return theValues;
	}

	/**
	 * @return the number of attributes
	 */
	public int getCount() {
		return theNames.size();
	}

	/**
	 * @return the attributes as [NAME=value] pairs
	 */
	public String toString() {
		StringBuffer theText = new StringBuffer();
		for (int i = 0; i < getCount(); i++) {
			theText.append("[").append(theNames.at(i)).append("=").append(theValues.at(i)).append("]");
		}
		return theText.toString();
	}
}
