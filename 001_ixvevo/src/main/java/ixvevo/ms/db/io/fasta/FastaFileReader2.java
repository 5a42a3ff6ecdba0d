/*
 * Reads a FASTA file one record at a time, so a large file need not be held in memory. The last
 * line read is kept in mLastLine, so the header that ends one record's sequence becomes the start
 * of the next call. readRecord returns null for filtered records or when no header is left, and
 * hasNext turns false once the end of file is hit. readRecords calls readRecord until then and
 * drops the nulls.
 */
package ixvevo.ms.db.io.fasta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.db.io.fasta.filters.FastaFilter;

public class FastaFileReader2 extends MScanTextFileReader {
    
    private FastaFileReaderConfig mConfig = null;
    
    private int mRecordsCount = 0;
    
    /**
     * Starts true, so the first call always reads; an empty file yields one null result before
     * this turns false.
     */
    private boolean mHasNext = true;
    
    private String mLastLine = null;
    
    public static final char SEPARATOR = (char) 1;
    public static final char COMMENT   = (char) 59;
    
    public FastaFileReader2(String filename, FastaFileReaderConfig config) throws MScanException {
        super(filename, "\nMissing FASTA file: " + filename);
        
        mConfig = config;
    }
    
    public boolean hasNext() {
        return mHasNext;
    }
    
    public int getRecordsCount() {
        return mRecordsCount;
    }
    
    public FastaRecord readRecord() throws MScanException {
        StringBuffer sequenceBuffer = null;
        String line                       = null;
        FastaRecord fastaRecord      = null;
        
        if (!isOpened()) {
            openFile();
        }
        
        if (isOpened() && hasNext()) {
            
            try {
                line = mLastLine;
                
                // On the first call, or when the lookahead line is not a header, skips ahead to
                // the next header line.
                if ((line == null) || line.isEmpty() || (line.charAt(0) != '>')) {
                    
                    while (((line = readLine()) != null) && (line.isEmpty() || (line.charAt(0) != '>'))) {
                    
                    }
                }
                
                if (line != null) {
                    
                    fastaRecord = DbTools.createFastaRecord(line, mConfig.mDb, mConfig.getIdRegExp(),
                            mConfig.getNameRegExp());
                    
                    sequenceBuffer = new StringBuffer("");
                    
                    // For ">P1", "AB", "CD", ">P2", "EF", the first call reads "ABCD" and stops
                    // with ">P2" in mLastLine. The second call starts from that line, reads "EF",
                    // hits the end of file and clears mHasNext.
                    while (((line = readLine()) != null) && (line.isEmpty() || (line.charAt(0) != '>'))) {
                        
                        // Lines starting with COMMENT are left out of the sequence; empty lines
                        // add nothing.
                        if (line.indexOf(COMMENT) != 0) sequenceBuffer.append(line);
                    }
                    
                    fastaRecord.setSequence(sequenceBuffer.toString());
                    
                    // Counted before filtering, so the count includes rejected records.
                    mRecordsCount++;
                    
                    if (!acceptRecord(fastaRecord)) {
                        
                        fastaRecord = null;
                    }
                }
                
                if (line == null) {
                    
                    mHasNext = false;
                }
            }
            catch (IOException ioe) {
                throw new MScanException("Error while reading file: " + mFilename + " (line: "
                        + mCurrentLine + ")");
            }
        }
        
        return fastaRecord;
    }
    
    public List<FastaRecord> readRecords() throws MScanException {
        FastaRecord fastaRecord = null;
        List<FastaRecord> records = new ArrayList<FastaRecord>();
        
        while (hasNext()) {
            
            fastaRecord = readRecord();
            
            if (fastaRecord != null) {
                records.add(fastaRecord);
            }
        }
        
        return records;
    }
    
    private boolean acceptRecord(FastaRecord record) {
        boolean accept = true;
        
        if (mConfig.mFilters != null) {
            
            for (FastaFilter filter : mConfig.mFilters) {
                
                if (!(accept = filter.accept(record))) {
                    
                    break;
                }
            }
        }
        
        return accept;
    }
    
    public String readLine() throws IOException {
        
        // Trimming means leading spaces before '>' or around sequence text do not matter. The
        // trimmed line is also stored as the lookahead.
        if ((mLastLine = super.readLine()) != null) {
            
            mLastLine = mLastLine.trim();
        }
        
        return mLastLine;
    }
}
