/*
 * Reads two result files as MScanDB output, keeping only the first assignment per query, and
 * compares them query by query in array order. For each pair it checks query number, assignment
 * count and then, for the first assignment, score, protein hit count, protein set and q-value. It
 * prints the first difference found and stops; a query that is null in only one file produces a
 * warning, not an error.
 */
package tests;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileFormat;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.system.MScanSystemTools;

/**
 * Compares two result files whether the items are the same
 *
 */
public class ResultFileCompare {

	private static final boolean PRINT_WARNINGS = true;
	/**
	 * Absolute tolerance used for both scores and q-values.
	 */
	private final double SCORE_PRECISION = 1.0e-10;
	/**
	 * When true, compareQuery returns after the first assignment that matches without difference.
	 */
	private final boolean ONLY_BEST = true;
	private final boolean COMPARE_Q = true;
	
	public ResultFileCompare(String file1, String file2) {
		MsMsQuery[] queries1 = null;
		MsMsQuery[] queries2 = null;
		
		String dbEngine = "MScanDB";
		
		try {
			// If either file fails to read, readQueries returns null and only "Done" is printed.
			if (((queries1 = readQueries(file1, dbEngine)) != null) && (queries2 = readQueries(file2, dbEngine)) != null) {
				if (queries1.length == queries2.length) {
					for (int i = 0; i < queries1.length; i++) {
						String err = compareQuery(queries1[i], queries2[i]);
						if (err != null) {
							System.out.println("\nERROR: query " + queries1[i].getNr() + " (" + err + ")");
							break;
						}
					}
				} else {
					System.out.println("\nERROR: different number of queries in files");
				}
			}

			System.out.println("\nDone");
		} catch(MScanException mse) {
			System.out.println("ERROR: "+mse.toString());
		}		
	}
	
	/**
	 * Returns null when the queries agree, otherwise a short description of the first difference.
	 * When both queries are null, the pair is skipped silently.
	 */
	private String compareQuery(MsMsQuery query1, MsMsQuery query2) {
		String error = null;
		
		if ((query1 == null) || (query2 == null)) {
			if ((query1 != null) && (query2 == null)) {
				if (PRINT_WARNINGS) {
					printWarning("WARNING: query " + query1.getNr() + " is null in file 1");
				}
			} else {
				if ((query1 == null) && (query2 != null)) {
					if (PRINT_WARNINGS) {
						printWarning("WARNING: query " + query2.getNr() + " is null in file 2");
					}
				}
			}
			return null;
		} else {
			if (query1.getNr() != query2.getNr()) {
				error = "different query numbers";
			} else {
				if (query1.getAssignmentsCount() != query2.getAssignmentsCount()) {
					error = "different assignments count";
				} else {
					for (int i = 0; i < query1.getAssignmentsCount(); i++) {
						MsMsAssignment as1 = query1.getAssignment(i);
						// The match is found by indexOf, so it depends on MsMsAssignment.equals
						// rather than on position in query2.
						int j2 = query2.getAssignmentsList().indexOf(as1);
						if (j2 != -1) {
							MsMsAssignment as2 = query2.getAssignment(j2);
							error = compareAssignment(as1, as2);
							if (error != null) {
								break;
							}
							if (ONLY_BEST) {
								return error;
							}
						} else {
							error = "missing assignment " + as1.toString();
							break;
						}
					}
				}
			}
		}
		
		return error;
	}
	
	/**
	 * Checks run in a fixed order and only the first failing one is reported. Because the protein
	 * counts are equal beforehand, the one-way containsAll check also implies equal sets unless a
	 * list contains duplicates.
	 */
	private String compareAssignment(MsMsAssignment as1, MsMsAssignment as2) {
		String error = null;
		
		if (!MathFun.equals(as1.getScore(), as2.getScore(), SCORE_PRECISION)) {
			error = "different scores in assignment " + as1.toString();
		} else {
			if (as1.getProteinHitsCount() != as2.getProteinHitsCount()) {
				error = "different proteins count in assignment " + as1.toString();
			} else {
				if (!as1.getProteinHits().containsAll(as2.getProteinHits())) {
					error = "different proteins in assignment " + as1.toString();
				} else {
					if (COMPARE_Q) {
						if (!MathFun.equals(as1.getQValue(), as2.getQValue(), SCORE_PRECISION)) {
							error = "different q-values in assignment " + as1.toString();
						}
					}
				}
			}
		}
		
		return error;
	}

	private void printWarning(String msg) {
		System.out.println(msg);
	}
	
	/**
	 * getFileFormat runs outside the try block, so its MScanException reaches the constructor's
	 * catch; reader failures are printed here and turned into a null return.
	 */
	private MsMsQuery[] readQueries(String filename, String engineName) throws MScanException {
		MsMsQuery[] queries = null;
		
		MsMsScanConfig scanConfig = new MsMsScanConfig();	
		MsMsFileFormat fileFormat = null;

		String fileExt = MScanSystemTools.getExtension(filename);
		fileFormat = MsMsFileTools.getFileFormat(engineName, fileExt);
		scanConfig.mOnlyFirstAssignment = true;

		try {
			System.out.print("Reading file " + filename + "...");
		
			MsMsFileReader fileReader = MsMsFileTools.getFileReader(fileFormat, filename, scanConfig);
		    fileReader.readFile();
		    queries = fileReader.getQueries();
			
			System.out.println(" ("+queries.length+" queries)");	
		}
		catch(MScanException mse) {
			System.out.println(mse.toString());
			queries = null;
		}
		
		return queries;
	}
	
	public static void main(String[] args) {
		String file1 = "e:\\Projects\\tmp\\data\\CA_A.out";
		String file2 = "e:\\CA_A_1.out";
		
		// Defaults are replaced only when exactly two arguments are given.
		if((args!=null) && (args.length==2)) {
			file1 = args[0];
			file2 = args[1];
		}
		new ResultFileCompare(file1, file2);
	}
}
