/*
 * Joins two tab-separated result tables on an ID column, as MergeResults does. The first table's
 * rows are indexed by ID, and each matching second-table row is appended to its first-table row.
 * The joined rows are written in the first table's order below both headers. The constructor
 * merges the saint results file with the stringent matrix file of one bait directory into an
 * explicitly named output.
 */
package tests.crapome;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import ixvevo.io.MScanTextFileReader;
import ixvevo.system.MScanSystemTools;

public class MergeResultsCRNDEP {

	public MergeResultsCRNDEP() {

		String name = "StrepTagFlag";
		String nrD = "23437";
		String nrS = "23436";
		String dir = "data\\crapome_crndep_min2\\" + name + "\\";
		String name1 = name + "_results.csv";
		String name2 = name + "_FCB(default)_" + nrD + ".csv";
		String name3 = name + "_FCB(stringent)_" + nrS + ".csv";
		String basename = name + "_results_crapome.csv";

		String name4 = name + "_results_crapome_saint.csv";
		String name5 = name + "_FCB(stringent)_" + nrS + "_matrix.txt";

		// Both tables use tabs and hold the ID in their first column.
		mergeFiles('\t', '\t', 0, 0, dir, name4, name5, name + "_results_crapome_saint_matrix.csv");
	}

	private String mergeFiles(char separator1, char separator2, int idColumn1, int idColumn2, String dir, String name1,
			String name2) {

		return mergeFiles(separator1, separator2, idColumn1, idColumn2, dir, name1, name2, null);
	}

	private String mergeFiles(char separator1, char separator2, int idColumn1, int idColumn2, String dir, String name1,
			String name2, String outname) {

		String header1 = null;
		String header2 = null;

		String line = null;
		int counter = 0;
		// reader is declared outside the try so the catch block can close whichever file was open
		// when an exception occurred.
		MScanTextFileReader reader = null;

		try {

			// first file
			reader = new MScanTextFileReader(dir + name1);
			reader.openFile();

			Map<String, Integer> map = new HashMap<String, Integer>();
			List<String> list = new ArrayList<String>();

			while ((line = reader.readLine()) != null) {

				if (counter != 0) {

					list.add(line);

					StringTokenizer t = new StringTokenizer(line, String.valueOf(separator1));
					for (int i=0 ; i<idColumn1 ; i++) {
						t.nextToken();
					}
					map.put(t.nextToken(), counter-1);
				}
				else {
					header1 = line;
				}

				counter++;
			}

			reader.closeFile();

			System.out.println(counter);

			// second file
			reader = new MScanTextFileReader(dir + name2);
			reader.openFile();

			// The header is still counted, so one slot more than the data lines is allocated; the
			// extra slot stays null and is skipped on output.
			String[] outLines = new String[counter];
			counter = 0;

			while ((line = reader.readLine()) != null) {

				if (counter != 0) {

					StringTokenizer t = new StringTokenizer(line, String.valueOf(separator2));
					for (int i=0 ; i<idColumn2 ; i++) {
						t.nextToken();
					}

					String id = t.nextToken();
					Integer index = map.get(id);
					// The first second-table line with a given ID wins; later ones are ignored,
					// and unknown IDs are dropped.
					if (index != null && outLines[index] == null) {
						outLines[index] = list.get(index) + "\t" + line;
					}
				}
				else {
					header2 = line;
				}

				counter++;
			}

			reader.closeFile();

			if (outname == null) {
				outname = MScanSystemTools.removeExtension(name1) + "_" + MScanSystemTools.removeExtension(name2) + ".csv";
			}

			// System.out is restored after the inner try, so console output resumes even if
			// writing fails.
			PrintStream tmp = System.out;

			try {
				PrintStream outData = new PrintStream(dir + outname);
				System.setOut(outData);

				System.out.println(header1 + "\t" + header2);

				for (String l : outLines) {
					if (l != null) {
						System.out.println(l);
					}
				}
				outData.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			System.setOut(tmp);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Closing here covers failures while reading; an exception from the close itself is
			// only printed.
			if (reader != null) {
				try {
					reader.closeFile();
				}
				catch (Exception ce) {
					ce.printStackTrace();
				}
			}
		}

		// Returns the output name actually used, which here is always the explicit name from the
		// constructor.
		return outname;
	}

	public static void main(String[] args) {

		new MergeResultsCRNDEP();
	}
}
