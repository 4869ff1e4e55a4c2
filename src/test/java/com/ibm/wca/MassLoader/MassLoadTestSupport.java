package com.ibm.wca.MassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Helpers of the tests: an in-memory Derby database of the user LOADER with
 * the tables ORDERS (primary key), ORDERITEMS (unique index only) and NOTES
 * (no key), input files beside a DTD, and runs of MassLoad as the program joins it.
 */
public abstract class MassLoadTestSupport {
	@Rule
	public TemporaryFolder theFolder = new TemporaryFolder();

	protected static final String DTD = "<!ELEMENT shop (orders | orderitems | notes)*>\n"
		+ "<!ELEMENT orders EMPTY>\n<!ATTLIST orders orders_id CDATA #REQUIRED customer CDATA #IMPLIED total CDATA #IMPLIED"
		+ " placed CDATA #IMPLIED updated CDATA #IMPLIED note CDATA #IMPLIED bogus CDATA #IMPLIED>\n"
		+ "<!ELEMENT orderitems EMPTY>\n<!ATTLIST orderitems orderitems_id CDATA #REQUIRED orders_id CDATA #IMPLIED"
		+ " sku CDATA #IMPLIED quantity CDATA #IMPLIED price CDATA #IMPLIED>\n"
		+ "<!ELEMENT notes EMPTY>\n<!ATTLIST notes text CDATA #IMPLIED author CDATA #IMPLIED>\n";

	protected String theDatabase;

	/** Creates a new database with the three tables, and the given rows. */
	protected void createDatabase(String... aStatements) throws Exception {
		// A new in-memory name per call, e.g. jdbc:derby:memory:LoadJobTest123456789, keeps tests
		// and calls apart; Derby puts the tables in the schema LOADER, the user's name.
		theDatabase = "jdbc:derby:memory:" + getClass().getSimpleName() + System.nanoTime();
		// Only this connection creates the database; later ones use the bare URL.
		Connection theConnection = DriverManager.getConnection(theDatabase + ";create=true", "LOADER", "pw");
		Statement theStatement = theConnection.createStatement();
		theStatement.execute("CREATE TABLE ORDERS (ORDERS_ID BIGINT NOT NULL PRIMARY KEY, CUSTOMER VARCHAR(64) NOT NULL,"
			+ " TOTAL DECIMAL(10,2), PLACED DATE, UPDATED TIMESTAMP, NOTE VARCHAR(200))");
		theStatement.execute("CREATE TABLE ORDERITEMS (ORDERITEMS_ID BIGINT NOT NULL, ORDERS_ID BIGINT NOT NULL,"
			+ " SKU VARCHAR(32) NOT NULL, QUANTITY INTEGER, PRICE DOUBLE)");
		// ORDERITEMS gets a unique index and no primary key, to test the key-choice rules.
		theStatement.execute("CREATE UNIQUE INDEX ORDERITEMS_UI ON ORDERITEMS (ORDERITEMS_ID)");
		theStatement.execute("CREATE TABLE NOTES (TEXT VARCHAR(40), AUTHOR VARCHAR(20))");
		for (String theSql : aStatements) {
			theStatement.execute(theSql);
		}
		theConnection.close();
	}

	/** @return the rows of a query, each as its values joined by '|' */
	protected List<String> query(String aSql) throws Exception {
		List<String> theRows = new ArrayList<String>();
		// Each query opens its own connection, so it sees only what MassLoad's connections
		// committed.
		try (Connection theConnection = DriverManager.getConnection(theDatabase, "LOADER", "pw")) {
			ResultSet theResult = theConnection.createStatement().executeQuery(aSql);
			ResultSetMetaData theMeta = theResult.getMetaData();
			while (theResult.next()) {
				StringBuilder theRow = new StringBuilder();
				for (int i = 1; i <= theMeta.getColumnCount(); i++) {
					// A null value comes out as the word null, as in 1002|Bob|null.
					theRow.append(i == 1 ? "" : "|").append(theResult.getString(i));
				}
				theRows.add(theRow.toString());
			}
		}
		return theRows;
	}

	/** Writes a file into the test's folder. */
	protected String write(String aName, String aText) throws Exception {
		File theFile = new File(theFolder.getRoot(), aName);
		Files.write(theFile.toPath(), aText.getBytes("UTF-8"));
		return theFile.getPath();
	}

	/** Writes an input document of the shop DTD holding the given elements. */
	protected String document(String aName, String anElements) throws Exception {
		// shop.dtd is rewritten on every call, so a test that changes it must write its version
		// after calling document.
		write("shop.dtd", DTD);
		return write(aName, "<?xml version=\"1.0\"?>\n<!DOCTYPE shop SYSTEM \"shop.dtd\">\n<shop>\n" + anElements + "</shop>\n");
	}

	/**
	 * The arguments that connect to the test's database, with the test's
	 * custom.properties (empty unless the test wrote it), since MassLoad keeps
	 * a customizer of an earlier run in a static field.
	 */
	protected String[] connect(String... anArgs) throws Exception {
		File theCustomizer = new File(theFolder.getRoot(), "custom.properties");
		// Creates the file only if it is missing, so a custom.properties the test wrote is kept.
		theCustomizer.createNewFile();
		// The test's arguments come after these, and the tests that give their own -customizer
		// rely on the later one taking effect.
		List<String> theArgs = new ArrayList<String>(List.of("-dbname", theDatabase, "-dbuser", "LOADER", "-dbpwd", "pw", "-customizer", theCustomizer.getPath()));
		theArgs.addAll(List.of(anArgs));
		return theArgs.toArray(new String[0]);
	}

	/**
	 * Runs MassLoad and collects what it writes to standard error.
	 *
	 * @return the exception MassLoad ended with, or null
	 */
	protected Exception run(StringBuilder anErrors, String... anArgs) {
		PrintStream theErr = System.err;
		ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		// Standard error is swapped only for the run; finally restores it even when MassLoad
		// throws, and echoes the captured text to the real stream.
		System.setErr(new PrintStream(theBytes, true));
		try {
			MassLoad.main(anArgs);
			return null;
		} catch (Exception e) {
			return e;
		} finally {
			System.setErr(theErr);
			anErrors.append(theBytes.toString());
			theErr.print(theBytes.toString());
		}
	}
}
