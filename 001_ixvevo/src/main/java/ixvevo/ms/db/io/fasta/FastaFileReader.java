/*
 * Parses a whole FASTA file in one pass into a vector of FastaRecord objects and closes the file
 * when done. readRecords picks one of two parsers by the config's mDb. The standard parser builds
 * one record per header line and drops those the configured filters reject. The other splits each
 * header on SEPARATOR into several records that share the sequence lines that follow. Both skip
 * empty lines and lines starting with COMMENT, and both build records through
 * DbTools.createFastaRecord with the config's id and name patterns.
 */
package ixvevo.ms.db.io.fasta;

import java.io.IOException;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileReader;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.db.io.fasta.filters.FastaFilter;

/**
 * Reads FASTA records from a FASTA file, from any supported data base.
 */
public final class FastaFileReader extends MScanTextFileReader {
    
    private FastaFileReaderConfig mConfig = null;
    
    /**
     * Number of header lines seen by the standard parser, counted before filtering, so it can
     * exceed the number of records returned.
     */
    private int mRecordsCount = 0;
    
    public static final char SEPARATOR = (char) 1;
    public static final char COMMENT   = (char) 59;
    
    /**
     * Creates a FastaFileReader for the given file.
     * 
     * @param filename The full path of the FASTA file to be read.
     * @param config The reader configuration.
     * @throws MScanException
     */
    public FastaFileReader(String filename, FastaFileReaderConfig config) throws MScanException {
        super(filename, "\nMissing FASTA file: " + filename);
        
        mConfig = config;
    }
    
    
    public Vector<FastaRecord> readRecords() throws MScanException {
        Vector<FastaRecord> recordsList = null;
        
        // An mDb of 1 selects the multi-entry header parser; every other value uses the standard
        // one.
        recordsList = (mConfig.mDb == 1) ? readNcbiRecords() : readStandardRecords();
        
        return recordsList;
    }
    
    public int getRecordsCount() {
        return mRecordsCount;
    }
    
    /**
     * A record is completed only when the next header or the end of file is reached, since its
     * sequence may span many lines. Returns null without reading when the file could not be opened
     * and mBuffer is null.
     */
    private Vector<FastaRecord> readStandardRecords() throws MScanException {
        Vector<FastaRecord> recordsList = null;
        String line                       = null;
        FastaRecord fastaRecord      = null;
        StringBuffer sequenceBuffer = null;
        
        if (!isOpened()) {
            openFile();
        }
        
        if (mBuffer != null) {
            
            try {
                recordsList = new Vector<FastaRecord>();
                while ((line = readLine()) != null) {
                    
                    // Checking the length first keeps charAt(0) from failing on empty lines.
                    if ((line.length() != 0) && (line.charAt(0) != FastaFileReader.COMMENT)) {
                        
                        if (line.charAt(0) == '>') {
                            
                            mRecordsCount++;
                            
                            // Flushes the previous record. A header followed by no sequence lines
                            // keeps whatever sequence it was created with.
                            if (fastaRecord != null) {
                                
                                if (sequenceBuffer != null) {
                                    
                                    fastaRecord.setSequence(sequenceBuffer.toString());
                                }
                                
                                sequenceBuffer = null;
                                
                                recordsList.add(fastaRecord);
                            }
                            
                            fastaRecord = DbTools.createFastaRecord(line, mConfig.mDb,
                                    mConfig.getIdRegExp(), mConfig.getNameRegExp());
                            
                            // Filters run in list order and stop at the first rejection. A
                            // rejected record becomes null, so its sequence lines fall past the
                            // branch below and are dropped.
                            if (mConfig.mFilters != null) {
                                
                                boolean accept = true;
                                for (FastaFilter filter : mConfig.mFilters) {
                                    
                                    if (!(accept = filter.accept(fastaRecord))) {
                                        
                                        break;
                                    }
                                }
                                
                                if (!accept) {
                                    
                                    fastaRecord = null;
                                }
                            }
                        }
                        else if (fastaRecord != null) {
                            
                            if (sequenceBuffer == null) {
                                
                                sequenceBuffer = new StringBuffer("");
                            }
                            
                            sequenceBuffer.append(line);
                        }
                    }
                }
                
                // The last record has no header after it, so it is flushed here.
                if (fastaRecord != null) {
                    
                    if (sequenceBuffer != null) {
                        
                        fastaRecord.setSequence(sequenceBuffer.toString());
                    }
                    
                    recordsList.add(fastaRecord);
                }
            }
            catch (IOException ioe) {
                // Closes the file before rethrowing so it is not left open; the message reports
                // mCurrentLine.
                closeFile();
                throw new MScanException("Error while reading file: " + mFilename + " (line: "
                        + mCurrentLine + ")");
            }
        }
        
        closeFile();
        
        return recordsList;
    }
    
