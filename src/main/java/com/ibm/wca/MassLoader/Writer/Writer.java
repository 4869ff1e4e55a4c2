package com.ibm.wca.MassLoader.Writer;

import com.ibm.wca.MassLoader.Director.MassLoadComponent;

/**
 * The base of the writers: a writer runs the statements or writes them out.
 */
public abstract class Writer extends MassLoadComponent {
}
