package ixvevo.ms.quantitation.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.QuantSamples;

public class SpectralCountWorkerTest
{
  // tryptic peptides: GGGGK SSSSK LLLLR / PPPPK AAAAR / SSSSK TTTTK
  private static final String[][] PROTEINS = {{"P1", "GGGGKSSSSKLLLLR"}, {"P2", "PPPPKAAAAR"}, {"P3", "SSSSKTTTTK"}};

  @BeforeClass
  public static void initMaps() throws Exception
  {
    MassTools.initMaps();
  }

  private static MsMsQuery query(int nr, String sequence, double mass, float intensity, String... proteins)
  {
    MsMsQuery query = QuantSamples.query(nr, sequence, mass, proteins);
    query.setSpectrum(new MsMsSpectrum(new double[] {200, 300}, new float[] {intensity / 2, intensity / 2}));
    return query;
  }

  /**
   * Spectra: P1 GGGGK x2, LLLLR, SSSSK (shared with P3); P2 PPPPK; P3 TTTTK. Masses 100-5000 Da.
   */
  private static Sample sample()
  {
    Sample sample = QuantSamples.sample(null, query(1, "GGGGK", 100, 300, "P1"), query(2, "GGGGK", 1000, 100, "P1"),
        query(3, "LLLLR", 1000, 100, "P1"), query(4, "SSSSK", 1000, 100, "P1", "P3"), query(5, "PPPPK", 5000, 100, "P2"),
        query(6, "TTTTK", 1000, 100, "P3"));
    // masses whose trypsin regression gives 3, 2 and 2 peptides
    sample.getProtein("P1").setMass(2 / 0.000985);
    sample.getProtein("P2").setMass(1 / 0.000985);
    sample.getProtein("P3").setMass(1 / 0.000985);
    return sample;
  }

  /** The algorithm's config, loaded from a file of the given settings. */
  private static SpectralCountConfig config(int algorithm, String settings) throws Exception
  {
    File file = File.createTempFile("spc", ".xml");
    file.deleteOnExit();
    Files.writeString(file.toPath(), "<config>" + settings + "</config>");
    SpectralCountConfig config = SpectralCountConfig.createConfig(algorithm);
    config.loadConfig(file.getPath());
    return config;
  }

  /** 1500 peptides at 600 Da, each shared by two proteins (Xi and Yi). */
  private static Sample sharedSample()
  {
    MsMsQuery[] queries = new MsMsQuery[1500];
    for (int i = 0; i < queries.length; i++)
    {
      queries[i] = query(i + 1, "PEPK" + "A".repeat(i), 600, 100, "X" + i, "Y" + i);
    }
    return QuantSamples.sample(null, queries);
  }

  private static Sample run(SpectralCountConfig config, Sample... samples) throws Exception
  {
    config.mProteinsMap = new HashMap<String, Protein>();
    for (Sample sample : samples)
    {
      for (String id : sample.getProteins().keySet())
      {
        Protein protein = new Protein();
        protein.setId(id);
        protein.setSequence(id.startsWith("P") ? PROTEINS[id.charAt(1) - '1'][1] : PROTEINS[0][1]);
        config.mProteinsMap.put(id, protein);
      }
    }
    SpectralCountWorker worker = SpectralCountWorker.createWorker(null, samples, config.mAlgorithm);
    worker.setConfig(config);
    QuantSamples.run(worker);
    return samples[0];
  }

