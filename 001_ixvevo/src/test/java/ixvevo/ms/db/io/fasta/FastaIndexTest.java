/*
 * Writes small FASTA files, builds their index with FastaIndexBuilder and reads them back with
 * FastaIndexedFileReader, which is opened after the index exists and closed at the end. The tests
 * cover the layout of the .idx and .tax files and lookups by id, by position and by organism. They
 * also cover ids that repeat or contain colons, comment lines inside a record, and a file with no
 * header at all.
 */
package ixvevo.ms.db.io.fasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.db.LocalUniprot;

public class FastaIndexTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
  public void buildsIndexAndReadsRecordsByIdAndOrganism() throws Exception
  {
    String text = LocalUniprot.FASTA + ">sp|P33333|CCC_HUMAN Protein C OS=Homo sapiens GN=GENC\nMLLKK\nGG\n";
    File file = mFolder.newFile("db.fasta");
    Files.writeString(file.toPath(), text);
    FastaFileReaderConfig config = new FastaFileReaderConfig(2);
    new FastaIndexBuilder(file.getPath(), config).buildIndex();
    // Each .idx line is id:offset, with the offset of the record's '>' in the file. The text is
    // ASCII, so indexOf gives the byte offset, and the first record sits at 0.
    int second = text.indexOf(">sp|P22222"), third = text.indexOf(">sp|P33333");
    assertEquals(List.of("P11111:0", "P22222:" + second, "P33333:" + third), Files.readAllLines(new File(file + ".idx").toPath()));
    // A .tax line lists, after the organism, the offsets of all its records separated by commas:
    // Homo sapiens has P11111 at 0 and P33333 at the third record's offset.
    assertEquals(List.of("Homo sapiens:0," + third, "Saccharomyces cerevisiae:" + second),
        Files.readAllLines(new File(file + ".tax").toPath()));

    FastaIndexedFileReader reader = new FastaIndexedFileReader(file.getPath(), config);
    reader.open();
    FastaRecord record = reader.getRecord("P22222");
    assertEquals("ID: P22222\nNAME: Protein B\nORGANISM: Saccharomyces cerevisiae\nGENE: GENB", record.toString());
    assertEquals("MSTNPKPQRK", record.getSequence());
    // After setOrganism only that organism's records are counted and walked, in file order.
    // P33333's two sequence lines MLLKK and GG join into one.
    assertTrue(reader.setOrganism("Homo sapiens"));
    assertEquals(2, reader.getRecordsCount());
    assertEquals("P11111", reader.getNextRecord().getId());
    assertEquals("MLLKKGG", reader.getNextRecord().getSequence());
    reader.close();
  }

  /**
   * The indexed reader, opened, of a generic FASTA file with this text.
   */
  private FastaIndexedFileReader open(String text) throws Exception
  {
    // TemporaryFolder.newFile throws if the file already exists, so each test may call this helper
    // only once.
    File file = mFolder.newFile("generic.fasta");
    Files.writeString(file.toPath(), text);
    FastaFileReaderConfig config = new FastaFileReaderConfig(0);
    new FastaIndexBuilder(file.getPath(), config).buildIndex();
    FastaIndexedFileReader reader = new FastaIndexedFileReader(file.getPath(), config);
    reader.open();
    return reader;
  }

  @Test
  public void readsRepeatedIdsAndIdsWithColons() throws Exception
  {
    FastaIndexedFileReader reader = open(">IPI:IPI1 A\nMKK\n>IPI:IPI2 B\nMLLR\n>IPI:IPI2 C\nMAAAR\n");
    // The repeated IPI:IPI2 still counts as its own record, and getRecord(1) picks the second
    // record by zero-based position.
    assertEquals(3, reader.getRecordsCount());
    assertEquals("MLLR", reader.getRecord(1).getSequence());
    // The id holds a colon, the same sign that separates id and offset in the .idx lines, yet it
    // reads back whole.
    assertEquals("IPI:IPI1", reader.getRecord("IPI:IPI1").getId());
    reader.close();
  }

  @Test
  public void skipsCommentLinesAsTheFileReadersDo() throws Exception
  {
    FastaIndexedFileReader reader = open(">P1 A\nMKK\n;acommentline\nLLR\n>P2 B\nMAAAR\n");
    // The ';' line between MKK and LLR is dropped rather than appended, so the two sequence lines
    // join directly.
    assertEquals("MKKLLR", reader.getRecord("P1").getSequence());
    reader.close();
  }

  @Test
  public void fileWithoutHeadersOpensEmpty() throws Exception
  {
    FastaIndexedFileReader reader = open(";only a comment\n");
    // With no '>' line the index has no record, and getNextRecord gives null instead of throwing.
    assertEquals(0, reader.getRecordsCount());
    assertEquals(null, reader.getNextRecord());
    reader.close();
  }
}
