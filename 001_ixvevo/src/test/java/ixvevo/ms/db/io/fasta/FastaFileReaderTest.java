/*
 * Reads FASTA files with reader settings for databases 0 to 5 and checks the id, name, organism
 * and gene that each header yields. The generic setting, 0, takes the id and name from user
 * regular expressions and leaves the other fields null. With the NCBI setting, 1, headers joined
 * by a Ctrl-A character become separate records that share one sequence. The second reader is also
 * checked with an organism filter and with a comment line inside a sequence.
 */
package ixvevo.ms.db.io.fasta;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.db.LocalUniprot;
import ixvevo.ms.db.io.fasta.filters.FastaOrganismFilter;
import ixvevo.ms.mass.Protein;

public class FastaFileReaderTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private String write(String text) throws Exception
  {
    File file = mFolder.newFile();
    Files.writeString(file.toPath(), text);
    return file.getPath();
  }

  private FastaRecord readFirst(String text, FastaFileReaderConfig config) throws Exception
  {
    // Only the first record is returned, so each test input holds one record of interest.
    return new FastaFileReader(write(text), config).readRecords().get(0);
  }

  @Test
  public void readsHeadersByDatabaseRules() throws Exception
  {
    FastaRecord record = readFirst(LocalUniprot.FASTA, new FastaFileReaderConfig(2));
    // The accession between the bars is the id, the text before OS= is the name, and OS= and GN=
    // give the organism and gene.
    assertEquals("ID: P11111\nNAME: Protein A\nORGANISM: Homo sapiens\nGENE: GENA", record.toString());
    assertEquals("MKVLAAGIVGPEPTIDEK", record.getSequence());
    // The SGDID value becomes the id and the quoted text becomes the name.
    assertEquals("ID: S000000001\nNAME: Transcription factor tau\nORGANISM: Saccharomyces cerevisiae\nGENE: TFC3",
        readFirst(">YAL001C TFC3 SGDID:S000000001, Chr I, Verified ORF, \"Transcription factor tau\"\nMNAL*\n",
            new FastaFileReaderConfig(3)).toString());
    assertEquals("ID: AT1G01010.1\nNAME: NAC domain protein 1\nORGANISM: Arabidopsis thaliana\nGENE: NAC001",
        readFirst(">AT1G01010.1 | Symbols: NAC001 | NAC domain protein 1 | chr1:3760-5630\nMEDQ\n",
            new FastaFileReaderConfig(4)).toString());
    // The organism is the Tax_Id value, kept as the text "9606".
    assertEquals("ID: IPI00000001.2\nNAME: Staufen homolog 1\nORGANISM: 9606\nGENE: STAU1",
        readFirst(">IPI:IPI00000001.2|SWISS-PROT:O95793-1 Tax_Id=9606 Gene_Symbol=STAU1 Staufen homolog 1\nMSQV\n",
            new FastaFileReaderConfig(5)).toString());
    FastaFileReaderConfig generic = new FastaFileReaderConfig(0);
    // Group 1 of each expression supplies the field; fields with no expression are left null.
    generic.setIdRegExp(">\\w+:(\\w+)");
    generic.setNameRegExp("gene=(\\w+)");
    assertEquals("ID: ENSP01\nNAME: ABC\nORGANISM: null\nGENE: null",
        readFirst(">pep:ENSP01 chromosome:1 gene=ABC\nMK\n", generic).toString());
    // The character with code 1 joins two headers on one line, so this file yields three records,
    // and the first two share MKLVGG.
    Vector<FastaRecord> ncbi = new FastaFileReader(write(">gi|1001|ref|NP_1.1| protein one [Homo sapiens]" + (char) 1
        + "gi|1002|gb|AA_1.1| protein one\nMKLV\nGG\n>gi|1003|ref|NP_2.1| protein two\nMPP\n"), new FastaFileReaderConfig(1))
            .readRecords();
    assertEquals(3, ncbi.size());
    assertEquals("ID: gi|1002\nNAME: protein one\nORGANISM: null\nGENE: null", ncbi.get(1).toString());
    // Sequence lines are joined, so MKLV and GG become one sequence.
    assertEquals("MKLVGG", ncbi.get(1).getSequence());
    assertEquals("gi|1003", ncbi.get(2).getId());
    // A header without gi| keeps its first token as the id and the rest, brackets included, as the
    // name.
    assertEquals("ID: NP_000468.1\nNAME: albumin preproprotein [Homo sapiens]\nORGANISM: null\nGENE: null",
        readFirst(">NP_000468.1 albumin preproprotein [Homo sapiens]\nMKW\n", new FastaFileReaderConfig(1)).toString());
  }

  /** A generic record given a protein writes a description that reads back to the same name. */
  @Test
  public void genericRecordWithAProteinKeepsItsName() throws Exception
  {
    FastaRecord record = readFirst(">P1 Serum albumin\nMK\n", new FastaFileReaderConfig(0));
    Protein protein = new Protein();
    protein.setId("P2");
    protein.setSequence("MKW");
    record.setProtein(protein);
    // The copy takes its id from the protein but keeps the name from the original description.
    assertEquals("ID: P2\nNAME: Serum albumin\nORGANISM: null\nGENE: null", new GenericFastaRecord(record).toString());
  }

  @Test
  public void reader2KeepsOrExcludesOneOrganismAndSkipsComments() throws Exception
  {
    // Splits P22222's sequence over lines and puts a line starting with ';' in between.
    String file = write(LocalUniprot.FASTA.replace("MSTNP", "MST\n;a comment\nNP"));
    FastaFileReaderConfig config = new FastaFileReaderConfig(2);
    // With true, the human record is dropped and only the yeast record is kept.
    config.addFilter(new FastaOrganismFilter("Homo sapiens", true));
    List<FastaRecord> records = new FastaFileReader2(file, config).readRecords();
    assertEquals(1, records.size());
    // The comment line is left out of the sequence.
    assertEquals("MSTNPKPQRK", records.get(0).getSequence());
    config.clearFilters();
    // After the filter is cleared, setOrganism keeps only records from that organism, here P11111.
    config.setOrganism("Homo sapiens");
    records = new FastaFileReader2(file, config).readRecords();
    assertEquals(1, records.size());
    assertEquals("P11111", records.get(0).getId());
  }
}
