/*
 * Runs the isobaric quantitation workers on small iTRAQ 4plex and TMT 10plex samples and checks
 * protein ratios, counts, SDs and p-values against values worked out by hand. Reporter intensities
 * are mostly set directly on the queries; in one test they are read off a spectrum built at the
 * method's tag masses. Each config is made for its sample by IsobaricTools.createConfig and then
 * changed in code or by loading an XML file written to a temporary folder.
 */
package ixvevo.ms.quantitation.isobaric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;
import ixvevo.ms.quantitation.QuantSamples;
import ixvevo.ms.quantitation.itraq.iTraqTools;

public class IsobaricWorkerTest
{
  /**
   * The rule gives each test a fresh folder for the XML config files and removes it afterwards.
   */
  @Rule
  public TemporaryFolder mFolder = new TemporaryFolder();

  private static MsMsQuery query(int nr, String sequence, double[] reporters, String... proteins)
  {
    // Every query gets precursor mass 1000; only the reporters and proteins differ.
    MsMsQuery query = QuantSamples.query(nr, sequence, 1000, proteins);
    query.setITraq(reporters);
    return query;
  }

  /**
   * The sample's config with the isobaric_quantitation settings of the XML loaded.
   */
  private IsobaricConfig config(Sample sample, String xml) throws Exception
  {
    File file = mFolder.newFile();
    // Every file turns correct_imputiry off, so unless the given XML says more, ratios come
    // straight from the raw reporters.
    Files.writeString(file.toPath(), "<config><isobaric_quantitation><correct_imputiry>false</correct_imputiry>" + xml
        + "</isobaric_quantitation></config>");
    IsobaricConfig config = IsobaricTools.createConfig(sample);
    // The file is loaded after createConfig, so its settings override the sample's defaults.
    config.loadConfig(file.getPath());
    return config;
  }

  @Test
  public void proteinRatiosOfITraq4() throws Exception
  {
    // Query 5 has no reporters and is not counted, which is why P1 has 3 in every channel despite
    // four queries.
    Sample sample = QuantSamples.sample("iTRAQ 4plex",
        query(1, "PEPTIDEK", new double[] {100, 200, 50, 100}, "P1"),
        query(2, "PEPTIDEK", new double[] {200, 400, 200, 100}, "P1"),
        query(3, "SAMPLER", new double[] {100, 200, 100, 200}, "P1"),
        query(5, "PEPTIDEK", null, "P1"),
        query(4, "OTHERK", new double[] {100, 300, 100, 100}, "P2"));
    IsobaricConfig config = IsobaricTools.createConfig(sample);
    // Impurity correction is off, so the expected ratios are plain quotients of the given
    // reporters.
    config.setCorrectImputiry(false);
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    worker.setConfig(config);
    QuantSamples.run(worker);

    // 115/114: 2, 2, 2; 116/114: 0.5, 1, 1; 117/114: 1, 0.5, 2
    IsobaricResult result = (IsobaricResult) sample.getProtein("P1").getITraq();
    // The ratio is the geometric mean of the spectrum ratios: 116/114 is (0.5 * 1 * 1)^(1/3) =
    // 2^(-1/3), and 117/114 is (1 * 0.5 * 2)^(1/3) = 1.
    assertArrayEquals(new double[] {2, Math.pow(2, -1 / 3.0), 1}, result.getRatios(), 1e-9);
    assertArrayEquals(new int[] {3, 3, 3}, result.getNs());
    // The SD is 2 raised to the SD of the log2 ratios. For 115, the logs 1, 1, 1 give 2^0 = 1. For
    // 117, the logs 0, -1, 1 give sqrt(2/2) = 1, hence 2.
    assertEquals(1, result.getSDs()[0], 1e-9);
    assertEquals(2, result.getSDs()[2], 1e-9);
    // The 117 log ratios average 0, which gives a p-value of 1.
    assertEquals(1, result.getPValues()[2], 1e-9);
    // one spectrum: ratio, no SD
    assertArrayEquals(new double[] {3, 1, 1}, sample.getProtein("P2").getITraq().getRatios(), 1e-9);
    assertEquals(Double.NaN, sample.getProtein("P2").getITraq().getSDs()[0], 0);
  }

