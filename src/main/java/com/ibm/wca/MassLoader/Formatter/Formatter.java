package com.ibm.wca.MassLoader.Formatter;

import com.ibm.wca.MassLoader.Director.MassLoadComponent;

/**
 * The base of the formatters: a formatter turns records into statements.
 */
public abstract class Formatter extends MassLoadComponent {
}
