/*
 * Joins two delimited tables on an ID column and writes the joined rows to a new file. mergeFiles
 * stores the first table's data lines in a list and maps each line's ID to its list index. It then
 * scans the second table and appends each matching line to the first-table line at that index.
 * Output starts with both headers joined by a tab, keeps the first table's row order and leaves
 * out first-table rows without a match.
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

public class MergeResults {

	public MergeResults() {

		String dir = "e:\\Projects\\Matlab\\mcrap\\hela_ccall\\";
		String name1 = "HeLa_merged.results.quant.csv";
		String name2 = "HeLa_crapome_controls_all_matlab_separate.txt_out_jakosciowe.csv";
		String basename = "HeLa_base_jakosciowe.csv";

		mergeFiles('\t', '\t', 0, 0, dir, name1, name2, basename);
	}

	/**
	 * Passes a null output name, so the name is derived from both input names.
	 */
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

		try {

			// first file
			MScanTextFileReader reader = new MScanTextFileReader(dir + name1);
			reader.openFile();

			Map<String, Integer> map = new HashMap<String, Integer>();
			List<String> list = new ArrayList<String>();

			try {
			while ((line = reader.readLine()) != null) {

				if (counter != 0) {

					list.add(line);

					// StringTokenizer merges adjacent separators, so empty fields are not counted
					// when skipping to idColumn1.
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

			}
			finally {
				reader.closeFile();
			}

			System.out.println(counter);

			// second file
			reader = new MScanTextFileReader(dir + name2);
			reader.openFile();

			// counter still includes the header, so the array has one slot more than there are
			// data lines; that slot stays null and is never printed.
			String[] outLines = new String[counter];
			counter = 0;

			try {
			while ((line = reader.readLine()) != null) {

				if (counter != 0) {

					StringTokenizer t = new StringTokenizer(line, String.valueOf(separator2));
					for (int i=0 ; i<idColumn2 ; i++) {
						t.nextToken();
					}

					String id = t.nextToken();
					Integer index = map.get(id);
					// Only the first matching second-table line fills a slot; the joined line uses
					// a tab, whatever separator1 is.
					if (index != null && outLines[index] == null) {
						outLines[index] = list.get(index) + "\t" + line;
					}
				}
				else {
					header2 = line;
				}

				counter++;
			}
			}
			finally {
				reader.closeFile();
			}

			if (outname == null) {
				// The default name joins both input names without extensions with '_' and adds
				// ".csv".
				outname = MScanSystemTools.removeExtension(name1) + "_" + MScanSystemTools.removeExtension(name2) + ".csv";
			}

			// Rows are written by println to a redirected System.out, which is restored afterwards
			// even when writing fails.
			PrintStream tmp = System.out;
			PrintStream outData = null;

			try {
				outData = new PrintStream(dir + outname);
				System.setOut(outData);

				System.out.println(header1 + "\t" + header2);

				for (String l : outLines) {
					if (l != null) {
						System.out.println(l);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			System.setOut(tmp);
			if (outData != null) {
				outData.close();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Returns the output name; if it was to be derived and an exception came first, null is
		// returned.
		return outname;
	}

	public static void main(String[] args) {

		new MergeResults();
	}
}
