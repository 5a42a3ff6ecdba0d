/*
 * FASTA reader settings extended with options for importing into existing protein hits and
 * samples: the source file, a retry count, protein maps, and flags for updating protein info,
 * sequences and coverage. Only the constructor that sets mDb exists.
 */
package ixvevo.ms.db.io.fasta;

import java.util.Map;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsProteinHit;

public class FastaImportConfig extends FastaFileReaderConfig {
    
    public String mFilename                 = null;
    public int mUrlRetry                     = 1;
    public boolean mMultipleQueries           = true;
    public Map<String, MsMsProteinHit> mProteinsHash = null;
    public Map<String, Protein> mProteinsInfo       = null;
    public boolean mUpdateProteinsInfo        = true;
    public boolean mReplaceSequences          = false;
    public Sample[] mSamples                  = null;
    public boolean mUpdateCoverage            = true;
    
    public FastaImportConfig(int db) {
        super(db);
    }
    
}
