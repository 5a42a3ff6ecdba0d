/*
 * Abstract FASTA entry that keeps its header text and its parsed fields in step. Setting the
 * description calls parseDescription to derive the fields, and setting a protein calls
 * createDescription to rebuild the header; subclasses supply both. A static parser splits
 * multi-record FASTA text into records built by DbTools, and writeRecord prints a single record
 * back out.
 */
package ixvevo.ms.db.io.fasta;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.db.DbRecord;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.mass.Protein;

/**
 * <p>Generic class used to store the information related to an entry (peptide or protein sequence) in a FASTA database.</p>
 */
public abstract class FastaRecord extends DbRecord implements Serializable {
	private static final long serialVersionUID = -3726971958398673019L;

	// Abstract methods
	protected abstract void parseDescription();
	protected abstract void createDescription();
	
	// Constructors
	public FastaRecord() { }
	/**
	 * Starts with an empty sequence, so writeRecord writes nothing until a sequence is set.
	 */
	public FastaRecord(String description) {
		setDescription(description);
		setSequence("");
	}
	/**
	 * Copies only the header and the sequence, and parseDescription derives the other fields
	 * again.
	 */
	public FastaRecord(FastaRecord fastaRecord) {
		setDescription(fastaRecord.mDescription);
		setSequence(fastaRecord.mSequence);
	}
	
	// Setters
	public void setDescription(String description) {
		super.setDescription(description);
		parseDescription();
	}
	
	public void setProtein(Protein protein) {
		super.setProtein(protein);
		createDescription();
	}
	
	// Getters
	public String getGene() {
		return getSymbol();
	}
	public String getOrganism() {
		return getTaxonomy();
	}
	
	// I/O
	public void writeRecord(MScanTextFileWriter writer, int lineLength) throws MScanException {
		try {
			// A record with a null or empty sequence writes nothing, not even its header.
			if (mSequence != null && mSequence.length() != 0) {
				writer.writeLine(mDescription);
				writeSequence(writer, lineLength, false);
			}
		} catch (IOException ioe) {
			throw new MScanException("Error while writing FASTA record " + mId + ".");
		}
	}
	
	// Parsing
	public static Vector<FastaRecord> parseFastaRecords (String str, int dbIndex) {
		Vector<FastaRecord> fastaRecordsList = null;
		FastaRecord fastaRecord = null;
		String line = null;
		String[] lines = null;
		StringBuffer stringBuffer = null;

		// Null or empty input returns null rather than an empty vector.
		if(str == null || str.length() <= 0) return fastaRecordsList;

		fastaRecordsList = new Vector<FastaRecord>();
		lines = str.split("\n");

		// Lines are trimmed, blank ones are skipped and text before the first header is ignored;
		// each header flushes the previous record. For example, lines >a, MK, LV, >b, Q give
		// record a with MKLV and record b with Q.
		for (int i=0; i<lines.length; i++) {
			line = lines[i].trim();
			if (line.length() == 0) continue;
			
			if (line.indexOf(">") == 0) {
				// When DbTools returns null for a header, that entry is dropped together with its
				// sequence.
				if (fastaRecord != null && stringBuffer != null) {
					fastaRecord.setSequence(stringBuffer.toString());
					fastaRecordsList.add(fastaRecord);
				}
				stringBuffer = new StringBuffer("");
				fastaRecord = DbTools.createFastaRecord(line, dbIndex);
			} else {
				if (stringBuffer != null) stringBuffer.append(line);
			}
		}
		
		// Save the last sequence
		if (fastaRecord != null && stringBuffer != null) {
			fastaRecord.setSequence(stringBuffer.toString());
			fastaRecordsList.add(fastaRecord);
		}
		
		return fastaRecordsList;
	}
	
	public String toString() {
		StringBuffer text = null;
		
		text = new StringBuffer("ID: ");
		text.append(mId);
		text.append("\nNAME: ");
		text.append(mName);
		text.append("\nORGANISM: ");
		text.append(mTaxonomy);
		text.append("\nGENE: ");
		text.append(mSymbol);
		
		return text.toString();
	}
}
