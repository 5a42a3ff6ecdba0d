/*
 * Holds the options for writing a protein database file: output format, append mode, and line
 * length and separator. It also holds the protein data, PTM symbols, enzymes and GenPept feature
 * flags that are read when records are built. Its fields are public and are read directly by
 * DbFileWriter and DbFileWriterWorker.
 */
package ixvevo.ms.db.io;

import java.util.HashMap;

import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.Protein;

public class DbFileWriterConfig {
    
    /**
     * Indexed by mFormat, so FORMAT_FASTA and FORMAT_GENPEPT must stay 0 and 1 to pick the
     * matching label.
     */
    public static final String[] FORMAT_STR = { "FASTA file", "GenPept flat file" };
    
    public static final int FORMAT_FASTA      = 0;
    public static final int FORMAT_GENPEPT    = 1;
    
    public static final int LINE_LENGTH       = 80;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    public int mFormat               = FORMAT_FASTA;
    public boolean mAppend           = false;
    public int mLineLength           = LINE_LENGTH;
    /**
     * Read only in the DbFileWriter constructor, so later changes do not reach a writer that
     * already exists.
     */
    public String mLineSeparator     = LINE_SEPARATOR;
    public int mDb                   = 0;
    
    public boolean mSelectedOnly                        = false;
    /**
     * Looked up by protein hit id when records are built; a hit with no entry produces no record.
     */
    public HashMap<String, Protein> mProteinInfo  = null;
    
    /**
     * PTM features need this map and cleavage features need mEnzymes; when either is null, those
     * features are skipped.
     */
    public PTMSymbolsMap mPtmsMap     = null;
    public Enzyme[] mEnzymes               = null;
    
    public boolean mGenPeptPeptides      = true;
    public boolean mGenPeptCoverage      = true;
    public boolean mGenPeptCleavage      = true;
    public boolean mGenPeptPtms          = true;
    public boolean mGenPeptPtmsShortName = true;
    public boolean mGenPeptPtmsSeparate  = true;
    
    public DbFileWriterConfig() {
        
    }
    
    
    public int getLineLength() {
        return mLineLength;
    }
    
    public String getLineSeparator() {
        return mLineSeparator;
    }
    
    
    public void setLineLength(int lineLength) {
        mLineLength = lineLength;
    }
    
    public void setLineSeparator(String lineSeparator) {
        mLineSeparator = lineSeparator;
    }
}
