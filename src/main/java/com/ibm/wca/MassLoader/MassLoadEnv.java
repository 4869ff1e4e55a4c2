package com.ibm.wca.MassLoader;

/**
 * MassLoadEnv holds the settings of a run, as MassLoad read them from its
 * arguments, for the director and its components.
 */
public class MassLoadEnv {
	private String theInfile;
	private String theDataSource;
	private String theUserId;
	private String theUserPwd;
	private boolean theLoadFlag;
	private boolean theSqlFlag;
	private boolean theCADeleteFlag;
	private boolean theDeleteFlag;
	private DbConnection theConnection;
	private int theCommitCount;
	private int theErrorMaximumCount;
	private int theMissingPrimary;
	private String theNewSystemURI;
	private String theSchemaName;
	private String theCustomizerFileName;
	private boolean theCreateOnlyFlag;
	private boolean theLoadOnlyFlag;
	private String theDirectory;
	private String theSystemIdURI = null;
	private String theRootElementName = null;

	// the queue lengths at which the components wait for their workers,
	// and down to which they wait
	private static final int HIGHMARK = 100;
	private static final int LOWMARK = 50;

	/**
	 * Constructs the environment of a run.
	 */
	public MassLoadEnv(String anInfile, String aDataSource, String aUserId, String aUserPwd,
			boolean aLoadFlag, boolean aSqlFlag, boolean aCADeleteFlag, boolean aDeleteFlag,
			DbConnection aConnection, int aCommitCount, int anErrorMaximumCount, int aMissingPrimary,
			String aNewSystemURI, String aSchemaName, String aCustomizerFileName,
			boolean aCreateOnlyFlag, boolean aLoadOnlyFlag, String aDirectory) {
		theInfile = anInfile;
		theDataSource = aDataSource;
		theUserId = aUserId;
		theUserPwd = aUserPwd;
		theLoadFlag = aLoadFlag;
		theSqlFlag = aSqlFlag;
		theCADeleteFlag = aCADeleteFlag;
		theDeleteFlag = aDeleteFlag;
		theConnection = aConnection;
		theCommitCount = aCommitCount;
		theErrorMaximumCount = anErrorMaximumCount;
		theMissingPrimary = aMissingPrimary;
		theNewSystemURI = aNewSystemURI;
		theSchemaName = aSchemaName;
		theCustomizerFileName = aCustomizerFileName;
		theCreateOnlyFlag = aCreateOnlyFlag;
		theLoadOnlyFlag = aLoadOnlyFlag;
		theDirectory = aDirectory;
	}

	/** @return the input file */
	public String getInfile() {
		return theInfile;
	}

	/** @return the database name */
	public String getDataSource() {
		return theDataSource;
	}

	/** @return the database user */
	public String getUserId() {
		return theUserId;
	}

	/** @return the database password */
	public String getUserPwd() {
		return theUserPwd;
	}

	/** @return true for the method load */
	public boolean getLoadFlag() {
		return theLoadFlag;
	}

	/** @return true for the method sqlimport */
	public boolean getSqlFlag() {
		return theSqlFlag;
	}

	/** @return true for the method cadelete */
	public boolean getCADeleteFlag() {
		return theCADeleteFlag;
	}

	/** @return true for the method delete */
	public boolean getDeleteFlag() {
		return theDeleteFlag;
	}

	/** @return true for the method createonly */
	public boolean getCreateOnlyFlag() {
		return theCreateOnlyFlag;
	}

	/** @return true for the method loadonly */
	public boolean getLoadOnlyFlag() {
		return theLoadOnlyFlag;
	}

	/** @return the connection of the run */
	public DbConnection getConnection() {
		return theConnection;
	}

	/** @return the number of records after which the writer commits */
	public int getCommitCount() {
		return theCommitCount;
	}

	/** @return the number of errors at which the run stops */
	public int getErrorMaximumCount() {
		return theErrorMaximumCount;
	}

	/** @return the URI that replaces the document's DTD, or null */
	public String getNewSystemURI() {
		return theNewSystemURI;
	}

	/** @return the schema name, or null */
	public String getSchemaName() {
		return theSchemaName;
	}

	/** @return the customizer properties file, or null */
	public String getCustomizerFileName() {
		return theCustomizerFileName;
	}

	/** @return the directory of the loadable files, or null */
	public String getDirectory() {
		return theDirectory;
	}

	/** @return the queue length at which a component waits for its worker */
	public int getHighMark() {
		return HIGHMARK;
	}

	/** @return the queue length down to which a component waits */
	public int getLowMark() {
		return LOWMARK;
	}

	/** @return true when records of tables without a primary key are skipped */
	public boolean isNoPrimaryDispositionSkip() {
		return theMissingPrimary == 0;
	}

	/** @return true when records of tables without a primary key are inserted */
	public boolean isNoPrimaryDispositionInsert() {
		return theMissingPrimary == 1;
	}

	/** @param aSystemIdURI the system id of the document's DTD */
	public void setSystemIdURI(String aSystemIdURI) {
		theSystemIdURI = aSystemIdURI;
	}

	/** @param aRootElementName the name of the document's root element */
	public void setRootElementName(String aRootElementName) {
		theRootElementName = aRootElementName;
	}
}
