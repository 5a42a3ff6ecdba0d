/*
 * Builds a tab-separated matrix for Matlab by appending control-run values to each protein row of
 * a data table. The constructor loads an ID mapping with readMapping and an optional filter set
 * with readFilter. It then reads the controls table into a map keyed by its first field and walks
 * the data table, keeping filtered rows whose ID maps to a controls key. The first data line
 * becomes a '#' header extended by the controls header and the second a row of column codes. The
 * collected lines are written beside the data table by redirecting System.out.
 */
package tests.crapome;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import ixvevo.io.MScanTextFileReader;
import ixvevo.system.MScanSystemTools;

public class CreateMatlabDataset {
	
	public CreateMatlabDataset() {
		
		String dir = "data//crapome//";
		
		String dataDir = dir + "mcf7_noshared_min2_ccall//";
		String dataName = "MCF7_noshared_min2.txt";
		
		String ctrlName = "crapome_controls_all.txt";
		
		try {
			
			Map<String, String> idMap = readMapping(dir + "crapome_gene_mapping.txt");
			System.out.println("ID map size: " + idMap.size());
			
			// The filter file name is the data file name without its extension plus "_filter.txt";
			// when readFilter finds no file it returns an empty set, which disables filtering
			// below.
			Set<String> idFilter = readFilter(dir + MScanSystemTools.removeExtension(dataName) + "_filter.txt");
			System.out.println("Filter size: " + idFilter.size());
			
			MScanTextFileReader reader = new MScanTextFileReader(dir + ctrlName);
			reader.openFile();
			Map<String, String> ctrlMap = new HashMap<String, String>();
			String line = null;
			int l = 0;
			
			StringTokenizer st;
			StringBuilder sb;
			String id;
			int ctrlCount = 0;
			
			while ((line = reader.readLine()) != null) {
				
				st = new StringTokenizer(line, "\t");
				// StringTokenizer merges consecutive tabs, so empty fields are not counted; lines
				// with fewer than five fields are skipped, the first field becomes the key and the
				// next four are dropped.
				if (st.countTokens() < 5) {
					continue;
				}
				id = st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				st.nextToken();
				
				// Each kept field is stored with a leading tab so the whole value can be appended
				// directly to a data line.
				sb = new StringBuilder();
				
				while (st.hasMoreTokens()) {
					sb.append("\t");
					sb.append(st.nextToken());
					
					// Only the first controls line gets the column suffix, and ctrlCount is taken
					// from that line alone; it later sets how many padding or code columns are
					// written.
					if (l == 0) {
						sb.append("_NUMSPECSTOT");
						ctrlCount++;
					}
				}
				
				ctrlMap.put(id, sb.toString());
				l++;
			}
			
			reader.closeFile();
			
			reader = new MScanTextFileReader(dataDir + dataName);
			reader.openFile();
			
			List<String> outLines = new ArrayList<String>();
			int translated = 0;
			l = 0;
			
			while ((line = reader.readLine()) != null) {
				
				if (l == 0) {
					// The controls entry stored under "GENE" extends the header; if there is no
					// such key, string concatenation appends the text null.
					outLines.add("#" + line + ctrlMap.get("GENE"));
				}
				else if (l == 1) {
					
					// The first field is skipped, then "CONTROL" or "C" codes as 0 and anything
					// else as 1, and each control column codes as 2; tokens ID, CONTROL, T, T with
					// three controls give 0 1 1 2 2 2.
					st = new StringTokenizer(line, "\t");
					st.nextToken();
					
					sb = new StringBuilder("#CTRL#HAX1#CRAPome");
					while (st.hasMoreTokens()) {
						String token = st.nextToken();
						sb.append(token.equals("CONTROL") || token.equals("C") ? "\t0" : "\t1");
					}
					
					for (int i=0 ; i<ctrlCount ; i++) {
						sb.append("\t2");
					}
					
					outLines.add(sb.toString());
				}
				else if (l > 1) {
					
					String id2 = null;
					String[] ids = line.split("\t");
					
					// An empty filter keeps every row; skipped rows bypass l++, which has no
					// effect because l only has to tell the first two lines apart.
					if (idFilter.size() != 0 && !idFilter.contains(ids[0])) {
						continue;
					}
					
					// The data ID is translated to a controls key through idMap; rows without a
					// mapping are reported and dropped.
					id2 = idMap.get(ids[0]);
					
					if (id2 == null) {
						System.out.println("Untanslated protein ID: " + ids[0]);
						continue;
					}
					
					sb = new StringBuilder(line);
					
					String ctrlLine = ctrlMap.get(id2);
					// Mapped proteins missing from the controls get ctrlCount zeros, so every row
					// has the same number of columns; only rows with control values count toward
					// translated.
					if (ctrlLine == null) {
						System.out.println("Protein not present in CRAPome controls:\t" + ids[0] + "\t" + id2);
						
						for (int i=0 ; i<ctrlCount ; i++) {
							sb.append("\t0");
						}
					}
					else {
						sb.append(ctrlLine);
						translated++;
					}
					
					outLines.add(sb.toString());
				}
				
				l++;
			}
			
			reader.closeFile();
			
			// The subtractions leave out the controls header entry and the two label rows.
			System.out.println("\nCRAPome controls: " + ctrlCount + " (" + (ctrlMap.size()-1) + " proteins)");
			System.out.println("Proteins: " + (outLines.size()-2) + " (" + (translated) + " present in CRAPome controls)");
			
			// System.out is saved so it can be restored after println has written the file; the
			// second restore also covers an exception thrown in the inner try.
			PrintStream tmp = System.out;
			
			try {
				PrintStream outData = new PrintStream(dataDir + MScanSystemTools.removeExtension(dataName) + "_" + MScanSystemTools.removeExtension(ctrlName) + "_matlab.txt");
				System.setOut(outData);
				
				for (String outLine : outLines) {
					System.out.println(outLine);
				}
				
				System.setOut(tmp);
				outData.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			System.setOut(tmp);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the first tab-separated field of each line to the second; a repeated key is reported
	 * and the later value wins, and a line with fewer than two fields throws an exception to the
	 * caller.
	 */
	public static Map<String, String> readMapping(String filename) throws Exception {
		
		MScanTextFileReader reader = new MScanTextFileReader(filename);
		reader.openFile();
		Map<String, String> map = new HashMap<String, String>();
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			String[] ids = line.split("\t");
			if (map.get(ids[0]) != null) {
				System.out.println("Not unique protein ID: " + ids[0]);
			}
			map.put(ids[0], ids[1]);
		}
		
		reader.closeFile();
		
		return map;
	}
	
	/**
	 * Collects trimmed non-empty lines into a set; any exception is swallowed and the lines read
	 * so far are returned, so a missing file yields an empty set.
	 */
	public static Set<String> readFilter(String filename) throws Exception {
		
		Set<String> map = new HashSet<String>();
		MScanTextFileReader reader = null;
		
		try {
			reader = new MScanTextFileReader(filename);
			
			reader.openFile();
			String line = null;
			
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					map.add(line);
				}
			}
			
			reader.closeFile();
		}
		catch (Exception e) {
			// missing or unreadable filter file: return what has been read so far
			return map;
		}
		
		return map;
	}
	
	public static void main(String[] args) {
		
		new CreateMatlabDataset();
	}
}
