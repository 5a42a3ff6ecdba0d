/*
 * DbFileWriter settings preset to FASTA output; the int constructor chains to the default one and
 * then sets mDb.
 */
package ixvevo.ms.db.io.fasta;

import ixvevo.ms.db.io.DbFileWriterConfig;

public class FastaFileWriterConfig extends DbFileWriterConfig {
    
    public FastaFileWriterConfig() {
        mFormat = DbFileWriterConfig.FORMAT_FASTA;
    }
    
    public FastaFileWriterConfig(int db) {
        this();
        
        mDb = db;
    }
    
    
}
