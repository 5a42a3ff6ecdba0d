/*
 * Writes database records as text, either one DbRecord at a time or a whole collection, using a
 * DbFileWriterConfig for line length, line separator, append mode and format label. The
 * constructor applies the separator, and openFile must be called before writing. Each write asks
 * the record to render itself into this writer, and a running total of written records is kept
 * across calls.
 */
package ixvevo.ms.db.io;

import java.util.Collection;

import ixvevo.common.MScanException;
import ixvevo.io.MScanTextFileWriter;
import ixvevo.ms.db.DbRecord;

public class DbFileWriter extends MScanTextFileWriter {
    
    private DbFileWriterConfig mConfig = null;
    
    private int mRecordsCount = 0;
    
    public DbFileWriter(String filename, DbFileWriterConfig config) throws MScanException {
        super(filename);
        
        mConfig = config;
        setLineSeparator(config.getLineSeparator());
    }
    
    /**
     * Opens in append mode when mAppend is set. The format name in the error message is looked up
     * in FORMAT_STR by mFormat.
     */
    public void openFile() throws MScanException {
        super.openFile(mConfig.mAppend, false,
                "Error while opening " + DbFileWriterConfig.FORMAT_STR[mConfig.mFormat] + " file");
    }
    
    public int getRecordsCount() {
        return mRecordsCount;
    }
    
    /**
     * A null record writes nothing and returns 0, so the running total is unchanged.
     */
    public int writeRecord(DbRecord record) throws MScanException {
        int counter = 0;
        
        if (record != null) {
            
            record.writeRecord(this, mConfig.mLineLength);
            
            counter = 1;
        }
        
        mRecordsCount += counter;
        
        return counter;
    }
    
    public int writeRecords(Collection<? extends DbRecord> records) throws MScanException {
        int counter = 0;
        
        if (records != null) {
            
            for (DbRecord record : records) {
                
                if (record != null) {
                    
                    record.writeRecord(this, mConfig.mLineLength);
                    
                    counter ++;
                }
                
                // Each element, null or not, advances progress by (mMaxWorkerProgress -
                // mMinWorkerProgress) / records.size(); a range of 100 over 4 records adds 25 per
                // element.
                if (mWorker != null) {
                    
                    mWorker.incrementProgress((mMaxWorkerProgress - mMinWorkerProgress) / records.size());
                }
            }
        }
        
        mRecordsCount += counter;
        
        return counter;
    }
}
