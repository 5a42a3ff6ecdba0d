/*
 * Reads a Mascot .dat file with spectra and iTRAQ reading enabled into a Sample. It then runs an
 * IsobaricWorker over that sample with a configuration loaded from an XML file, registering itself
 * as listener. When the worker reports completion, it writes the id and iTRAQ data of every
 * protein hit that has iTRAQ data to "<filename>_out.txt".
 */
package tests;

import java.io.File;
import java.io.PrintStream;

import ixvevo.common.MScanException;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.dbengines.mascot.io.MascotDatFileReader;
import ixvevo.ms.msms.io.MsMsScanConfig;
import ixvevo.ms.quantitation.isobaric.IsobaricConfig;
import ixvevo.ms.quantitation.isobaric.IsobaricTools;
import ixvevo.ms.quantitation.isobaric.IsobaricWorker;
import ixvevo.ui.interfaces.MScanWorkerListener;
import ixvevo.ui.threads.MScanWorker;

/**
 * This class tests handling of iTraq files.
 *
 */
public class IsobaricTest implements MScanWorkerListener {
	Sample mSample = null;
	private String mFilename = null;
	
	public IsobaricTest(String filename) {
		mFilename = filename;
		
		// readSample returns null when the file cannot be read, in which case no worker is created
		// and nothing else happens.
		if((mSample=readSample(filename))!=null) {
			IsobaricConfig config = IsobaricTools.createConfig(mSample);
			try {
				// A load failure is only printed; the worker still runs with the configuration
				// returned by createConfig.
				config.loadConfig("src//config//isobaric.xml");
			} catch(Exception e) {
				System.out.println(e);
				e.printStackTrace();
			}
			
			IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {mSample});
			worker.setConfig(config);
			worker.addWorkerListener(this);
			worker.start();
		}
	}
	
	@Override
	public void workerFinished(MScanWorker worker) {
		// System.out is redirected so the println calls below land in the output file, then
		// restored. If the file cannot be created, the protein output goes to the console instead.
		PrintStream oldstdout = System.out;
		PrintStream fstream = null;
		
		try {
			fstream = new PrintStream(new File(mFilename+"_out.txt"));
			System.setOut(fstream);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		for (MsMsProteinHit protHit : mSample.getProteins().values()) {
			if (protHit.getITraq() != null) {
				System.out.println(protHit.getId());
				System.out.println(protHit.getITraq());
			}
		}
		
		System.setOut(oldstdout);
		if (fstream != null) fstream.close();
		System.out.println("Done");
	}

	@Override
	public void workerError(MScanWorker worker, MScanException e) {
	}

	/**
	 * Returns null on MScanException after printing it; the sample is built only after readFile
	 * succeeds.
	 */
	public static Sample readSample(String filename) {
		Sample sample = null;
		MsMsScanConfig scanConfig = null;
		
		scanConfig = new MsMsScanConfig();
		scanConfig.mReadSpectra = true;
		scanConfig.mGetITraq = true;
		
		try {
			System.out.print("Reading file: "+filename+"... ");
			MascotDatFileReader fileReader = new MascotDatFileReader(filename, scanConfig);
			fileReader.readFile();
			
			sample = new Sample("Test sample");
			sample.setQueries(fileReader.getQueries(), true);
			sample.setHeader(fileReader.getHeader());
			
			System.out.println(""+sample.getQueries().length+ " queries.");
		}
		catch(MScanException mse) {
			System.out.println(mse.toString());
		}
		
		return sample;
	}
	
	
	public static void main(String[] args) {
		// With no argument, a fixed iTRAQ test file path is used.
		if( (args!=null) && (args.length>0) ) {
			new IsobaricTest(args[0]);
		}
		else {
			new IsobaricTest("data\\itraq_test\\itraq4test\\F017933_itraq_std.dat");
		}
	}
		
}