  @Test
  public void standardValuesOfEachAlgorithm() throws Exception
  {
    double[][] expected = {
      // emPAI 10^(Nobs/Nobsbl) - 1: unique precursors 3, 1, 2 of observable 3, 2, 2 (digest; Mascot: mass)
      {9, Math.sqrt(10) - 1, 9}, {9, Math.sqrt(10) - 1, 9},
      // NSAF: spectra / length 4/15, 1/10, 2/10, over their sum
      {8 / 17.0, 3 / 17.0, 6 / 17.0},
      // dNSAF: the shared spectrum split 3:1 by the unique spectra (3 and 1): 3.75/15, 1/10, 1.25/10
      {10 / 19.0, 4 / 19.0, 5 / 19.0},
      // SIN: intensities over their sum, then over length 600/900/15, 100/900/10, 200/900/10
      {2 / 45.0, 1 / 90.0, 1 / 45.0},
      // APEX: precursors / observable peptides 1, 1/2, 1
      {0.4, 0.2, 0.4}};

    for (int algorithm = 0; algorithm < expected.length; algorithm++)
    {
      SpectralCountConfig config = SpectralCountConfig.createConfig(algorithm);
      config.mNormalizeValues = algorithm > SpectralCountConfig.ALGORITHM_EMPAI_MASCOT;
      if (algorithm == SpectralCountConfig.ALGORITHM_NSAF || algorithm == SpectralCountConfig.ALGORITHM_DNSAF)
      {
        config.mDoCount = SpectralCountConfig.COUNT_UNIQUE_SPECTRA;
      }
      Sample sample = run(config, sample());
      for (int i = 0; i < PROTEINS.length; i++)
      {
        SpectralCountResult result = sample.getProtein(PROTEINS[i][0]).getSpectralCount();
        assertEquals(config.mAlgorithmName + " " + PROTEINS[i][0], expected[algorithm][i], result.getValue(), 1e-9);
        assertEquals(algorithm, result.getAlgorithm());
      }
    }
  }

  @Test
  public void multiThreadedSamplesKeepTheirOwnData() throws Exception
  {
    for (int algorithm : new int[] {SpectralCountConfig.ALGORITHM_EMPAI, SpectralCountConfig.ALGORITHM_DNSAF})
    {
      SpectralCountConfig config = config(algorithm, "<multithreading>true</multithreading>");
      config.mNormalizeValues = false;
      // no peptide of P1's sequence in range
      Sample other = sharedSample();
      Sample sample = sample();
      run(config, other, sample);

      // dNSAF: P1 2 unique precursors and 2/3 of SSSSK; X1499 half its peptide
      assertEquals(algorithm == 0 ? 9 : 8 / 45.0, sample.getProtein("P1").getSpectralCount().getValue(), 1e-9);
      assertEquals(algorithm == 0 ? Double.NaN : 1 / 30.0, other.getProtein("X1499").getSpectralCount().getValue(), 1e-9);
    }
  }

  @Test
  public void multiThreadedSamplesWithoutSharedPeptides() throws Exception
  {
    SpectralCountConfig config = config(SpectralCountConfig.ALGORITHM_NSAF, "<multithreading>true</multithreading>"
        + "<separate_samples>true</separate_samples><exclude_shared>true</exclude_shared><min_peptides>2</min_peptides>");
    config.mNormalizeValues = false;
    Sample other = sample();
    Sample sample = run(config, sample(), other);

    // P1 keeps GGGGK (one precursor) and LLLLR; P2 and P3 have one unshared peptide
    for (Sample s : new Sample[] {sample, other})
    {
      assertEquals(2 / 15.0, s.getProtein("P1").getSpectralCount().getValue(), 1e-9);
      assertNull(s.getProtein("P2").getSpectralCount());
      assertNull(s.getProtein("P3").getSpectralCount());
    }
  }

  @Test
  public void multiThreadedSeparateSamplesKeepTheirSharedPeptides() throws Exception
  {
    SpectralCountConfig config = config(SpectralCountConfig.ALGORITHM_NSAF, "<multithreading>true</multithreading>"
        + "<separate_samples>true</separate_samples><exclude_shared>true</exclude_shared>");
    // no protein of this sample keeps an unshared peptide
    Sample shared = sharedSample();
    run(config, shared, sample());

    for (MsMsProteinHit protein : shared.getProteins().values())
    {
      assertNull(protein.getId(), protein.getSpectralCount());
    }
  }

  @Test
  public void mascotEmPaiOfHitsWithoutMass() throws Exception
  {
    SpectralCountConfig config = SpectralCountConfig.createConfig(SpectralCountConfig.ALGORITHM_EMPAI_MASCOT);
    config.mNormalizeValues = false;
    Sample sample = sample();
    for (MsMsProteinHit protein : sample.getProteins().values())
    {
      protein.setMass(0);
    }
    run(config, sample);

    // P1 GGGGKSSSSKLLLLR, 1458.852 Da: trypsin regression 1 + 0.000985 * mass observable, 3 precursors
    assertEquals(Math.pow(10, 3 / (1 + 0.000985 * 1458.852)) - 1, sample.getProtein("P1").getSpectralCount().getValue(), 1e-4);
  }
}
