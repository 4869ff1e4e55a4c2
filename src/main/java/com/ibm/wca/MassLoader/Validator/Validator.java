package com.ibm.wca.MassLoader.Validator;

import com.ibm.wca.MassLoader.Director.MassLoadComponent;

/**
 * The base of the validators: a validator checks each record against its table's metadata.
 */
public abstract class Validator extends MassLoadComponent {
}
