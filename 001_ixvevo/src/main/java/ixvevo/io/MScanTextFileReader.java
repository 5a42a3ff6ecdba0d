/*
 * Reads text line by line from a file on disk, from a resource when the fromJar flag is set, or
 * from a Reader the caller supplies. The constructors check the file and fetch its line separator.
 * openFile builds a decompressing input stream through MScanSystemTools and wraps it in a
 * BufferedReader, and closeFile tears it down again. readLine adds up characters plus separator
 * lengths in mBytesReaded and divides by the file size to report progress to an optional worker.
 * readLines drains the rest of the input into a list.
 */
package ixvevo.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import ixvevo.common.MScanException;
import ixvevo.system.MScanSystemTools;

/**
 * This class is a wrapper of a Reader class introducing some basic capabilities like canonical open, reopen and close of a file
 * and the detection of GZIP file (internally using an InputStreamReader).
 *
 */
public class MScanTextFileReader extends MScanFileReader {

    public static final String COMMENT = "#";

    /**
     * Non-null exactly while the file is open; isOpened tests only this field.
     */
    protected BufferedReader mBuffer = null;
    protected boolean mFromJar = true;
    protected boolean mGzip = false;
    /**
     * Characters read plus one separator per line, used as a byte estimate for progress; it is
     * exact only when each character is one byte.
     */
    protected long mBytesReaded = 0;
    protected int mCurrentLine = 0;
    protected String mSeparator = null;
    protected long mSeparatorLength = 0;
    /**
     * True when openFile built mReader itself; closeFile then drops it so a reopen starts a new
     * stream, while a Reader passed to the constructor stays in place.
     */
    private boolean mOwnsReader = false;


    public MScanTextFileReader( final String filename, final boolean fromJar, String errorMessage ) throws MScanException {

        super( filename );

        if ( this.mFilename != null ) {

            this.mFromJar = fromJar;

            if ( !fromJar ) {

                File xFile = new File( filename );

                // A missing, unreadable or directory path fails at construction rather than in
                // openFile; the caller's message replaces the default one when given.
                if ( !xFile.exists() || !xFile.canRead() || xFile.isDirectory() ) {

                    errorMessage = errorMessage != null ? errorMessage : "Missing file: " + filename;
                    throw new MScanException( errorMessage );
                }

                // The size is set here only for files on disk.
                this.mFilesize = xFile.length();
            }

            this.setLineSeparator(  MScanSystemTools.getLineSeparator( this.mFilename, this.mFromJar ) );
        }
        else {
            
            errorMessage = errorMessage != null ? errorMessage : "Missing file: " + filename;
            throw new MScanException( errorMessage );
        }
    }


    public MScanTextFileReader( final String filename, final String errorMessage ) throws MScanException {

        this( filename, false, errorMessage );
    }


    public MScanTextFileReader( final String filename ) throws MScanException {

        this( filename, false, null );
    }
    
    
    public MScanTextFileReader( final Reader reader, final String readerName ) throws MScanException {
        
        super( readerName );
        
        // No file check, separator or size is set; openFile wraps this reader directly, and
        // mSeparatorLength stays 0.
        this.mReader = reader;
    }

    
    public boolean isOpened() {

        if ( this.mBuffer != null ) {

            return true;
        }
        return false;
    }

    
    public boolean isFromJar() {
        
        return this.mFromJar;
    }

    
    public boolean isGzip() {
        
        return this.mGzip;
    }
    
    
    public String getLineSeparator() {
        
        return this.mSeparator;
    }
    
    
    protected void setLineSeparator( final String separator ) {
        
        this.mSeparator = separator;
        this.mSeparatorLength = this.mSeparator.length();
    }

    
    public void openFile() throws MScanException  {

        this.openFile( null );
    }


    public void openFile( String errorMessage ) throws MScanException  {

        InputStream inputStream = null;
        
        // On a reader that is already open this does nothing, so the read position is kept.
        if ( this.isOpened() == false ) {

            try {

                if ( this.mReader == null ) {

                    inputStream = MScanSystemTools.getInputStream( this.mFilename, this.mFromJar );

                    inputStream = MScanSystemTools.decompressStream( inputStream );

                    // mGzip follows the stream type that decompressStream returns.
                    if ( inputStream instanceof GZIPInputStream ) {

                        this.mGzip = true;
                    }

                    // Decodes with the platform default charset.
                    this.mReader = new InputStreamReader( inputStream );
                    this.mOwnsReader = true;
                }

                this.mBuffer = new BufferedReader( this.mReader );
            }
            catch ( IOException xIOException ) {

                System.out.println( xIOException );

                errorMessage = ( errorMessage != null ) ? errorMessage : "Error while opening file:\n " + this.mFilename;
                throw new MScanException( errorMessage );
            }
        }
    }


    public void reopenFile() throws MScanException {

        // The close must come first because openFile ignores calls while a buffer is open; for
        // owned readers the source is then read from its start.
        this.closeFile();

        this.openFile( );
    }


    public void closeFile() throws MScanException {

        this.closeFile( null );
    }


    public void closeFile( String errorMessage ) throws MScanException {

        try {

            if ( this.mBuffer != null ) {

                // Closing the BufferedReader also closes the Reader and stream under it.
                this.mBuffer.close();
                this.mBuffer = null;

                if ( this.mOwnsReader ) {

                    this.mReader = null;
                    this.mOwnsReader = false;
                }
            }
        }
        catch ( IOException exception ) {

            errorMessage = ( errorMessage != null ) ? errorMessage : "Error while closing file:\n " + this.mFilename;
            throw new MScanException( errorMessage );
        }
    }


    /**
     * mark and reset act on the buffer, so the file must be open.
     */
    public void mark( int iReadAheadLimit ) throws IOException {

        this.mBuffer.mark( iReadAheadLimit );
    }


    public void reset() throws IOException {

        this.mBuffer.reset();
    }

    /**
     * Reads the next line and, if requested, reports the progress scaled by the given factor.
     */
    public String readLine( final boolean update, final double scale ) throws IOException {

        String line = null;

        // Incremented before the read, so a call that hits the end of input still counts a line.
        this.mCurrentLine++;

        if ( ( line = this.mBuffer.readLine() ) != null ) {

            this.mBytesReaded += line.length() + mSeparatorLength;
        }

        if ( update && this.mWorker != null ) {

            // Example: range 0 to 100, scale 0.5, 500 of 1000 bytes read gives 0 + 0.5 * 100 * 0.5
            // = 25.
            this.mWorker.updateProgress( this.mMinWorkerProgress + ( scale * ( this.mMaxWorkerProgress - this.mMinWorkerProgress ) * ( (double) this.mBytesReaded / this.mFilesize ) ) );
        }

        return line;
    }


    public String readLine() throws IOException {

        return this.readLine( false, 0 );
    }


    public ArrayList<String> readLines() throws MScanException {

        ArrayList<String> lines = null;
        String line = null;

        try {

            // Returns null rather than an empty list when the file is not open; otherwise reads
            // from the current position to the end.
            if ( this.mBuffer != null ) {

                lines = new ArrayList<String>();

                while ( ( line = this.readLine( ) ) != null ) {
                    
                    lines.add( line );
                }
            }
        }
        catch ( IOException xIOException ) {

            // Only the message survives the conversion to MScanException.
            throw new MScanException( xIOException.getMessage() );
        }

        return lines;
    }
}
