/*
 * Writes one two-column Swing table to PDF and to XLS through the same three calls:
 * initializeDocument, createDocument and saveDocument. It then reads each file back with the PDF
 * text extractor and Apache POI. In both formats the header row comes first, HTML cell markup is
 * reduced to its text with &nbsp; shown as a space, and a null cell is written as "-". The XLS
 * check also finds the underlined part kept as a rich-text formatting run.
 */
package ixvevo.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class MScanSpreadsheetFileWriterTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  /**
   * The second row's null peptide tests the placeholder, and the HTML cell tests markup stripping
   * and underline.
   */
  private final JTable mTable = new JTable(new Object[][] { { "P12345", "<html>ab<u>cd</u>&nbsp;e</html>" }, { "Q99999", null } },
                                           new Object[] { "Protein", "Peptide" });

  @Test
  public void writesPdf() throws Exception
  {
    String path = new File(mFolder.getRoot(), "table.pdf").getPath();
    MScanSpreadsheetPDFFileWriter writer = new MScanSpreadsheetPDFFileWriter(path, true);
    writer.initializeDocument();
    writer.createDocument(mTable);
    writer.saveDocument();
    PdfReader reader = new PdfReader(path);
    String text = new PdfTextExtractor(reader).getTextFromPage(1);
    reader.close();
    // (?s) lets \s* cross line breaks, so only the order and text of the cells are fixed, not the
    // spacing the extractor puts between them.
    assertTrue(text, text.matches("(?s)\\s*Protein\\s*Peptide\\s*P12345\\s*abcd e\\s*Q99999\\s*-\\s*"));
  }

  @Test
  public void writesXls() throws Exception
  {
    String path = new File(mFolder.getRoot(), "table.xls").getPath();
    MScanSpreadsheetXLSFileWriter writer = new MScanSpreadsheetXLSFileWriter(path, true);
    writer.initializeDocument();
    writer.createDocument(mTable);
    writer.saveDocument();
    try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path)))
    {
      HSSFSheet sheet = workbook.getSheet("Sheet1");
      StringBuilder cells = new StringBuilder();
      // getLastRowNum is zero-based and inclusive, so this reads the header and both data rows, 0
      // to 2.
      for (int r = 0; r <= sheet.getLastRowNum(); r++)
        cells.append(sheet.getRow(r).getCell(0).getStringCellValue()).append('|').append(sheet.getRow(r).getCell(1).getStringCellValue()).append('\n');
      assertEquals("Protein|Peptide\nP12345|abcd e\nQ99999|-\n", cells.toString());
      // "cd" underlined: a run from index 2 in the underline font
      HSSFRichTextString rich = sheet.getRow(1).getCell(1).getRichStringCellValue();
      assertEquals(2, rich.getIndexOfFormattingRun(0));
      // The run's font is an index into the workbook's font table, so it is looked up there before
      // its underline is read.
      assertEquals(HSSFFont.U_SINGLE, workbook.getFontAt(rich.getFontOfFormattingRun(0)).getUnderline());
    }
  }
}