  @Test
  public void tmt10ReportersCorrectedForImpurities() throws Exception
  {
    // These are the true amounts; the expected ratios are each later amount over the first.
    double[] amounts = {100, 200, 100, 50, 100, 100, 300, 100, 100, 400};
    double[][] purity = IsobaricMethod.TMT10PLEX.getPurityTable();
    float[] observed = new float[amounts.length];
    for (int i = 0; i < observed.length; i++)
    {
      for (int j = 0; j < purity[i].length; j++)
      {
        // Observed = purity table × amounts, so correcting impurities should give back the
        // amounts.
        observed[i] += purity[i][j] * amounts[j];
      }
    }
    // reporters read off the spectrum at 0.02 Da: N/C pairs 0.0063 apart each keep their own peak
    List<MsMsIonPeak> peaks = iTraqTools.getITraqFromSpectrum(new MsMsSpectrum(IsobaricMethod.TMT10PLEX.getTagMasses(), observed),
        10, 0.02, MassTools.MMD_UNIT_DA);
    double[] reporters = new double[peaks.size()];
    for (int i = 0; i < reporters.length; i++)
    {
      reporters[i] = peaks.get(i).getIntensity();
    }
    Sample sample = QuantSamples.sample("TMT 10plex", query(1, "PEPTIDEK", reporters, "P1"));
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    // The default config is used unchanged here, so impurity correction stays on and undoes the
    // mixing above.
    worker.setConfig(IsobaricTools.createConfig(sample));
    QuantSamples.run(worker);

    // 200/100 = 2, 100/100 = 1, 50/100 = 0.5, and so on up to 400/100 = 4, to within 1e-5.
    assertArrayEquals(new double[] {2, 1, 0.5, 1, 1, 3, 1, 1, 4}, sample.getProtein("P1").getITraq().getRatios(), 1e-5);
  }

  @Test
  public void worker2WithoutSharedPeptides() throws Exception
  {
    Sample[] samples = new Sample[2];
    for (int i = 0; i < samples.length; i++)
    {
      // Only PEPTIDEK's 115 channel differs by sample: 200 * (i + 1) gives ratio 2 in the first
      // sample and 4 in the second.
      samples[i] = QuantSamples.sample("iTRAQ 4plex",
          query(1, "PEPTIDEK", new double[] {100, 200 * (i + 1), 100, 100}, "P1"),
          query(2, "SHAREDK", new double[] {100, 400, 100, 100}, "P1", "P2"),
          query(3, "OTHERK", new double[] {100, 300, 100, 100}, "P2"));
    }
    IsobaricWorker2 worker = new IsobaricWorker2(null, samples);
    // Both samples use the config made from the first one; the XML turns on exclude_shared.
    worker.setConfig(config(samples[0], "<exclude_shared>true</exclude_shared>"));
    QuantSamples.run(worker);

    // SHAREDK left out: 115/114 of PEPTIDEK and of OTHERK alone
    for (int i = 0; i < samples.length; i++)
    {
      assertEquals(2.0 * (i + 1), samples[i].getProtein("P1").getITraq().getRatios()[0], 1e-9);
      // P2 is left with OTHERK alone: 300/100 = 3.
      assertEquals(3, samples[i].getProtein("P2").getITraq().getRatios()[0], 1e-9);
    }
  }

  @Test
  public void weightedRatiosOfTagGroups() throws Exception
  {
    Sample sample = QuantSamples.sample("iTRAQ 4plex",
        query(1, "PEPTIDEK", new double[] {100, 200, 100, 50}, "P1"),
        query(2, "SAMPLER", new double[] {100, 100, 200, 100}, "P1"));
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    worker.setConfig(config(sample, "<ratio>2</ratio><layout><groups>3</groups><group1><tags>0</tags></group1>"
        + "<group2><tags>1,2</tags></group2><group3><tags>3</tags></group3></layout>"));
    // Summing across spectra gives 0.75 for 117. The geometric mean of the spectrum ratios, 0.5
    // and 1, would give about 0.707, so the expected value tells the two apart.
    QuantSamples.run(worker);

    // groups {114} (reference), {115,116}, {117}: summed values (300 + 300) / 200 and 150 / 200
    assertArrayEquals(new double[] {3, 0.75}, sample.getProtein("P1").getITraq().getRatios(), 1e-9);
  }

  @Test
  public void missingChannelGivesNoInfiniteRatioByDefault() throws Exception
  {
    // 116 is 0 in every spectrum: its log ratios are all -Inf; compute_inf defaults to false
    Sample sample = QuantSamples.sample("iTRAQ 4plex", query(1, "PEPTIDEK", new double[] {100, 200, 0, 100}, "P1"));
    IsobaricConfig config = IsobaricTools.createConfig(sample);
    config.setCorrectImputiry(false);
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    worker.setConfig(config);
    QuantSamples.run(worker);

    // 115/114 is 200/100 = 2 and 117/114 is 1, while the zero 116 channel yields NaN.
    assertArrayEquals(new double[] {2, Double.NaN, 1}, sample.getProtein("P1").getITraq().getRatios(), 1e-9);
  }
}
