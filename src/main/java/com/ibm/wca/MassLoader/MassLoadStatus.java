package com.ibm.wca.MassLoader;

/**
 * MassLoadStatus provides the 'main' method for MassLoad. This is the method the user actually
 * executes to run a data load or delete.
 */
public class MassLoadStatus {

	/**
	 * The main method for the entire MassLoad program
	 * @param args
	 */
	public static void main(String args[]) {
		// Any exception from MassLoad.main is printed and ends the process with exit status -1, so
		// a calling script can see that the load or delete failed.
		try {
			MassLoad.main(args);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}		
	}
}
