/*
 * Renders a Swing JTable, or rows handed over as string vectors, into an A4 PDF document with
 * iText. The document holds one table. Calls must run in order: initializeDocument creates the
 * document and binds it to the output file. Then either createDocument copies the whole JTable, or
 * the vector addHeader and addRow fill the table and appendTable adds it. Finally saveDocument
 * closes the document so its content reaches the file. The table lives in mPdfTable and is filled
 * cell by cell, taking text, bold weight, color, alignment and background from the JTable's
 * renderers.
 */
package ixvevo.io;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import ixvevo.common.MScanException;

public final class MScanSpreadsheetPDFFileWriter extends MScanSpreadsheetFileWriter {

    /**
     * Open iText document; null until initializeDocument succeeds, and reset to null when opening
     * fails.
     */
    private Document mPdfDocument;
    /**
     * Table being filled; initializeTable fixes its column count, so each row must supply exactly
     * that many cells to line up.
     */
    private PdfPTable mPdfTable;
    /**
     * Shared 9 point Helvetica fonts; createStringCell copies them before coloring, while header
     * cells use the bold one directly.
     */
    private Font mRegularFont;
    private Font mBoldFont;


    public MScanSpreadsheetPDFFileWriter( final String filename, final boolean writeHeader ) throws MScanException {
        super( filename, writeHeader );
        this.mPdfDocument = null;
        this.mPdfTable = null;
        this.mRegularFont = new Font( Font.HELVETICA, 9 );
        this.mBoldFont = new Font( Font.HELVETICA, 9, Font.BOLD );
    }


    public void initializeDocument() throws IOException {

        try {

            this.mPdfDocument = new Document();
            // The writer has to be attached before open(); it streams the document into the file
            // created here. A FileNotFoundException from the stream passes up as an IOException
            // without the wrapping below.
            PdfWriter.getInstance( this.mPdfDocument, new FileOutputStream( this.mFilename ) );

            this.mPdfDocument.open();
            this.mPdfDocument.setPageSize( PageSize.A4 );
        }
        catch ( DocumentException dee ) {

            this.mPdfDocument = null;
            throw new IOException( "Error while opening file " + this.mFilename + " (" + dee.getMessage() + ")" );
        }
    }


    /**
     * Fills the table in one pass and adds it to the document; initializeDocument must have run
     * first, or mPdfDocument is null.
     */
    public void createDocument( final JTable rLayoutTable ) throws IOException {

        TableColumn xColumn = null;
        DefaultTableColumnModel xColumnModel = null;
        float[] xColumnWidth = null;
        String xHeaderString = null;

        int iRows = -1;
        int iColumns = -1;

        // The worker is optional; progress restarts at the lower bound of the range held by the
        // superclass.
        if ( this.mWorker != null ) {

            this.mWorker.mProgress = this.mMinWorkerProgress;
            this.mWorker.updateProgress( "Writing list...", (int) this.mWorker.mProgress );
        }

        try {

            iColumns = rLayoutTable.getColumnCount();
            iRows = rLayoutTable.getRowCount();

            xColumnModel = (DefaultTableColumnModel) rLayoutTable.getColumnModel();
            xColumnWidth = new float[iColumns];

            for ( int i = 0; i < iColumns; i++ ) {

                xColumn = xColumnModel.getColumn( i );
                // Preferred pixel widths become relative weights. With setWidthPercentage(100) the
                // table spans the page width, so widths 75, 150 and 75 give columns of 25%, 50%
                // and 25%.
                xColumnWidth[i] = xColumn.getPreferredWidth();
            }

            this.initializeTable( iColumns );
            // setWidths rejects an array whose length differs from the column count with a
            // DocumentException, reported below as an IOException.
            this.mPdfTable.setWidths( xColumnWidth );

            if ( this.mWriteHeader ) {

                this.addHeader( rLayoutTable );
            }


            for ( int i = 0; i < iRows; i++ ) {

                this.addRow( rLayoutTable, i );

                if ( this.mWorker != null ) {

                    // Each row adds an equal share of 95% of the range: with 10 to 90 and 200 rows
                    // that is 0.95 * 80 / 200 = 0.38 per row, ending at 86 rather than 90.
                    this.mWorker.mProgress += (0.95 * (this.mMaxWorkerProgress - this.mMinWorkerProgress) * ( 1 / (double) iRows ) );
                    this.mWorker.updateProgress();
                }
            }

            // The table reaches the document only here, after all rows; it is written out when
            // saveDocument closes the document.
            this.mPdfDocument.add( this.mPdfTable );
        }
        catch ( DocumentException dee ) {

            throw new IOException( "Error while creating file " + this.mFilename + " (" + dee.getMessage() + ")" );
        }
    }


