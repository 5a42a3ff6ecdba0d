/*
 * Runs the database file writer synchronously through construct() in two output formats. For
 * FASTA, records built from database 2 headers are written with sequences wrapped at 10 residues
 * and then read back. For GenPept, a sample's protein hit with two peptides, one of them
 * phosphorylated, becomes a feature table and a sequence block. The table lists peptide regions,
 * coverage regions, the modified site and the trypsin cleavage sites, and the sequence is shown in
 * lower case in groups of ten.
 */
package ixvevo.ms.db.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.db.DbRecord;
import ixvevo.ms.db.DbTools;
import ixvevo.ms.db.LocalUniprot;
import ixvevo.ms.db.io.fasta.FastaFileReader;
import ixvevo.ms.db.io.fasta.FastaFileReaderConfig;
import ixvevo.ms.db.io.fasta.FastaFileWriterConfig;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;

public class DbFileWriterWorkerTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  // UniProt records reach UniprotTools
  @BeforeClass
  public static void startUniprot() throws Exception
  {
    LocalUniprot.start();
  }

  private static Protein protein(String id, String sequence)
  {
    Protein protein = new Protein();
    protein.setId(id);
    protein.setSequence(sequence);
    return protein;
  }

  @Test
  public void writesFastaFromRecords() throws Exception
  {
    File file = mFolder.newFile();
    // The header is parsed by the database 2 rules, and the sequence is set separately.
    DbRecord fromHeader = DbTools.createFastaRecord(">sp|P11111|AAA_HUMAN Protein A OS=Homo sapiens", 2);
    fromHeader.setSequence("MKVLAAGIVGPEPTIDEK");
    DbRecord fromProtein = DbTools.createFastaRecord(">sp|X", 2);
    // The protein replaces the record's id and sequence, so the header is written as ">sp|P33333"
    // and the residues as MLLKKGG.
    fromProtein.setProtein(protein("P33333", "MLLKKGG"));
    FastaFileWriterConfig config = new FastaFileWriterConfig(2);
    // With 10 per line, the 18 residues split into 10 and 8.
    config.setLineLength(10);
    config.setLineSeparator("\n");
    DbFileWriterWorker worker = new DbFileWriterWorker(null, file.getPath(), config, new Vector<DbRecord>(List.of(fromHeader, fromProtein)));
    worker.construct();
    assertEquals(2, worker.getSavedRecordsCount());
    assertEquals(">sp|P11111|AAA_HUMAN Protein A OS=Homo sapiens\nMKVLAAGIVG\nPEPTIDEK\n>sp|P33333\nMLLKKGG\n", Files.readString(file.toPath()));
    // Reading the file back finds the second record's id, so the header written from the protein
    // can be parsed again.
    assertEquals("P33333", new FastaFileReader(file.getPath(), new FastaFileReaderConfig(2)).readRecords().get(1).getId());
  }

  @Test
  public void writesGenPeptFromProteinHitsWithFeatures() throws Exception
  {
    File file = mFolder.newFile();
    PTM phospho = new PTM("Phospho (ST)");
    PTMSymbolsMap ptms = new PTMSymbolsMap();
    // The symbol '1' in a modification string marks this PTM; "00100000" puts it on the S at the
    // third residue of VLSAGIVG.
    ptms.put(phospho, '1');
    MsMsProteinHit hit = new MsMsProteinHit("P11111");
    hit.addPeptide(new MsMsPeptideHit("VLSAGIVG", "00100000"));
    hit.addPeptide(new MsMsPeptideHit("TIDEK", "00000"));
    Sample sample = new Sample("s");
    sample.getProteins().put("P11111", hit);
    DbFileWriterConfig config = new DbFileWriterConfig();
    config.mFormat = DbFileWriterConfig.FORMAT_GENPEPT;
    config.mLineSeparator = "\n";
    config.mProteinInfo = new HashMap<String, Protein>();
    // Positions come from this protein sequence: VLSAGIVG spans 3..10 and TIDEK spans 14..18, so
    // the phospho S is at 3 + 2 = 5.
    config.mProteinInfo.put("P11111", protein("P11111", "MKVLSAGIVGPEPTIDEKLL"));
    config.mPtmsMap = ptms;
    config.mGenPeptPtmsShortName = false;
    // The protein's only lysines are at 2 and 18, which gives the cleavage sites 2^3 and 18^19
    // below.
    config.mEnzymes = new Enzyme[] { Enzyme.TYPSIN };
    // No records are passed here, so the output comes from the sample's protein hits.
    DbFileWriterWorker worker = new DbFileWriterWorker(null, file.getPath(), config, null, new Sample[] { sample });
    worker.construct();
    assertEquals(1, worker.getSavedRecordsCount());
    // Feature keys start at column 5, and qualifiers start at column 21 on their own lines.
    String region = "     Region          ", site = "     Site            ", qualifier = "\n                     /";
    // The LOCUS length, 20 aa, is the length of the protein sequence.
    assertEquals("LOCUS       P11111                    20 aa            linear\nDEFINITION  P11111.\nACCESSION   P11111\n"
        + "FEATURES             Location/Qualifiers\n"
        + region + "3..10" + qualifier + "region_name=\"Peptide\"" + qualifier + "note=\"VLSAGIVG\"\n"
        + region + "14..18" + qualifier + "region_name=\"Peptide\"" + qualifier + "note=\"TIDEK\"\n"
        + region + "3..10" + qualifier + "region_name=\"Coverage\"\n"
        + region + "14..18" + qualifier + "region_name=\"Coverage\"\n"
        + site + "5" + qualifier + "site_type=\"modified\"" + qualifier + "note=\"Phospho (ST)\"\n"
        + site + "2^3" + qualifier + "site_type=\"cleavage\"" + qualifier + "note=\"Trypsin\"\n"
        + site + "18^19" + qualifier + "site_type=\"cleavage\"" + qualifier + "note=\"Trypsin\"\n"
        + "ORIGIN\n        1 mkvlsagivg peptidekll\n//\n", Files.readString(file.toPath()));
  }
}
