/*
 * Reads the same search results in two formats, one as MScanDB output and one as Andromeda output,
 * keeping only the first assignment per query. Queries are paired by array index. For each pair
 * whose top assignments have the same sequence key and whose first-file assignment is not NA, it
 * prints the sequence and the two scores so they can be compared.
 */
package tests;

import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.io.MsMsFileFormat;
import ixvevo.ms.msms.io.MsMsFileReader;
import ixvevo.ms.msms.io.MsMsFileTools;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.system.MScanSystemTools;

public class ResultFileCompare2 {

	public ResultFileCompare2(String file1, String file2) {
		MsMsQuery[] queries1 = null;
		MsMsQuery[] queries2 = null;

		String dbEngine1 = "MScanDB";
		String dbEngine2 = "Andromeda";

		try {
			// Nothing is compared if either read fails or the query counts differ.
			if (((queries1 = readQueries(file1, dbEngine1)) != null) && (queries2 = readQueries(file2, dbEngine2)) != null) {
				if (queries1.length == queries2.length) {
					for (int i = 0; i < queries1.length; i++) {
						compareQuery(queries1[i], queries2[i]);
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
	 * Always returns null; its only effect is printing. Both assignment lists must be non-empty,
	 * since get(0) throws IndexOutOfBoundsException on an empty list.
	 */
	private String compareQuery(MsMsQuery query1, MsMsQuery query2) {
		String error = null;
		
		if ((query1 != null) && (query2 != null)) {
			List<MsMsAssignment> list1 = query1.getAssignmentsList();
			List<MsMsAssignment> list2 = query2.getAssignmentsList();

			if(list1.get(0).getSequenceKey().equals(list2.get(0).getSequenceKey()) && !list1.get(0).isNA()) {
				System.out.println(list1.get(0).getSequence());
				System.out.println(""+list1.get(0).getScore()+" "+list2.get(0).getScore());
			}
		}
		
		return error;
	}
	
	/**
	 * Same reading path as in ResultFileCompare: the format is chosen from the engine name and
	 * file extension, and a read failure is printed and returns null.
	 */
	private MsMsQuery[] readQueries(String filename, String engineName) throws MScanException {
		MsMsQuery[] queries = null;

		String fileExt = MScanSystemTools.getExtension(filename);
		MsMsFileFormat fileFormat = MsMsFileTools.getFileFormat(engineName, fileExt);
		MsMsScanConfig scanConfig = new MsMsScanConfig();	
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
		String file1 = "data\\andromeda\\CA_A.mgf.out";
		String file2 = "data\\andromeda\\CA_A.mgf.res";
		
		// Defaults are replaced only when exactly two arguments are given.
		if((args!=null) && (args.length==2)) {
			file1 = args[0];
			file2 = args[1];
		}
		new ResultFileCompare2(file1, file2);
	}

}
