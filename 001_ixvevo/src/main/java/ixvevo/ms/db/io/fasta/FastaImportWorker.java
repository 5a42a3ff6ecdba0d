/*
 * Background task that fills mFastaRecordsHash with FASTA records for the proteins in the config's
 * mProteinsHash. The records come either from a local FASTA file, filtered to those IDs, or from a
 * remote database. Remote fetching runs in blocks or one ID at a time, and each failure brings up
 * a Retry/Skip/Skip all/Cancel dialog. construct runs the import, can then merge the first record
 * per ID into mProteinsInfo, and can recompute sample coverage. mLoadedSequences and
 * mAddedSequences are set only by that merge step, so the getters report zero when it does not
 * run.
 */
package ixvevo.ms.db.io.fasta;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.db.io.fasta.filters.FastaFilter;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public class FastaImportWorker extends MScanWorker {
	protected FastaImportConfig mConfig = null;
	
	/**
	 * Maps each protein ID to every record read or fetched for it. It stays null when the file
	 * import yields no records or when there are no proteins to fetch.
	 */
	protected HashMap<String,Vector<FastaRecord>> mFastaRecordsHash = null;
	
	/**
	 * Set by updateProteinsInfo to the number of IDs in mFastaRecordsHash, while mAddedSequences
	 * counts the entries that were actually written into mProteinsInfo.
	 */
	protected int mLoadedSequences = 0;
	protected int mAddedSequences = 0;
	
	public FastaImportWorker(MScanAppFrame parent, FastaImportConfig config) {
		super(parent);
		mConfig = config;
	}
	
	public Object construct() {
		// A non-null file name selects the local file; otherwise records come from the remote
		// database chosen by mConfig.mDb.
		if (mConfig.mFilename != null) importFromFile();
		else importFromNet();

		// Coverage is recomputed only after a merge into mProteinsInfo, because it reads that map.
		if (mConfig.mUpdateProteinsInfo && mConfig.mProteinsInfo != null) {
			mStatusBar.setStatus("Updating local DB...");
			updateProteinsInfo();

			if (mConfig.mUpdateCoverage && mConfig.mSamples != null) {
				mStatusBar.setStatus("Updating coverage...");
				SampleTools.updateProteinsCoverage(mConfig.mSamples, mConfig.mProteinsInfo);
			}
		}
		
		return "Done";
	}
	
	public void finished() {
		notifyFinished();
	}
	
	public HashMap<String,Vector<FastaRecord>> getRecordsHash() {
		return mFastaRecordsHash;
	}
	
	public int getLoadedCount() {
		return mLoadedSequences;
	}
	
	public int getAddedCount() {
		return mAddedSequences;
	}
	
	/* Sequences import */
	
	protected void importFromFile() {
		FastaFileReader reader = null;			// Used to read sequences from file
		Vector<FastaRecord> fastaRecords = null;		// Imported sequences
		Vector<FastaRecord> currentFastaRecords = null;
		Long start = System.currentTimeMillis();

		try {
			reader = new FastaFileReader(mConfig.mFilename, mConfig);
			// The filter keeps only records whose ID is one of the requested proteins. It is added
			// to the shared config, and clearFilters below removes it again even after an
			// MScanException.
			mConfig.addFilter(new FastaFilter() {
				public boolean accept(FastaRecord record) {
					return mConfig.mProteinsHash.containsKey(record.getId());
				}
			});
			reader.setWorker(this);
			// The reader drives this worker's progress across the whole 0 to 100 range.
			reader.setMinWorkerProgress(0d);
			reader.setMaxWorkerProgress(100d);
			fastaRecords = reader.readRecords();

		} catch (MScanException mse) {
			notifyError(mse);
		}

		// Records with the same ID share one vector in file order; for example, records A, B, A
		// give A to [A, A] and B to [B].
		if (fastaRecords != null && fastaRecords.size() != 0) {
			// Store FASTA records in HashMap
	    	mFastaRecordsHash = new HashMap<String,Vector<FastaRecord>>(fastaRecords.size());
			for (int i=0;i<fastaRecords.size();i++) {
		    	if ((currentFastaRecords = mFastaRecordsHash.get(fastaRecords.get(i).getId())) == null) {
		    		currentFastaRecords = new Vector<FastaRecord>();
			    	mFastaRecordsHash.put(fastaRecords.get(i).getId(), currentFastaRecords);
		    	}
		    	currentFastaRecords.add(fastaRecords.get(i));
			}
		}
		mConfig.clearFilters();
		
		System.out.println("FASTA import: " + (System.currentTimeMillis()-start));
        
		updateProgress("Done...", 100);
	}
	
	protected void importFromNet() {
		Vector<MsMsProteinHit> proteins = null;
		Vector<FastaRecord> fastaRecords = null;
		int selectedOption = -1;
		int blocksCount = -1;
		int fetchBlockSize = -1;
		
		// Convert proteins IDs HashMap to Vector
		proteins = new Vector<MsMsProteinHit>(mConfig.mProteinsHash.values());
		
		if (proteins != null && proteins.size() != 0) {
			try {
				// Retrieve FASTA records with multiple queries
				mFastaRecordsHash = new HashMap<String,Vector<FastaRecord>>();

				if (mConfig.mMultipleQueries) {
					// Determine number of proteins to be fetched for each query
					fetchBlockSize = (mConfig.mDb == 1) ?
							DbTools.getFetchBlockSize(1) : DbTools.getFetchBlockSize(2);

					// Determine number of blocks of multiple queries
					blocksCount = (proteins.size()/fetchBlockSize) + 1;

					for (int i=0;i<blocksCount;i++) {
						incrementProgress(100d/(double)blocksCount);
						// Thread.interrupted clears the flag. The InterruptedException stops
						// fetching and is swallowed below, so records already fetched are kept.
						if (Thread.interrupted()) throw new InterruptedException();

						try {
							mFastaRecordsHash.putAll(retrieveRecords(proteins, i, fetchBlockSize));
						} catch (MScanException mse) {
							// Once Skip all (option 2) has been chosen, later failures are skipped
							// without asking.
							if (selectedOption == 2) continue;

							selectedOption = (mParent.getDesktop() != null) ?
									showInternalOptionDialog(mParent.getDesktop(), mse.toString(), mParent.getAppName(),
								            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
								            null, new String[] {"Retry","Skip","Skip all","Cancel"}, "Cancel")
							        :
							        showOptionDialog(mParent, mse.toString(), mParent.getAppName(),
							            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
							            null, new String[] {"Retry","Skip","Skip all","Cancel"}, "Cancel");
							// Options index the button labels: 3 is Cancel and stops like an
							// interrupt, 0 is Retry and repeats the same block by stepping i back,
							// and 1 is Skip and moves on.
							if (selectedOption == 3) throw new InterruptedException();
							if (selectedOption == 0) i--;
						}
					}
				} else {
					// Retrieve FASTA records by fetching them one-by-one

					for (int i=0;i<proteins.size();i++) {
						incrementProgress(100d/(double)proteins.size());
						if (Thread.interrupted()) throw new InterruptedException();
						
						try {
							if ((fastaRecords = retrieveRecord(proteins.get(i))) != null) {
								// A protein whose lookup returns null gets no entry in the map.
								mFastaRecordsHash.put(proteins.get(i).getId(), fastaRecords);				
							}
						} catch (MScanException mse) {
							if (selectedOption == 2) continue;

							selectedOption = (mParent.getDesktop() != null) ?
									showInternalOptionDialog(mParent.getDesktop(), mse.toString(), mParent.getAppName(),
								            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
								            null, new String[] {"Retry","Skip","Skip all","Cancel"}, "Cancel")
							        :
							        showOptionDialog(mParent, mse.toString(), mParent.getAppName(),
							            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE,
							            null, new String[] {"Retry","Skip","Skip all","Cancel"}, "Cancel");
							if (selectedOption == 3) throw new InterruptedException();
							if (selectedOption == 0) i--;
						}
					}
				}
			} catch (InterruptedException ie) {
			}
			
			updateProgress("Done...", 100);
		}
	}
	
	protected HashMap<String,Vector<FastaRecord>> retrieveRecords(Vector<MsMsProteinHit> proteins, int block, int fetchBlockSize) throws MScanException {
		HashMap<String,Vector<FastaRecord>> fastaRecordsHash = null;
		Vector<FastaRecord> fastaRecords = null;
		Vector<String> ids = null;
		int index = -1;
		
		ids = new Vector<String>(fetchBlockSize);

		// Block b covers positions b*size to b*size+size-1, cut off at the end of the list; for
		// example, block 2 of size 100 over 250 proteins takes positions 200 to 249.
		for (int i=0;i<fetchBlockSize;i++) {
			if ((index = block*fetchBlockSize+i) < proteins.size()) ids.add(proteins.get(index).getId());
		}
		
		if (ids.size() > 0) {
			// Retry multiple times in case of errors
			for (int i=1;i <= mConfig.mUrlRetry; i++) {
				try {
					fastaRecordsHash = DbTools.retrieveFastaRecords(ids, mConfig.mDb);
					break;
				} catch (MScanException mte) {
					if (i == mConfig.mUrlRetry) throw new MScanException(mte.toString());
				}
			}
		} else {
			fastaRecordsHash = new HashMap<String,Vector<FastaRecord>>();
		}
		
		for (String id : fastaRecordsHash.keySet()) {
			if (!proteins.contains(new MsMsProteinHit(id))) System.out.println(id);
		}

		System.out.println(fastaRecordsHash.size());
		
		// When the bulk query returned some but not all IDs, each missing ID is fetched on its own
		// and its records are relabelled with the requested ID, so the map key and the record ID
		// agree. An empty bulk result gets no such fallback.
		if (fastaRecordsHash.size() > 0 && fastaRecordsHash.size() < ids.size()) {
			// Retrieve missing proteins one-by-one
			for (int i=0;i < ids.size();i++) {
				if (fastaRecordsHash.get(ids.get(i)) == null) {
					System.out.println("Retrying to fetch in single query mode: " + ids.get(i));
					if ((fastaRecords = retrieveRecord(new MsMsProteinHit(ids.get(i)))) != null) {
						for (int j=0;j<fastaRecords.size();j++) fastaRecords.get(j).setId(ids.get(i));
						fastaRecordsHash.put(ids.get(i), fastaRecords);
					}
				}
			}
		}
		
		System.out.println(fastaRecordsHash.size());
			
		return fastaRecordsHash;
	}
	
	protected Vector<FastaRecord> retrieveRecord(MsMsProteinHit protein) throws MScanException {
		Vector<FastaRecord> fastaRecords = null;
		
		// Returns null without querying when the protein or its ID is null.
		if (protein == null || protein.getId() == null) return fastaRecords;
		
		// Retry multiple times in case of errors
		for (int i=1;i <= mConfig.mUrlRetry; i++) {
			try {
				fastaRecords = DbTools.retrieveFastaRecord(protein.getId(), mConfig.mDb);						
				break;
			} catch (MScanException mse) {
				// Unlike retrieveRecords, the last failure is rethrown unchanged.
				if (i == mConfig.mUrlRetry) throw mse;
			}
		}
		
		return fastaRecords;
	}
	
	/* Proteins info update */
	
	protected void updateProteinsInfo() {
		Protein proteinInfo = null;
		Protein newProteinInfo = null;
		Iterator<Map.Entry<String,Vector<FastaRecord>>> iterator = null;
		Map.Entry<String,Vector<FastaRecord>> entry = null;
		
		// Also records how many IDs were loaded; when nothing was loaded, the added count is left
		// as it was.
		if (mFastaRecordsHash == null || (mLoadedSequences = mFastaRecordsHash.size()) == 0) return;
		
		iterator = mFastaRecordsHash.entrySet().iterator();
		while(iterator.hasNext()){
			entry=iterator.next();
			
			incrementProgress(100d/(double)mFastaRecordsHash.size());
			
			// Update proteins in mProteinsInfo with new information
			newProteinInfo = entry.getValue().get(0).getProtein();
			if (newProteinInfo.getId().length() == 0) continue;
			proteinInfo = mConfig.mProteinsInfo.get(newProteinInfo.getId());
			
			// If replaceSequences is false and sequence info is already available, leave old information unchanged
			if (!mConfig.mReplaceSequences && proteinInfo != null && proteinInfo.hasSequence()) continue;
			// Each new entry, or each replacement allowed by mReplaceSequences or by an old entry
			// without a sequence, adds one to mAddedSequences.
			mConfig.mProteinsInfo.put(newProteinInfo.getId(), newProteinInfo);
			mAddedSequences++;
		}	
	}
}
