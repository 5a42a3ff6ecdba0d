/*
 * Runs FastaImportWorker.construct directly, not on a thread, and checks what the worker puts into
 * the mProteinsInfo map of its FastaImportConfig. In one test the records come from a FASTA file
 * written from LocalUniprot.FASTA. In the other no file name is set and the worker gets only the
 * hit ids. In both tests, only ids that are keys of mProteinsHash and have a record end up in
 * mProteinsInfo.
 */
package ixvevo.ms.db.io.fasta;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.db.LocalUniprot;
import ixvevo.ms.exp.Experiment;
import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.exp.SamplesGroup;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ui.MScanAppFrame;

public class FastaImportWorkerTest
{
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  @BeforeClass
  public static void startUniprot() throws Exception
  {
    // LocalUniprot is started once before all tests of the class and is not stopped here.
    LocalUniprot.start();
  }

  private static FastaImportConfig config(MsMsProteinHit... hits)
  {
    // The hash is keyed by each hit's id, so two hits with one id keep only the last.
    // mProteinsInfo starts empty, so the test sees exactly what the worker added.
    FastaImportConfig config = new FastaImportConfig(2);
    config.mProteinsHash = new HashMap<String, MsMsProteinHit>();
    for (MsMsProteinHit hit : hits)
    {
      config.mProteinsHash.put(hit.getId(), hit);
    }
    config.mProteinsInfo = new HashMap<String, Protein>();
    return config;
  }

  @Test
  public void importsRecordsOfTheHitsFromFileIntoExperimentAndUpdatesCoverage() throws Exception
  {
    File file = mFolder.newFile();
    Files.writeString(file.toPath(), LocalUniprot.FASTA);
    MsMsProteinHit hit = new MsMsProteinHit("P22222");
    hit.addPeptide(new MsMsPeptideHit("STNPK", "00000"));
    Sample sample = new Sample("s");
    sample.getProteins().put("P22222", hit);
    SamplesGroup group = new SamplesGroup("g");
    group.addSample(sample);
    Experiment experiment = new Experiment("e");
    experiment.addGroup(group);
    experiment.setProteinsInfo(new HashMap<String, Protein>());
    FastaImportConfig config = new FastaImportConfig(2);
    config.mFilename = file.getPath();
    // The hash and info map are the experiment's own, so the asserts read the import's result back
    // through the experiment.
    config.mProteinsHash = SampleTools.getProteins(experiment.getSamples());
    config.mProteinsInfo = experiment.getProteinsInfo();
    config.mSamples = experiment.getSamples();
    FastaImportWorker worker = new FastaImportWorker(new MScanAppFrame("test"), config);
    worker.construct();
    assertEquals(Set.of("P22222"), experiment.getProteinsInfo().keySet());
    assertEquals("MSTNPKPQRK", experiment.getProteinInfo("P22222").getSequence());
    assertEquals(1, worker.getAddedCount());
    // Coverage worked through: the peptide STNPK covers 5 of the 10 residues of MSTNPKPQRK, so 5 /
    // 10 = 50 percent.
    assertEquals(50f, hit.getCoverage(), 0.01f);
  }

  @Test
  public void importsRecordsFetchedByIdFromUniprot() throws Exception
  {
    FastaImportConfig config = config(new MsMsProteinHit("P11111"), new MsMsProteinHit("P22222"), new MsMsProteinHit("P99999"));
    FastaImportWorker worker = new FastaImportWorker(new MScanAppFrame("test"), config);
    worker.construct();
    // Three ids are asked for but P99999 is expected to be absent, so an id without a record adds
    // nothing.
    assertEquals(Set.of("P11111", "P22222"), config.mProteinsInfo.keySet());
    assertEquals("MKVLAAGIVGPEPTIDEK", config.mProteinsInfo.get("P11111").getSequence());
  }
}
