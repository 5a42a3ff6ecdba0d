/*
 * Builds a combined table by appending control spectral counts to each row of a data file. It
 * reads a protein-to-gene mapping, an optional ID filter and a control table keyed by gene. For
 * each data row it translates the protein ID to a gene and appends that gene's control columns, or
 * zeros when the gene is absent. Result lines are collected in memory and written to a file named
 * after both inputs, and all paths are fixed under data//crapome.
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

public class CreateCrapomeDataset 
	{
	public CreateCrapomeDataset()
		{
		MScanTextFileReader reader;
		String line;
		Map<String, String> hash;
		Map<String, String> idMap;
		Set<String> idFilter;
		StringBuilder out;
		String dataName="HeLa.txt";
		String ctrlName="crapome_controls_selected.txt";		
		
		hash=null;
		dataName="HeLa.txt";
		ctrlName="crapome_controls_selected.txt";
		out=null;
		line=null;
		reader=null;
		try
			{
			idMap=readMapping("data//crapome//crapome_gene_mapping.txt");
			System.out.println("ID map size: "+idMap.size());
			idFilter=readFilter("data//crapome//"+MScanSystemTools.removeExtension(dataName)+"_filter.txt");
			System.out.println("Filter size: "+idFilter.size());			
			reader=new MScanTextFileReader("data//crapome//"+ctrlName);
			reader.openFile();
			hash=new HashMap<>();
			int nrCols=0;
			int lineCount=0;
			while ((line=reader.readLine())!=null)
				{				
				StringTokenizer st=new StringTokenizer(line,"\t");
				// Rows with fewer than five fields are skipped without counting, so the first row
				// kept is taken as the header and it alone sets nrCols.
				if (st.countTokens()<5) continue;
				String id=st.nextToken();				
				// Drops the four columns after the key; the remaining fields are the control
				// counts.
				for (int i=0;i<4;i++) st.nextToken();
				out=new StringBuilder();
				while (st.hasMoreTokens())
					{
					out.append("\t");
					out.append(st.nextToken());
					// Header cells get the suffix, e.g. "CTRL1" becomes "CTRL1_NUMSPECSTOT".
					if (lineCount==0) {out.append("_NUMSPECSTOT"); nrCols++;}
					}
				// A repeated key keeps the last row read.
				hash.put(id,out.toString());
				lineCount++;				
				}	
			reader.closeFile();
			reader=new MScanTextFileReader("data//crapome//"+dataName);
			reader.openFile();
			List<String> outLines=new ArrayList<>();
			int hitCount=0;
			lineCount=0;
			while ((line=reader.readLine())!=null)
				{
				// The control header is looked up under "GENE", so the control file's header row
				// must start with that key; the data file's first two lines are treated as its
				// headers.
				if (lineCount==0) outLines.add(line+hash.get("GENE"));
				else if (lineCount==1)
					{
					out=new StringBuilder(line);
					for (int i=0;i<nrCols;i++) out.append("\tCONTROL");
					outLines.add(out.toString());
					}
				else if (lineCount>1)
					{
					String[] ids = line.split("\t");
					// An empty filter, as when the filter file could not be read, keeps every row.
					if (idFilter.size()==0 || idFilter.contains(ids[0]))
						{
						String geneId = idMap.get(ids[0]);
						if (geneId==null) System.out.println("Untanslated protein ID: "+ids[0]);
						else
					 		{
					 		out=new StringBuilder(line);
					 		String ctrlLine = hash.get(geneId);
					 		if (ctrlLine==null) 
						 		{
						 		System.out.println("Protein not present in CRAPome controls:\t"+ids[0]+"\t"+geneId);
						 		for (int i=0;i<nrCols;i++) out.append("\t0");
						 		}
					 		else
						 		{
					 			out.append(ctrlLine);
					 			hitCount++;
						 		}		
					 		outLines.add(out.toString());
					 		}
						}
					}
				lineCount++;
				}	
			reader.closeFile();
			// One is subtracted because the control header row is also stored in hash.
			System.out.println("\nCRAPome controls: "+nrCols+" ("+(hash.size()-1)+" proteins)");
			// Two is subtracted for the two header lines added to outLines.
			System.out.println("Proteins: "+(outLines.size()-2)+" ("+hitCount+" present in CRAPome controls)");
			PrintStream console=System.out;			
			try
				{
				PrintStream out2 = new PrintStream("data//crapome//"+MScanSystemTools.removeExtension(dataName)+"_"+MScanSystemTools.removeExtension(ctrlName)+"_crapome.txt");			
				// System.out is redirected so println writes each line into the result file; it is
				// restored afterwards even if writing fails.
				System.setOut(out2);
				for (String l : outLines) System.out.println(l);					
				out2.close();
				}
			catch (Exception e) {e.printStackTrace();}
			System.setOut(console);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			// On failure the reader, whichever file it was on, is closed and its own close errors
			// are ignored.
			try {if (reader!=null) reader.closeFile();} catch (Exception e2) {}
			}
		}
	
	/**
	 * Maps the first tab field of each line to the second, so every line needs at least two
	 * fields; a repeated ID is reported and then overwritten by the later line.
	 */
	public static Map<String, String> readMapping(String filename) throws Exception
		{
		MScanTextFileReader reader;
		Map<String, String> map;
		String line;
		
		reader=new MScanTextFileReader(filename);
		reader.openFile();
		map=new HashMap<>();
		line=null;
		while ((line=reader.readLine())!=null)
			{
			String id[] = line.split("\t");
			if (map.get(id[0])!=null)  System.out.println("Not unique protein ID: "+id[0]);
			map.put(id[0], id[1]);
			}
		reader.closeFile();
		return map;
		}
	
	/**
	 * Returns the trimmed non-blank lines; any read error is swallowed and leaves the lines read
	 * so far, so a missing file gives an empty set.
	 */
	public static Set<String> readFilter(String filename) throws Exception
		{
		Set<String> map;
		MScanTextFileReader reader;
		String line;
		
		map=new HashSet<>();
		reader=null;
		try
			{
			reader=new MScanTextFileReader(filename);
			reader.openFile();
			line=null;
			while ((line=reader.readLine())!=null)
				{
				line=line.trim();
				if (!line.isEmpty()) map.add(line);
				}	
			reader.closeFile();			
			}
		catch (Exception e) {}		
		return map;
		}
	
	public static void main(String[] args)
		{		
		new CreateCrapomeDataset();	
		}	
	}
