/*
 * Checks whether X!Tandem scores can be reproduced from the spectra they came from. The
 * constructor reads an MGF file and an X!Tandem XML file that share one base name, and indexes the
 * XML queries by label. It then rescores every assignment of each MGF query whose label is found
 * in that index. Mismatching assignments are logged as tab-separated lines in <base>_out.txt, and
 * MGF queries with no matching assignment are copied to <base>_out.mgf. readTandemQueries must run
 * before compareQuery, because rescoring uses the PTM definitions from the XML header held in
 * mTandemFile.
 */
package tests;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import ixvevo.common.MScanException;
import ixvevo.math.MathFun;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMgfFileReader;
import ixvevo.ms.msms.dbengines.mascot.io.MascotMgfFileWriter;
import ixvevo.ms.msms.dbengines.xtandem.XTandemScoring;
import ixvevo.ms.msms.dbengines.xtandem.io.XTandemFileReader;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.msms.io.QueriesFileWriterConfig;
import ixvevo.ms.msms.spectrum.MsMsIntegerSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.msms.spectrum.MsMsSpectrumProcessingConfig;

public class XTandemTest 
	{
	private BufferedWriter mOutBuffer;
	/**
	 * XML queries keyed by label after any " RTIN" suffix is cut off; filled by getTandemHash and
	 * read by compareQuery.
	 */
	private HashMap<String,MsMsQuery> mTandemHash;
	private MascotMgfFileWriter mMgfWriter;
	/**
	 * Kept after reading because its header supplies the variable and fixed PTMs used to rebuild
	 * each assignment's sequence.
	 */
	private XTandemFileReader mTandemFile;
	private MsMsSpectrumProcessingConfig mConfig;
	
	public XTandemTest(String filename)
		{
		MsMsQuery[] mgfQueries;
		MsMsQuery[] tandemQueries;
		long start;
		
		mOutBuffer=null;
		mTandemHash=null;
		mMgfWriter=null;
		mTandemFile=null;
		mgfQueries=null;
		tandemQueries=null;
		mConfig=null;
		// Drops everything from the last dot, so "run1.xml" becomes "run1" and both input names
		// are rebuilt from it; the argument must contain a dot.
		filename=filename.substring(0,filename.lastIndexOf("."));
		try
			{
			mConfig=new MsMsSpectrumProcessingConfig();
			start=System.currentTimeMillis();
			System.out.println("Reading file: "+filename);
			// Each reader returns null on failure, which skips the comparison; the finally block
			// still calls closeOutFiles, which copes with outputs that were never opened.
			if ((mgfQueries=readMgfQueries(filename+".mgf"))!=null) 
				{
				if ((tandemQueries=readTandemQueries(filename+".xml"))!=null)
					{
					System.out.println("Comparing queries...");
					getTandemHash(tandemQueries);
					openOutFiles(filename);
					for (int i=0;i<mgfQueries.length;i++) compareQuery(mgfQueries[i],mConfig);									
					System.out.println("Results saved in files: "+filename+"_out.txt; "+
														filename+"_out.mgf (time: "+(System.currentTimeMillis()-start)+")");
					}
				}
			}
		catch (MScanException mse) {System.out.println("ERROR: "+mse.toString());}
		finally {closeOutFiles();}
		}
	
	/**
	 * Returns 1 when at least one valid assignment of the matching XML query rescores exactly to
	 * its reported score, else 0. A query with no XML counterpart or no spectrum returns 0 and
	 * writes nothing.
	 */
	private int compareQuery(MsMsQuery mgfQuery, MsMsSpectrumProcessingConfig config) throws MScanException
		{
		MsMsQuery tandemQuery;
		MsMsAssignment assignment;
		MsMsSpectrum mgfSpectrum;
		MsMsIntegerSpectrum intSpectrum;
		StringBuffer line;
		double tandemScore;
		int j;
		boolean match;
		
		tandemQuery=null;
		assignment=null;
		mgfSpectrum=null;
		intSpectrum=null;
		line=null;
		tandemScore=-1;
		match=false;
		if ((tandemQuery=mTandemHash.get(mgfQuery.getLabel()))!=null)
			{
			mgfSpectrum=mgfQuery.getSpectrum();
			//make a copy of MGF spectrum because it is processed by the scoring
			if (mgfSpectrum!=null) 
				{
				mgfSpectrum=new MsMsSpectrum(mgfSpectrum);
				// The processed spectrum is built once per query from the copy, using the MGF
				// precursor m/z and charge, and is reused for every assignment.
				intSpectrum=XTandemScoring.processSpectrum(mgfSpectrum,mgfQuery.getMz(),mgfQuery.getCharge(),config);
				for (j=0;j<tandemQuery.getAssignmentsCount();j++)
					{
					assignment=tandemQuery.getAssignment(j);
					// NA assignments count neither as a match nor as a mismatch.
					if (!assignment.isNA())
						{
						if (assignment.getSequence().indexOf("X")==-1 && assignment.getSequence().indexOf("Z")==-1 && assignment.getSequence().indexOf("B")==-1) //skip sequences containing X, Z or B
							{
							// Relies on mTandemFile having been set by readTandemQueries, since
							// the PTM maps come from its header.
							AminoAcidSequence aaSequence=new AminoAcidSequence(assignment.getSequence(true),assignment.getPTMsString(),mTandemFile.getHeader().getVariablePTMsMap(),mTandemFile.getHeader().getFixedPTMs());
							// Scored with the XML query's charge and passed through
							// MathFun.toPrecision with 1 before the exact == comparison; one exact
							// match anywhere in the list is enough to set match.
							tandemScore=MathFun.toPrecision(XTandemScoring.computeScore(intSpectrum,aaSequence,tandemQuery.getCharge()),1);
							if (tandemScore==assignment.getScore())
								match=true;
							else
								{
								try
									{									
									// Builds e.g. "12 (7) 0\t512.3
									// +2\tPEPTIDE\t45.3\t44.8\tfalse\tlabel": XML query number,
									// MGF query number, assignment index, m/z and charge,
									// sequence, reported score, recomputed score, multiple-peaks
									// flag and label.
									line=new StringBuffer(tandemQuery.getNr()+"");
									line.append(" (");
									line.append(mgfQuery.getNr());
									line.append(") ");
									line.append(j);									
									line.append("\t");
									line.append(tandemQuery.getMz());
									line.append(" +");
									line.append(tandemQuery.getCharge());
									line.append("\t");
									line.append(assignment.getSequence());
									line.append("\t");
									line.append(assignment.getScore());
									line.append("\t");
									line.append(tandemScore);
									line.append("\t");
									line.append(intSpectrum.isMultiplePeaks());
									line.append("\t");
									line.append(mgfQuery.getLabel());
									mOutBuffer.write(line.toString());
									mOutBuffer.newLine();
									}
								catch (IOException ioe) {throw new MScanException("Error while writing queries to file\n");}
								}
							}
						}
					}
				// The unprocessed spectrum is written here, because scoring only touched the copy.
				if (match!=true) mMgfWriter.writeQuery(mgfQuery);
				}
			}
		return (match==true?1:0);
		}
	
	private void getTandemHash(MsMsQuery[] tandemQueries)
		{
		int index;
		
		index=-1;
		mTandemHash=new HashMap<String,MsMsQuery>(tandemQueries.length);
		for (int i=0;i<tandemQueries.length;i++)
			{
			// Cuts the label at " RTIN", so "abc RTIN12" becomes "abc" and can match the MGF
			// label; a later query with the same trimmed label replaces an earlier one in the map.
			if ((index=tandemQueries[i].getLabel().indexOf(" RTIN"))!=-1) tandemQueries[i].setLabel(tandemQueries[i].getLabel().substring(0,index));
			mTandemHash.put(tandemQueries[i].getLabel(),tandemQueries[i]);
			}
		}
	
	private MsMsQuery[] readMgfQueries(String file)
		{
		MsMsQuery[] queries;
		MascotMgfFileReader mgfFile;
		MsMsScanConfig scanConfig;
		
		queries=null;
		mgfFile=null;
		scanConfig=null;
		scanConfig=new MsMsScanConfig();
		// All assignments, proteins and spectra are read; the spectra are what rescoring needs.
		scanConfig.mOnlyFirstAssignment=false;
		scanConfig.mReadProteins=true;
		scanConfig.mReadSpectra=true;
		try
			{
			System.out.println("Reading queries from MGF...");
			mgfFile=new MascotMgfFileReader(file,scanConfig);
			mgfFile.readFile();
			queries=mgfFile.getQueries();
			System.out.println(queries.length+" queries,  "+DbEngineScoring.getAssignmentsCount(queries)+" assignments");
			}
		catch (MScanException mse) {System.out.println(mse.toString()); queries=null;}
		return queries;
		}
	
	private MsMsQuery[] readTandemQueries(String file)
		{
		MsMsQuery[] queries;
		MsMsScanConfig scanConfig;
		
		queries=null;
		scanConfig=null;
		scanConfig=new MsMsScanConfig();
		scanConfig.mOnlyFirstAssignment=false;
		scanConfig.mReadProteins=true;
		scanConfig.mReadSpectra=true;
		try
			{
			System.out.println("Reading queries from XML...");
			mTandemFile=new XTandemFileReader(file,scanConfig);
			mTandemFile.readFile();
			queries=mTandemFile.getQueries();
			System.out.println(queries.length+" queries,  "+DbEngineScoring.getAssignmentsCount(queries)+" assignments");
			}
		catch (MScanException mse) {System.out.println(mse.toString()); queries=null;}
		return queries;
		}

	private void openOutFiles(String filename) throws MScanException
		{
		QueriesFileWriterConfig conifg;
		
		try
			{
			mOutBuffer=new BufferedWriter(new FileWriter(filename+"_out.txt"));		
			conifg=new QueriesFileWriterConfig();
			conifg.mWriteFullLabel=true;
			mMgfWriter=new MascotMgfFileWriter(filename+"_out.mgf",conifg);
			mMgfWriter.openFile(false);
			}
		catch (IOException ioe) {throw new MScanException("Error while opening file:\n "+filename);}
		}

	/**
	 * Each writer is closed only if it was opened, and close errors are ignored so the
	 * constructor's finally block cannot throw.
	 */
	private void closeOutFiles()
		{
		try
			{
			if (mOutBuffer!=null) mOutBuffer.close();
			if (mMgfWriter!=null) mMgfWriter.closeFile();
			}
		catch (IOException ioe) {}
		catch (MScanException mse) {}
		}

	/**
	 * Takes one file path whose extension is replaced to find both inputs; nothing runs without it
	 * and extra arguments are ignored.
	 */
	public static void main(String[] args)
		{
		if (args!=null && args.length>0)
			{
			new XTandemTest(args[0]);
			}
		}
	}
