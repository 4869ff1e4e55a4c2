/*
 * Checks how MassLoad reports bad arguments, using the run helper, which collects the error text
 * in a buffer. No arguments returns null with a usage text. A missing -infile, an unknown method
 * or a non-numeric -commitcount each give a result whose message is InvalidArguments, plus a
 * matching text.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MassLoad's argument errors; one test, since MassLoad keeps the arguments
 * of earlier runs in static fields.
 */
public class ArgumentsTest extends MassLoadTestSupport {

	@Test(timeout = 30000)
	public void argumentErrorsArePrintedAndFail() throws Exception {
		StringBuilder theErrors = new StringBuilder();
		assertNull(run(theErrors));
		assertTrue(theErrors.toString(), theErrors.indexOf("No arguments were given") >= 0 && theErrors.indexOf("Usage:") >= 0);

		// The buffer is emptied so each check sees only its own run's text.
		theErrors.setLength(0);
		assertEquals("InvalidArguments", run(theErrors, "-dbname", "db", "-dbuser", "u", "-dbpwd", "p", "-method", "sqlimport").getMessage());
		assertTrue(theErrors.toString(), theErrors.indexOf("The argument -infile is required") >= 0);

		theErrors.setLength(0);
		assertEquals("InvalidArguments", run(theErrors, "-infile", "f.xml", "-dbname", "db", "-dbuser", "u", "-dbpwd", "p", "-method", "nosuch").getMessage());
		assertTrue(theErrors.toString(), theErrors.indexOf("Usage:") >= 0);

		theErrors.setLength(0);
		// The expected text names -commitcount, though -infile and the database arguments are
		// missing too.
		assertEquals("InvalidArguments", run(theErrors, "-method", "import", "-commitcount", "many").getMessage());
		assertTrue(theErrors.toString(), theErrors.indexOf("Argument -commitcount") >= 0);
	}
}