    /**
     * Replaces any current table; cells added afterwards wrap to a new row after every iColumns
     * cells.
     */
    private void initializeTable( final int iColumns ) {

        this.mPdfTable = new PdfPTable( iColumns );
        this.mPdfTable.setWidthPercentage( 100 );
    }


    /**
     * Adds the table built by the vector-based addHeader and addRow, which only fill mPdfTable, to
     * the document.
     */
    public void appendTable() throws IOException {

        try {

            this.mPdfDocument.add( this.mPdfTable );
        }
        catch ( DocumentException dee ) {

            throw new IOException( "Error while creating file " + this.mFilename + " (" + dee.getMessage() + ")" );
        }
    }


    /**
     * One bold cell per column name. Alignment and background come from the header's default
     * renderer, which must be a DefaultTableCellRenderer or the cast throws ClassCastException.
     */
    private void addHeader( final JTable rLayoutTable ) {

        PdfPCell xCell = null;
        DefaultTableCellRenderer xRenderer = null;

        int iColumns = -1;

        iColumns = rLayoutTable.getColumnCount();
        xRenderer = (DefaultTableCellRenderer) rLayoutTable.getTableHeader().getDefaultRenderer();


        for ( int i = 0; i < iColumns; i++ ) {

            xCell = new PdfPCell( new Paragraph( rLayoutTable.getColumnName( i ), this.mBoldFont ) );

            // Swing alignment constants map to iText ones; LEADING and any unknown value fall back
            // to left.
            switch ( xRenderer.getHorizontalAlignment() ) {

                case DefaultTableCellRenderer.CENTER:
                    xCell.setHorizontalAlignment( Cell.ALIGN_CENTER );
                    break;
                case DefaultTableCellRenderer.RIGHT:
                    xCell.setHorizontalAlignment( Cell.ALIGN_RIGHT );
                    break;
                case DefaultTableCellRenderer.LEFT:
                case DefaultTableCellRenderer.LEADING:
                default:
                    xCell.setHorizontalAlignment( Cell.ALIGN_LEFT );
                    break;
            }

            xCell.setBackgroundColor( xRenderer.getBackground() );

            this.mPdfTable.addCell( xCell );
        }
    }


    /**
     * Creates the table on first use, sized to this vector, so the first header or row vector
     * fixes the column count for everything after it.
     */
    public void addHeader( final Vector<String> rAdditionalHeader ) {

        PdfPCell xCell = null;

        int iColumns = -1;

        iColumns = rAdditionalHeader.size();

        if ( this.mPdfTable == null ) {

            this.initializeTable( iColumns );
        }

        for ( int i = 0; i < iColumns; i++ ) {

            xCell = new PdfPCell( new Paragraph( rAdditionalHeader.get( i ), this.mBoldFont ) );

            this.mPdfTable.addCell( xCell );
        }
    }


    private void addRow( final JTable rLayoutTable, final int iRow ) {

        Object xObject = null;
        DefaultTableCellRenderer xInternalRenderer = null;
        Component xRenderer = null;
        PdfPCell xCell = null;

        int iColumns = -1;
        boolean bBold = false;
        Color xForeground = null;

        iColumns = rLayoutTable.getColumnCount();

        for ( int i = 0; i < iColumns; i++ ) {

            // The component that paints this cell supplies the bold state, text color and
            // background copied into the PDF.
            xRenderer = getRendererComponent( rLayoutTable, iRow, i );
            bBold = xRenderer.getFont().isBold();
            xForeground = xRenderer.getForeground();

            xObject = rLayoutTable.getValueAt( iRow, i );
            if ( xObject != null ) {

                xCell = this.createStringCell( xObject.toString(), bBold, xForeground );
            }
            else {
                // Null values print as a dash in regular black text, while alignment and
                // background still follow the renderer.
                xCell = this.createStringCell( "-", false, Color.black );
            }


            // The cast to DefaultTableCellRenderer is needed to read the alignment; another
            // renderer type throws ClassCastException, which createDocument does not catch.
            xInternalRenderer = (DefaultTableCellRenderer) rLayoutTable.getCellRenderer( iRow, i );

            switch ( xInternalRenderer.getHorizontalAlignment() ) {

                case DefaultTableCellRenderer.CENTER:
                    xCell.setHorizontalAlignment( Cell.ALIGN_CENTER );
                    break;
                case DefaultTableCellRenderer.RIGHT:
                    xCell.setHorizontalAlignment( Cell.ALIGN_RIGHT );
                    break;
                case DefaultTableCellRenderer.LEFT:
                case DefaultTableCellRenderer.LEADING:
                default:
                    xCell.setHorizontalAlignment( Cell.ALIGN_LEFT );
                    break;
            }

            xCell.setVerticalAlignment( Cell.ALIGN_MIDDLE );
            xCell.setBackgroundColor( xRenderer.getBackground() );

            this.mPdfTable.addCell( xCell );
        }
    }


