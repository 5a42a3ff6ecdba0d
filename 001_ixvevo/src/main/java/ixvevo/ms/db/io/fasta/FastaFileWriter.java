/*
 * Writes FASTA output through DbFileWriter and accepts only a FastaFileWriterConfig, which fixes
 * the format to FASTA.
 */
package ixvevo.ms.db.io.fasta;

import ixvevo.common.MScanException;
import ixvevo.ms.db.io.DbFileWriter;

public class FastaFileWriter extends DbFileWriter {

    public FastaFileWriter(String filename, FastaFileWriterConfig config) throws MScanException {
        super(filename, config);

    }

}
