/*
 * Writes an experiment's protein families and samples to four tab-separated files, named by
 * replacing the input file's extension with bait, prey, inter and norm.inter. construct gets
 * families and samples with mGroup and mSample, which stay -1. It computes per-sample totals with
 * getNorm, which must run before the normalized writeInter because that call divides by mNorm.
 * Each family ID is cut at its first comma, and every writer writes one line per record through
 * writeLine. finished reports completion to listeners.
 */
package tests.crapome;

import apps.mscan.tables.FamiliesTableObject;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.families.MsMsProteinFamily;
import ixvevo.system.MScanSystemTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public class SaintWriterWorker extends MScanWorker {


	private Experiment mExperiment = null;

	private int mGroup = -1;
	private int mSample = -1;

	private String mFilename = null;

	/**
	 * Per-sample sum of query counts over all families, indexed like the samples array; set in
	 * construct before any interaction file is written.
	 */
	private int[] mNorm = null;

	LinkedHashMap<String, MsMsProteinFamily> mExpFamilies = null;


	public SaintWriterWorker(MScanAppFrame parent, Experiment exp, String filename) {
		super(parent);

		this.mExperiment = exp;
		this.mFilename = filename;
	}


	@Override
	public Object construct() {

		LinkedHashMap<String, MsMsProteinFamily> familiesHash = null;

		// fill families hash with values
		mExpFamilies = mExperiment.getFamilies();
		// familiesHash is created here and passed in to be filled; its insertion order fixes the
		// row order of the prey and interaction files.
		mExperiment.getFamilies(familiesHash = new LinkedHashMap<String, MsMsProteinFamily>(100), mGroup, mSample);
		// The order of this array fixes index i, which is shared by mNorm and the interaction
		// rows.
		Sample[] samples = mExperiment.getSamples(mGroup, mSample);

		try {
			// calculate normalization factors
			mNorm = getNorm(familiesHash, samples);

			System.out.print("norm: [ ");
			for (int val : mNorm) {
				System.out.print(val + " ");
			}
			System.out.println("]");

			// Only the last call depends on order, since it needs mNorm from above.
			writeBait(mFilename, samples);
			writePrey(mFilename, familiesHash, samples);
			writeInter(mFilename, familiesHash, samples, false);
			writeInter(mFilename, familiesHash, samples, true);

			return "Done";
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		return "Done";
	}


	@Override
	public void finished() {

		notifyFinished();
	}


	/**
	 * Writes one line per sample with its name, its bait and a type letter; a sample S1 with bait
	 * CONTROL gives "S1 CONTROL C", any other bait gives T. The writer is closed in finally even
	 * when a line fails.
	 */
	private void writeBait(String filename, Sample[] samples) throws IOException {

		StringBuffer line = null;			// writing line
		BufferedWriter writer = null;		// file writer

		filename = MScanSystemTools.replaceExtension(filename, "bait");

		System.out.println("Writing bait file: " + filename);

		// open file for writing
		writer = new BufferedWriter(new FileWriter(filename));

		try {
		// loop through all samples
		for (Sample sample : samples) {

			// new line
			line = new StringBuffer("");

			line.append(sample.getName());
			line.append("\t");
			line.append(sample.getApMsBait());
			line.append("\t");
			line.append(sample.getApMsBait().equals("CONTROL") ? "C" : "T");

			writeLine(writer, line.toString());
		}
		}
		finally {
			// close file
			writer.close();
		}
	}

	private void writePrey(String filename, LinkedHashMap<String, MsMsProteinFamily> familiesHash, Sample[] samples) throws IOException {

		BufferedWriter writer = null;		// file writer
		StringBuffer line = null;			// writing line

		filename = MScanSystemTools.replaceExtension(filename, "prey");

		System.out.println("Writing prey file: " + filename);

		// With no families no prey file is created, though its name has already been printed.
		if (familiesHash == null || familiesHash.size() == 0) {
			return;
		}

		// open file for writing
		writer = new BufferedWriter(new FileWriter(filename));

		// loop through all families
		for (MsMsProteinFamily family : familiesHash.values()) {

			// The ID is cut at the first comma, so "P1,P2" becomes "P1"; writeInter and getNorm
			// cut it the same way.
			String id = family.getId();
			int idx = id.indexOf(",");

			if (idx != -1) {
				id = id.substring(0, idx);
			}

			line = new StringBuffer(id);
			line.append("\t");

			Protein p = mExperiment.getProteinInfo(id);

			// Families without protein info are reported and left out; a protein without sequence
			// still gets a line, with an empty length field between two tabs.
			if (p != null) {

				if (p.getSequence() != null) {
					line.append(p.getSequence().length());
				}
				else {
					System.out.println("No sequence " + id);
				}

				String gene = FamiliesTableObject.getGeneString(family);
				line.append("\t");

				// The gene string is cut at its first comma too, keeping a single gene per prey.
				idx = gene.indexOf(",");

				if (idx != -1) {
					gene = gene.substring(0, idx);
				}

				line.append(gene);

				writeLine(writer, line.toString());
			}
			else {
				System.out.println("No protein " + id);
			}
		}

		// close file
		writer.close();
	}

	private void writeInter(String filename, LinkedHashMap<String, MsMsProteinFamily> familiesHash, Sample[] samples, boolean norm) throws IOException {

		BufferedWriter writer = null;		// file writer
		StringBuffer line = null;			// writing line

		// The flag selects both the file extension and whether counts are divided by the sample
		// totals.
		filename = MScanSystemTools.replaceExtension(filename, (norm ? "norm.inter" : "inter"));

		System.out.println("Writing interactions file: " + filename);

		if (familiesHash == null || familiesHash.size() == 0) {
			return;
		}

		// open file for writing
		writer = new BufferedWriter(new FileWriter(filename));

		// loop through all families
		for (MsMsProteinFamily family : familiesHash.values()) {

			String id = family.getId();
			int idx = id.indexOf(",");

			if (idx != -1) {
				id = id.substring(0, idx);
			}

			// loop through all samples
			for (int i=0 ; i<samples.length ; i++) {

				MsMsProteinFamily sampleFamily = samples[i].getFamily(family);

				// Only samples containing the family get a row, so a family found in two of five
				// samples yields two rows.
				if (sampleFamily != null) {

					line = new StringBuffer("");

					line.append(samples[i].getName());
					line.append("\t");
					line.append(samples[i].getApMsBait());
					line.append("\t");
					line.append(id);
					line.append("\t");

					if (norm) {
						// The normalized value is the count as a fraction of that sample's total,
						// e.g. 6 queries out of a total of 300 gives 0.02.
						line.append((double)sampleFamily.getQueriesCount() / mNorm[i]);
					}
					else {
						line.append(sampleFamily.getQueriesCount());
					}

					writeLine(writer, line.toString());
				}
			}
		}

		// close file
		writer.close();
	}

	/**
	 * Sums each sample's query counts over all families into one total per sample; for counts 3
	 * and 5 in sample 0 the total is 8, and with no families every total stays 0.
	 */
	private int[] getNorm(LinkedHashMap<String, MsMsProteinFamily> familiesHash, Sample[] samples) throws IOException {

		int[] norm = new int[samples.length];

		if (familiesHash == null || familiesHash.size() == 0) {
			return norm;
		}

		// loop through all families
		for (MsMsProteinFamily family : familiesHash.values()) {

			String id = family.getId();
			int idx = id.indexOf(",");

			if (idx != -1) {
				id = id.substring(0, idx);
			}

			// loop through all samples
			for (int i=0 ; i<samples.length ; i++) {

				MsMsProteinFamily sampleFamily = samples[i].getFamily(family);

				if (sampleFamily != null) {
					norm[i] += sampleFamily.getQueriesCount();
				}
			}
		}

		return norm;
	}


	/**
	 * Each line is followed by the platform line separator from BufferedWriter.newLine.
	 */
	private void writeLine(BufferedWriter writer, String line) throws IOException {

		writer.write(line);
		writer.newLine();
	}
}
