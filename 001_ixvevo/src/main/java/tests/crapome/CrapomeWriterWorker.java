/*
 * Exports an experiment's protein families into three files whose names are derived from one
 * filename through replaceExtension. construct gathers the families and samples, then writes the
 * tab-separated matrix, the comma-separated long list and the quantitation table, in that order;
 * finished calls notifyFinished. Each writer turns a family ID into a row key by cutting it at its
 * first comma. Per-sample data comes from Sample.getFamily, and a null result means the sample
 * lacks that family.
 */
package tests.crapome;

import apps.mscan.tables.FamiliesTableObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.families.MsMsProteinFamily;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public class CrapomeWriterWorker extends MScanWorker
	{
	private Experiment mExperiment;
	/**
	 * mGroup and mSample are set to -1 in the constructor and not changed in this class; construct
	 * passes them to select the families and samples.
	 */
	private int mGroup;
	private int mSample;	
	private String mFilename;	
	LinkedHashMap<String,MsMsProteinFamily> mExpFamilies;
	
	//------------------------------------------------------------------------------------------------------------
	public CrapomeWriterWorker(MScanAppFrame parent, Experiment exp, String filename)
		{
		super(parent);		
		mExperiment=null;
		mGroup=-1;
		mSample=-1;
		mFilename=null;
		mExpFamilies=null;
		mExperiment=exp;
		mFilename=filename;
		}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public Object construct()
		{
		LinkedHashMap<String,MsMsProteinFamily> familiesHash;
		Sample[] samples;
		
		familiesHash=null;
		samples=null;
		mExpFamilies=mExperiment.getFamilies();
		// A LinkedHashMap keeps families in the order getFamilies inserts them, so all three files
		// list rows in the same order.
		familiesHash=new LinkedHashMap<>(100);
		mExperiment.getFamilies(familiesHash,mGroup,mSample);
		samples=mExperiment.getSamples(mGroup,mSample);
		// An exception from one writer is printed and skips the writers after it; the method still
		// returns "Done".
		try
			{
			writeMatrix(mFilename,familiesHash,samples);
			writeCsv(mFilename,familiesHash,samples);
			writeQuantResults(mFilename,familiesHash,samples);
			}
		catch (Exception e)
			{
			System.out.println(e); e.printStackTrace();
			}
		return "Done";
		}
	
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void finished()
		{notifyFinished();}
	
	//------------------------------------------------------------------------------------------------------------
	private void writeCsv(String filename, LinkedHashMap<String,MsMsProteinFamily> familiesHash, Sample[] samples) throws IOException
		{
		// Writes one row per family and per sample that holds it, as bait, sample name, ID and
		// query count, e.g. "BAIT1,S1,P12345,4"; samples without the family add no row. No file is
		// created when the map is null or empty.
		BufferedWriter writer;
		StringBuffer line;
		String id;
		int idx;
		
		writer=null;
		line=null;
		id=null;
		idx=-1;
		filename=MScanSystemTools.replaceExtension(filename,"csv");
		System.out.println("Writing CSV file: "+filename);
		if (familiesHash!=null && familiesHash.size()!=0)
			{			
			writer=new BufferedWriter(new FileWriter(filename));
			// The try/finally closes the file even when a write fails.
			try
				{
			for (MsMsProteinFamily family : familiesHash.values())
				{
				id=family.getId();
				// Keeps the ID up to its first comma, so "P12345,P67890" becomes "P12345".
				if ((idx=id.indexOf(","))!=-1) id=id.substring(0,idx);
				for (Sample sample : samples)
					{
					MsMsProteinFamily sampleFamily = sample.getFamily(family);
					if (sampleFamily!=null)
						{					
						line=new StringBuffer(sample.getApMsBait());
						line.append(",");
						line.append(sample.getName());
						line.append(",");
						line.append(id);
						line.append(",");
						line.append(sampleFamily.getQueriesCount());
						writeLine(writer,line.toString());
						}
					}				
				}
				}
			finally
				{
				writer.close();
				}
			}
		}
	
	//------------------------------------------------------------------------------------------------------------
	private void writeMatrix(String filename, LinkedHashMap<String,MsMsProteinFamily> familiesHash, Sample[] samples) throws IOException
		{
		// Writes two header rows, then one row per family with its query count in each sample's
		// column and "0" where the sample lacks the family, e.g. "P12345\t4\t0\t7".
		BufferedWriter writer;
		StringBuffer line;
		String id;
		int idx;
		
		writer=null;
		line=null;
		id="";
		idx=-1;
		filename=MScanSystemTools.replaceExtension(filename,"txt");
		System.out.println("Writing matrix file: "+filename);
		if (familiesHash!=null && familiesHash.size()!=0)
			{
			writer=new BufferedWriter(new FileWriter(filename));
			writeMatrixHeader(writer,samples);
			for (MsMsProteinFamily family : familiesHash.values())
				{
				id=family.getId();
				if ((idx=id.indexOf(","))!=-1) id=id.substring(0,idx);
				line=new StringBuffer(id);
				for (Sample sample : samples)
					{
					line.append("\t");
					MsMsProteinFamily sampleFamily = sample.getFamily(family);
					line.append((sampleFamily!=null?sampleFamily.getQueriesCount() : "0"));
					}	
				writeLine(writer,line.toString());
				}
			writer.close();
			}
		}
	
	//------------------------------------------------------------------------------------------------------------
	private void writeQuantResults(String filename, LinkedHashMap<String,MsMsProteinFamily> familiesHash, Sample[] samples) throws IOException
		{
		// Writes one row per family: trimmed ID, full ID, name and gene string, then the peptide
		// count and coverage for each sample.
		BufferedWriter writer;
		StringBuffer line;
		String str;
		int idx;
		
		writer=null;
		line=null;
		str="";
		idx=-1;
		filename=MScanSystemTools.replaceExtension(filename,"results.quant.csv");
		System.out.println("Writing quantitation results file: "+filename);
		if (familiesHash!=null && familiesHash.size()!=0)
			{
			writer=new BufferedWriter(new FileWriter(filename));
			writeQuantResultsHeader(writer,samples);
			for (MsMsProteinFamily family : familiesHash.values())
				{
				str=family.getId();
				if ((idx=str.indexOf(","))!=-1) str=str.substring(0,idx);
				line=new StringBuffer(str);
				line.append("\t");
				line.append(family.getId());
				line.append("\t");
				line.append(family.getName());
				line.append("\t");
				line.append(FamiliesTableObject.getGeneString(family));				
				for (Sample sample : samples)
					{
					line.append("\t");
					MsMsProteinFamily sampleFamily = sample.getFamily(family);
					// A sample without the family gets "0\t0.0", so every sample still fills
					// exactly two columns, matching its _P and _C header pair.
					if (sampleFamily!=null)
						{
						line.append(sampleFamily.getPeptidesCount());
						line.append("\t");
						str=FamiliesTableObject.getCoverageString(sampleFamily);
						// Coverage text is cut at its first comma, the same way as IDs.
						if ((idx=str.indexOf(","))!=-1) str=str.substring(0,idx);
						line.append(str);
						}
					else line.append("0\t0.0");
					}
				writeLine(writer,line.toString());
				}
			writer.close();
			}
		}
	
	//------------------------------------------------------------------------------------------------------------
	private void writeMatrixHeader(BufferedWriter writer, Sample[] samples) throws IOException
		{
		// Columns follow the samples array order, which the matrix rows also use: first PROTID
		// plus <name>_NUMSPECSTOT per sample, then "--" plus each sample's bait.
		StringBuffer line;
		
		line=null;
		line=new StringBuffer("PROTID");
		for (Sample sample : samples)
			{
			line.append("\t");
			line.append(sample.getName());
			line.append("_NUMSPECSTOT");
			}
		writeLine(writer,line.toString());
		line=new StringBuffer("--");
		for (Sample sample : samples)
			{
			line.append("\t");
			line.append(sample.getApMsBait());			
			}
		writeLine(writer,line.toString());
		}

	//------------------------------------------------------------------------------------------------------------
	private void writeQuantResultsHeader(BufferedWriter writer, Sample[] samples) throws IOException
		{
		StringBuffer line;
		String str;
		int idx;
		
		line=null;
		line=new StringBuffer("ID\tPROTID\tNAME\tGENE");
		for (Sample sample : samples)
			{
			str=sample.getName();
			// Removes "_merged" and everything after it, so "A_merged" gives the headers "A_P" and
			// "A_C".
			if ((idx=str.indexOf("_merged"))!=-1) str=str.substring(0,idx);
			line.append("\t");
			line.append(str);
			line.append("_P");
			line.append("\t");
			line.append(str);
			line.append("_C");
			}
		writeLine(writer,line.toString());		
		}
	//------------------------------------------------------------------------------------------------------------
	private void writeLine(BufferedWriter writer, String line) throws IOException
		{
		// newLine writes the platform line separator, so line endings depend on the system running
		// the export.
		writer.write(line);
		writer.newLine();
		}
	
	//------------------------------------------------------------------------------------------------------------
	}