    /**
     * Sequence lines accumulate into one buffer that is given to every record from the preceding
     * header, so entries joined on one header line end up with identical sequences. Returns null
     * when mBuffer is null.
     */
    private Vector<FastaRecord> readNcbiRecords() throws MScanException {
        Vector<FastaRecord> recordsList            = null;
        Vector<FastaRecord> currentLineRecordsList = null;
        String line                       = null;
        int index                          = -1;
        StringBuffer sequenceBuffer = null;
        
        if (!isOpened()) {
            openFile();
        }
        
        if (mBuffer != null) {
            
            try {
                recordsList = new Vector<FastaRecord>();
                
                while ((line = readLine()) != null) {
                    
                    if ((line.length() != 0) && (line.charAt(0) != FastaFileReader.COMMENT)) {
                        
                        if (line.charAt(0) == '>') {
                            
                            // Flushes the group from the previous header before starting a new
                            // group.
                            if (currentLineRecordsList != null) {
                                
                                for (int i = 0; i < currentLineRecordsList.size(); i++) {
                                    
                                    if (sequenceBuffer != null) {
                                        
                                        currentLineRecordsList.get(i).setSequence(sequenceBuffer.toString());
                                    }
                                    
                                    recordsList.add(currentLineRecordsList.get(i));
                                }
                                
                                sequenceBuffer = null;
                            }
                            
                            currentLineRecordsList = new Vector<FastaRecord>();
                            
                            // a single header line may hold several entries joined by SEPARATOR
                            while ((index = line.indexOf(FastaFileReader.SEPARATOR)) != -1) {
                                
                                // Each pass cuts off the text before the next SEPARATOR as one
                                // entry. A header holding two SEPARATOR characters gives two
                                // entries from the loop and a third from the remainder after it,
                                // three records in all; only the first keeps the leading '>'.
                                currentLineRecordsList.add(DbTools.createFastaRecord(line.substring(0, index),
                                        mConfig.mDb, mConfig.getIdRegExp(), mConfig.getNameRegExp()));
                                
                                line = line.substring(index + 1);
                            }
                            
                            currentLineRecordsList.add(DbTools.createFastaRecord(line, mConfig.mDb,
                                    mConfig.getIdRegExp(), mConfig.getNameRegExp()));
                        }
                        else if (currentLineRecordsList != null) {
                            
                            if (sequenceBuffer == null) {
                                
                                sequenceBuffer = new StringBuffer("");
                            }
                            
                            sequenceBuffer.append(line);
                        }
                    }
                }
                
                // Flushes the final header group, which has no later header to trigger it.
                if (currentLineRecordsList != null) {
                    
                    for (int i = 0; i < currentLineRecordsList.size(); i++) {
                        
                        if (sequenceBuffer != null) {
                            
                            currentLineRecordsList.get(i).setSequence(sequenceBuffer.toString());
                        }
                        
                        recordsList.add(currentLineRecordsList.get(i));
                    }
                }
            }
            catch (IOException ioe) {
                closeFile();
                throw new MScanException("Error while reading file: " + mFilename + " (line: "
                        + mCurrentLine + ")");
            }
        }
        
        closeFile();
        
        return recordsList;
    }
    
    /**
     * Both parsers read through this override, which delegates to the base reader with fixed
     * arguments.
     */
    public String readLine() throws IOException {
        
        return super.readLine(true, 1);
    }
}
