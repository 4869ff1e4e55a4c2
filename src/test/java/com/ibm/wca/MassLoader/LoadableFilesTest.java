/*
 * Writes delimited load files with -method createonly through MassLoad and checks that the tables
 * stay empty. It then loads those files through MassLoadDirector with the load directory in its
 * MassLoadEnv. The ORDERS file must hold a header of column names, then each given value in double
 * quotes with inner quotes doubled and each missing value as an empty field. A newline inside a
 * value stays within its quotes.
 */
package com.ibm.wca.MassLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.wca.MassLoader.Director.MassLoadDirector;
import com.ibm.wca.dbconnect.DbConnectionImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/**
 * The loadable files: -method createonly through MassLoad, then -method
 * loadonly through the director, since MassLoad ends that method with System.exit.
 */
public class LoadableFilesTest extends MassLoadTestSupport {

	@Test(timeout = 60000)
	public void createOnlyWritesFilesThatLoadOnlyLoads() throws Exception {
		createDatabase();
		File theDirectory = theFolder.newFolder("load");
		String theFile = document("load.xml",
			"<orders orders_id=\"1\" customer=\"Comma, &quot;Quote&quot;\" total=\"12.50\" updated=\"2026-01-02-10.11.12.000001\" note=\"two&#10;lines\"/>\n"
			+ "<orders orders_id=\"2\" customer=\"B\"/>\n<orderitems orderitems_id=\"10\" orders_id=\"1\" sku=\"X\" quantity=\"3\"/>\n");
		assertNull(run(new StringBuilder(), connect("-infile", theFile, "-method", "createonly", "-loaddir", theDirectory.getPath(),
			"-noprimary", "insert", "-maxerror", "1", "-commitcount", "0")));
		// The file is named schema.table.del. The note given as &#10; holds a real newline, so
		// readAllLines splits that record across two lines.
		assertEquals(List.of("ORDERS_ID,CUSTOMER,TOTAL,PLACED,UPDATED,NOTE",
			"\"1\",\"Comma, \"\"Quote\"\"\",\"12.50\",,\"2026-01-02 10:11:12.000001\",\"two", "lines\"", "\"2\",\"B\",,,,"),
			Files.readAllLines(new File(theDirectory, "LOADER.ORDERS.del").toPath()));
		assertEquals(List.of(), query("SELECT * FROM ORDERS"));

		DbConnectionImpl theConnection = new DbConnectionImpl();
		theConnection.connect(theDatabase, "LOADER", "pw");
		// The directory passed last is where the files are read from. The connection opened just
		// above is handed to the environment and released by destroy once the load ends.
		new MassLoadDirector(new MassLoadEnv(null, theDatabase, "LOADER", "pw", false, false, false, false, theConnection,
			0, 0, 0, null, null, null, false, true, theDirectory.getPath())).initializeAndLoadTables();
		theConnection.destroy(theConnection);
		// The loaded rows must give back the quotes, the decimal, the timestamp and the newline
		// exactly as written.
		assertEquals(List.of("1|Comma, \"Quote\"|12.50|null|2026-01-02 10:11:12.000001|two\nlines", "2|B|null|null|null|null"),
			query("SELECT * FROM ORDERS ORDER BY 1"));
		assertEquals(List.of("10|1|X|3|null"), query("SELECT * FROM ORDERITEMS"));
	}
}
