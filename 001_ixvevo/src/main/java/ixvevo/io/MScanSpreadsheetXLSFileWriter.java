/*
 * Writes a Swing JTable, or rows handed over as string vectors, into an Excel workbook in the
 * binary format through Apache POI HSSF. initializeDocument builds the workbook, its first sheet
 * and the shared fonts and cell styles. createDocument or the vector addHeader and addRow then
 * write rows at mCurrentRow, and saveDocument streams the whole workbook to the file. Once a sheet
 * holds 65536 rows, writing moves to the next sheet and repeats the header stored in mHeaderData
 * when headers are enabled. Text in angle brackets inside HTML values is underlined through rich
 * text ranges.
 */
package ixvevo.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import ixvevo.common.MScanException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class MScanSpreadsheetXLSFileWriter extends MScanSpreadsheetFileWriter {

    private HSSFWorkbook mXlsWorkbook;
    private HSSFSheet mXlsWorksheet;
    /**
     * Fonts and styles are created once per workbook and shared by all cells rather than built per
     * cell; the binary format caps how many styles one workbook may hold.
     */
    private HSSFFont mXlsUnderlineFont;
    private HSSFFont mXlsBoldFont;
    private HSSFCellStyle mXlsCellCenterStyle;
    private HSSFCellStyle mXlsCellCenterBoldStyle;
    private HSSFCellStyle mXlsCellRightStyle;
    private HSSFCellStyle mXlsCellLeftStyle;
    /**
     * Index of the next row to create on the current sheet; reset to 0 for each new sheet.
     */
    private int mCurrentRow;
    /**
     * Number of sheets created so far, which names them Sheet1, Sheet2 and so on.
     */
    private int mWorksheetsCount;
    /**
     * Last header written, kept to repeat on each new sheet; null until a header is written.
     */
    private Vector mHeaderData;


    public MScanSpreadsheetXLSFileWriter( final String filename, final boolean writeHeader ) throws MScanException {
        super( filename, writeHeader );
        
        this.mXlsWorkbook = null;
        this.mXlsWorksheet = null;
        this.mXlsUnderlineFont = null;
        this.mXlsBoldFont = null;
        this.mXlsCellCenterStyle = null;
        this.mXlsCellCenterBoldStyle = null;
        this.mXlsCellRightStyle = null;
        this.mXlsCellLeftStyle = null;
        this.mCurrentRow = 0;
        this.mWorksheetsCount = 0;
        this.mHeaderData = null;
    }


    public void initializeDocument() throws IOException {

        try {

            this.mXlsWorkbook = new HSSFWorkbook();
            // A sheet must exist before any row is written, so Sheet1 is created right away.
            this.setWorkSheet();

            this.mXlsUnderlineFont = this.mXlsWorkbook.createFont();
            this.mXlsUnderlineFont.setUnderline( HSSFFont.U_SINGLE );


            this.mXlsBoldFont = this.mXlsWorkbook.createFont();
            this.mXlsBoldFont.setBoldweight( HSSFFont.BOLDWEIGHT_BOLD );

            this.mXlsCellCenterStyle = this.mXlsWorkbook.createCellStyle();
            this.mXlsCellCenterStyle.setAlignment( HSSFCellStyle.ALIGN_CENTER );

            this.mXlsCellCenterBoldStyle = this.mXlsWorkbook.createCellStyle();
            this.mXlsCellCenterBoldStyle.setAlignment( HSSFCellStyle.ALIGN_CENTER );
            this.mXlsCellCenterBoldStyle.setFont( this.mXlsBoldFont );

            this.mXlsCellLeftStyle = this.mXlsWorkbook.createCellStyle();
            this.mXlsCellLeftStyle.setAlignment( HSSFCellStyle.ALIGN_LEFT );

            this.mXlsCellRightStyle = this.mXlsWorkbook.createCellStyle();
            this.mXlsCellRightStyle.setAlignment( HSSFCellStyle.ALIGN_RIGHT );
        }
        catch ( Exception eee ) {

            eee.printStackTrace();
            throw new IOException( "Error while opening file " + this.mFilename + " (" + eee.getMessage() + ")" );
        }
    }


    private void setWorkSheet() {

        this.mWorksheetsCount++;
        this.mCurrentRow = 0;

        this.mXlsWorksheet = this.mXlsWorkbook.createSheet( "Sheet" + this.mWorksheetsCount );
    }


    /**
     * Writes the header and all JTable rows from the current position straight into the sheet.
     */
    public void createDocument( final JTable rLayoutTable ) throws IOException {

        int iRows = -1;

        if ( this.mWorker != null ) {

            this.mWorker.mProgress = this.mMinWorkerProgress;
            this.mWorker.updateProgress( "Writing list...", (int) this.mWorker.mProgress );
        }

        try {

            if ( this.mWriteHeader ) {

                this.addHeader( rLayoutTable );
            }


            iRows = rLayoutTable.getRowCount();

            for ( int i = 0; i < iRows; i++ ) {

                this.addRow( rLayoutTable, i );

                if ( this.mWorker != null ) {

                    // Each row adds 0.95 * (max - min) / rows; with 10 to 90 and 200 rows that is
                    // 0.38 per row, ending at 86.
                    this.mWorker.mProgress += (0.95 * (this.mMaxWorkerProgress - this.mMinWorkerProgress) * ( 1 / (double) iRows ) );
                    this.mWorker.updateProgress();
                }
            }
        }
        catch ( Exception eee ) {

            eee.printStackTrace();
            throw new IOException( "Error while creating file" + this.mFilename + " (" + eee.getMessage() + ")" );
        }
    }


   /**
    * Rows are written into the sheet as they are added, so there is no table to append.
    */
   public void appendTable() throws IOException {

   }


    private void addHeader( final JTable rLayoutTable ) {

        HSSFRow xRow = null;
        HSSFCell xCell = null;

        int iColumns = -1;

        // Stores the column names so a later sheet can repeat this header.
        this.mHeaderData = new Vector<String>();
        xRow = this.mXlsWorksheet.createRow( this.mCurrentRow );
        iColumns = rLayoutTable.getColumnCount();

        for ( int i = 0; i < iColumns; i++ ) {

            // HSSF takes the column index as a short.
            xCell = xRow.createCell( (short) i );

            this.setCellValue( xCell, rLayoutTable.getColumnName( i ) );

            xCell.setCellStyle( this.mXlsCellCenterBoldStyle );

            this.mHeaderData.add( rLayoutTable.getColumnName( i ) );
        }

        this.mCurrentRow++;
    }


    public void addHeader( final Vector<String> rCellHeaders  ) {

        HSSFRow xRow = null;
        HSSFCell xCell = null;

        int iColumns = -1;

        // A null vector writes nothing and leaves the stored header and row position unchanged;
        // addHeader() also does nothing when no header was stored yet.
        if ( rCellHeaders != null ) {

            // The caller's vector itself is kept, so later changes to it appear in repeated
            // headers.
            this.mHeaderData = rCellHeaders;
            xRow = this.mXlsWorksheet.createRow( this.mCurrentRow );
            iColumns = rCellHeaders.size();

            for ( int i = 0; i < iColumns; i++ ) {

                xCell = xRow.createCell( (short) i );

                this.setCellValue( xCell, rCellHeaders.get( i ) );

                xCell.setCellStyle( this.mXlsCellCenterBoldStyle );
            }

            this.mCurrentRow++;
        }
    }


    /**
     * Writes the last stored header again.
     */
    public void addHeader() {

        this.addHeader( this.mHeaderData );
    }


    private void addRow( final JTable rLayoutTable, final int iRow ) {

        DefaultTableCellRenderer xRenderer = null;
        HSSFRow xRow = null;
        HSSFCell xCell = null;

        int iColumns = -1;

        // sheet row limit reached: continue on a new sheet
        if ( this.mCurrentRow == 65536 ) {

            // The new sheet starts at row 0, which the repeated header takes, so this data row
            // lands at row 1.
            this.setWorkSheet();

            if ( this.mWriteHeader ) {

                this.addHeader();
            }
        }

        xRow = this.mXlsWorksheet.createRow( this.mCurrentRow );
        iColumns = rLayoutTable.getColumnCount();

        for ( int i = 0; i < iColumns; i++ ) {

            xCell = xRow.createCell( (short) i );

            // Only the renderer's alignment is carried over below; its font and colors are not.
            this.setCellValue( xCell, rLayoutTable.getValueAt( iRow, i ) );
            
            xRenderer = (DefaultTableCellRenderer) rLayoutTable.getCellRenderer( iRow, i );
            switch ( xRenderer.getHorizontalAlignment() ) {

                case DefaultTableCellRenderer.CENTER:
                    xCell.setCellStyle( this.mXlsCellCenterStyle );
                    break;
                case DefaultTableCellRenderer.RIGHT:
                    xCell.setCellStyle( this.mXlsCellRightStyle );
                    break;
                case DefaultTableCellRenderer.LEFT:
                case DefaultTableCellRenderer.LEADING:
                default:
                    xCell.setCellStyle( this.mXlsCellLeftStyle );
                    break;
            }
        }

        this.mCurrentRow++;
    }


    public void addRow( final Vector<String> rCellData ) {

        HSSFRow xRow = null;
        HSSFCell xCell = null;

        int iColumns = -1;

        // Same sheet rollover as for JTable rows; cells from vectors get no alignment style.
        if ( this.mCurrentRow == 65536 ) {

            this.setWorkSheet();

            if ( this.mWriteHeader ) {

                this.addHeader();
            }
        }

        xRow = this.mXlsWorksheet.createRow( this.mCurrentRow );
        iColumns = rCellData.size();

        for ( int i = 0; i < iColumns; i++ ) {

            xCell = xRow.createCell( (short) i );

            this.setCellValue( xCell, rCellData.get( i ) );
        }

        this.mCurrentRow++;
    }


    private void setCellValue( HSSFCell rCell, Object value ) {

        String sValue = null;
        HSSFRichTextString xrtfString = null;
        char xchar = 0;
        StringBuffer xBuffer = null;
        int[] xData = null;
        Vector<int[]> xOccurences = null;

        if ( value != null ) {

            sValue = value.toString();

            // Example: after clearing, "ab<cd>e" collects "abcde" and the range [2, 4], so
            // applyFont underlines characters 2 and 3, "cd". The end index is exclusive and the
            // markers are dropped.
            if ( sValue.startsWith( "<html>" ) ) {

                sValue = this.clearHtml( sValue );
                xBuffer = new StringBuffer( "" );
                xOccurences = new Vector<int[]>();

                for ( int i = 0; i < sValue.length(); i++ ) {

                    xchar = sValue.charAt( i );

                    if ( xchar == '<' ) {

                        xData = new int[2];
                        // Offsets count only kept characters, because '<' and '>' are never
                        // appended.
                        xData[0] = xBuffer.length();

                    }
                    else if ( xchar == '>' ) {

                        xData[1] = xBuffer.length();
                        xOccurences.add( xData );
                    }
                    else {

                        xBuffer.append( xchar );
                    }
                }

                xrtfString = new HSSFRichTextString( xBuffer.toString() );

                for ( int i = 0; i < xOccurences.size(); i++ ) {

                    xData = xOccurences.get( i );
                    xrtfString.applyFont( xData[0], xData[1], this.mXlsUnderlineFont );
                }

                rCell.setCellValue( xrtfString );
            }
            else {

                rCell.setCellValue( sValue );
            }
        }
        else {

            // Null values are written as a dash.
            rCell.setCellValue( "-" );
        }
    }


    public void saveDocument() throws IOException {

        FileOutputStream xFile = null;

        try {

            // The file is created only now; until this call the workbook exists only in memory.
            xFile = new FileOutputStream( this.mFilename );

            // Serializes the whole workbook, every sheet included. Failures are printed and
            // wrapped as IOException, and the finally block closes the stream if the close above
            // was not reached.
            this.mXlsWorkbook.write( xFile );
            xFile.flush();
            xFile.close();
        }
        catch ( Exception eee ) {

            eee.printStackTrace();
            throw new IOException( "Error while writing file" + this.mFilename + " (" + eee.getMessage() + ")" );
        }
        finally {

            if ( xFile != null ) {

                try {

                    xFile.close();
                }
                catch ( IOException eee ) {

                    eee.printStackTrace();
                }
            }
        }
    }

}