    public void addRow( final Vector<String> rStringCells  ) {

        Object xObject = null;
        PdfPCell xCell = null;

        int iColumns = -1;

        iColumns = rStringCells.size();

        // Sized from this row when no header came first; cells use regular black text and the
        // default alignment.
        if ( this.mPdfTable == null ) {

            this.initializeTable( iColumns );
        }

        for ( int i = 0; i < iColumns; i++ ) {

            xObject = rStringCells.get( i );
            if ( xObject != null ) {

                xCell = this.createStringCell( xObject.toString(), false, Color.black );
            }
            else {
                xCell = this.createStringCell( "-", false, Color.black );
            }

            this.mPdfTable.addCell( xCell );
        }
    }


    /**
     * Builds a cell from the given text; for HTML text, parts enclosed in angle brackets
     * (after clearing the HTML) are written underlined.
     */
    private PdfPCell createStringCell( String sValue, boolean bBold, Color rColor ) {

        PdfPCell xCell = null;
        Paragraph xParagraph = null;
        StringBuffer xBuffer = null;
        StringBuffer xUnderLineBuffer = null;
        char xchar = 0;
        boolean bUnderline = false;
        Font xFont = null;

        // A copy, so setting the color leaves the shared fonts used by other cells unchanged.
        xFont = new Font( bBold ? this.mBoldFont : this.mRegularFont );
        xFont.setColor( rColor );

        xParagraph = new Paragraph();

        // Only text starting with the html tag is scanned for markers; other text becomes one
        // plain chunk.
        if ( sValue.startsWith( "<html>" ) ) {

            sValue = this.clearHtml( sValue );
            xBuffer = new StringBuffer( "" );
            xUnderLineBuffer = new StringBuffer( "" );

            // Example: after clearing, "ab<cd>e" gives plain "ab" at the '<', underlined "cd" at
            // the '>', and plain "e" flushed after the loop.
            for ( int i = 0; i < sValue.length(); i++ ) {

                xchar = sValue.charAt( i );

                if ( xchar == '<' ) {

                    bUnderline = true;

                    if ( xBuffer.length() > 0 ) {

                        xParagraph.add( new Chunk( xBuffer.toString(), xFont ) );
                        xBuffer = new StringBuffer( "" );
                    }
                }
                else if ( xchar == '>' ) {

                    bUnderline = false;

                    xParagraph.add( this.createUnderlineChunk( xUnderLineBuffer.toString(), xFont ) );
                    xUnderLineBuffer = new StringBuffer( "" );
                }
                else {

                    if ( bUnderline ) {

                        xUnderLineBuffer.append( xchar );
                    }
                    else {

                        xBuffer.append( xchar );
                    }
                }
            }

            if ( xBuffer.length() > 0 ) {

                xParagraph.add( new Chunk( xBuffer.toString(), xFont ) );
            }

            // A '<' that is never closed still underlines the text that followed it.
            if ( xUnderLineBuffer.length() > 0 ) {

                xParagraph.add( this.createUnderlineChunk( xUnderLineBuffer.toString(), xFont ) );
            }
        }
        else {

            xBuffer = new StringBuffer( sValue );

            xParagraph.add( new Chunk( xBuffer.toString(), xFont ) );
        }

        xCell = new PdfPCell( xParagraph );
        
        return xCell;
    }


    private Chunk createUnderlineChunk( String sValue, Font xFont ) {

        Chunk xChunk = null;

        xChunk = new Chunk( sValue, xFont );
        // Underline 0.1 units thick, drawn 1 unit below the baseline.
        xChunk.setUnderline( 0.1F, -1F );

        return xChunk;
    }

    public void saveDocument() throws IOException {

        try {

            // Closing finishes the PDF and closes the stream opened in initializeDocument. Any
            // exception, including a NullPointerException when no document was opened, becomes an
            // IOException.
            this.mPdfDocument.close();
        }
        catch ( Exception eee ) {

            throw new IOException( "Error while writing file " + this.mFilename + " (" + eee.getMessage() + ")" );
        }
    }
}
