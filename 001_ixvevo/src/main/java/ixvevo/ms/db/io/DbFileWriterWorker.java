/*
 * Runs a database export on an MScanWorker thread: construct writes the records, and finished
 * notifies the parent. The constructor used decides the path. A non-null record vector selects
 * saveRecords; otherwise getRecord turns each protein hit into a FASTA or GenPept record, using
 * the protein info, peptides, PTM map and enzymes in the config. Errors are reported through
 * notifyError rather than thrown, and the saved count is read afterwards with
 * getSavedRecordsCount.
 */
package ixvevo.ms.db.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.db.DbRecord;
import ixvevo.ms.db.genbank.GenPeptRecord;
import ixvevo.ms.db.io.fasta.FastaRecord;
import ixvevo.ms.db.io.fasta.GenericFastaRecord;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public class DbFileWriterWorker extends MScanWorker {
    
    private String mFilename                                  = null;
    private Sample[] mSamples                                = null;
    private DbFileWriterConfig mConfig                        = null;
    /**
     * Ordered map of protein hits keyed by id. When null, saveProteinHits gathers the proteins
     * from mSamples instead.
     */
    private LinkedHashMap<String, MsMsProteinHit> mProteinsHash = null;
    private Vector<DbRecord> mRecords                   = null;
    
    private int mSavedRecords = 0;
    
    public DbFileWriterWorker(MScanAppFrame parent, String filename, DbFileWriterConfig config,
            LinkedHashMap<String, MsMsProteinHit> proteinsHash, Sample[] samples) {
        super(parent);
        
        mFilename = filename;
        
        mConfig = config;
        
        mProteinsHash = proteinsHash;
        
        mSamples = samples;
    }
    
    public DbFileWriterWorker(MScanAppFrame parent, String filename, DbFileWriterConfig config,
            Vector<DbRecord> records) {
        super(parent);
        
        mFilename = filename;
        
        mConfig = config;
        
        mRecords = records;
    }
    
    
    /**
     * Always returns "Done"; success or failure shows only through notifyError and the
     * saved-records count.
     */
    public Object construct() {
        
        if (mRecords == null) {
            
            mSavedRecords = saveProteinHits(mProteinsHash, mFilename, mConfig, mSamples);
        }
        else {
            
            mSavedRecords = saveRecords(mRecords, mFilename, mConfig);
        }
        
        return "Done";
    }
    
    public void finished() {
        notifyFinished();
    }
    
    public int getSavedRecordsCount() {
        return mSavedRecords;
    }
    
    /**
     * The writer drives progress itself over 0 to 100 as it iterates the vector. If opening or
     * writing fails, the count stays 0 and the error goes to notifyError, while the finally block
     * still closes the file and ignores any close error.
     */
    private int saveRecords(Vector<DbRecord> records, String filename, DbFileWriterConfig config) {
        int savedRecords = 0;
        
        DbFileWriter writer = null;
        
        try {
            
            writer = new DbFileWriter(filename, config);
            
            writer.setWorker(this, 0.0, 100.0);
            writer.openFile();
            
            savedRecords = writer.writeRecords(records);
        }
        catch (MScanException mse) {
            notifyError(mse);
        }
        finally {
            if (writer != null) {
                try {
                    writer.closeFile();
                }
                catch (MScanException e) {}
            }
        }
        
        return savedRecords;
    }
    
    private int saveProteinHits(LinkedHashMap<String, MsMsProteinHit> proteinHitsHash, String filename,
            DbFileWriterConfig config, Sample[] samples) {
        int savedRecords = 0;
        
        Iterator<Map.Entry<String, MsMsProteinHit>> iterator = null;
        DbRecord record                                          = null;
        DbFileWriter writer                                       = null;
        
        // Without a ready map, the proteins are collected from the samples, so at least one of the
        // two must be given.
        if (proteinHitsHash == null) {
            proteinHitsHash = SampleTools.getProteins(samples);
        }
        
        try {
            writer = new DbFileWriter(filename, config);
            
            writer.openFile();
            
            iterator  = proteinHitsHash.entrySet().iterator();
            
            while (iterator.hasNext()) {
                
                // getRecord returns null when the hit has no protein info or the format is neither
                // FASTA nor GenPept; such hits are skipped but still advance progress.
                record = getRecord((iterator.next()).getValue(), samples, config);
                
                if (record != null) {
                    
                    savedRecords += writer.writeRecord(record);
                }
                
                // Dividing by a double keeps the fraction: 8 hits advance 12.5 each and reach 100
                // together, whereas integer division would give 12 each and stop at 96.
                incrementProgress(100 / (double) proteinHitsHash.size());
            }
        }
        catch (MScanException mse) {
            notifyError(mse);
        }
        finally {
            if (writer != null) {
                try {
                    writer.closeFile();
                }
                catch (MScanException e) {}
            }
        }
        
        return savedRecords;
    }
    
    /**
     * Builds the record for one hit from the protein stored under the hit's id in mProteinInfo. A
     * FASTA record carries only the protein, while a GenPept record also gets peptide, coverage,
     * PTM and cleavage features as the config flags allow. Returns null when the id is missing
     * from the map.
     */
    private DbRecord getRecord(MsMsProteinHit proteinHit, Sample[] samples, DbFileWriterConfig config) {
        Vector<MsMsPeptideHit> peptidesList = null;
        Protein protein                          = null;
        DbRecord record                    = null;
        
        protein     = config.mProteinInfo.get(proteinHit.getId());
        
        if (protein != null) {
            
            if (config.mFormat == DbFileWriterConfig.FORMAT_FASTA) {
                
                record = new GenericFastaRecord("");
                
                ((FastaRecord) record).setProtein(protein);
            }
            else if (config.mFormat == DbFileWriterConfig.FORMAT_GENPEPT) {
                
                record = new GenPeptRecord(protein);
                
                // The peptide list is fetched from the samples once and shared by the three
                // feature kinds that use it. Cleavage features need only the enzymes.
                if (config.mGenPeptPeptides || config.mGenPeptPtms || config.mGenPeptCoverage) {
                    
                    peptidesList = SampleTools.getProteinPeptidesList(proteinHit, samples);
                }
                
                if (config.mGenPeptPeptides) {
                    
                    ((GenPeptRecord) record).setPeptideFeatures(peptidesList);
                }
                
                if (config.mGenPeptCoverage) {
                    
                    ((GenPeptRecord) record).setCoverageFeatures(peptidesList);
                }
                
                // PTM features need a symbol map.
                if (config.mGenPeptPtms && (config.mPtmsMap != null)) {
                        
                        ((GenPeptRecord) record).setPtmFeatures(peptidesList, config.mPtmsMap,
                                config.mGenPeptPtmsShortName, config.mGenPeptPtmsSeparate);
                }
                
                if (config.mGenPeptCleavage && (config.mEnzymes != null)) {
                    
                    ((GenPeptRecord) record).setCleavageFeatures(config.mEnzymes);
                }
            }
        }
        
        return record;
    }
}
