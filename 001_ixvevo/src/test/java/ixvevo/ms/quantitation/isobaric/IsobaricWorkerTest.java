package ixvevo.ms.quantitation.isobaric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.quantitation.QuantSamples;

public class IsobaricWorkerTest
{
  private static MsMsQuery query(int nr, String sequence, double[] reporters, String... proteins)
  {
    MsMsQuery query = QuantSamples.query(nr, sequence, 1000, proteins);
    query.setITraq(reporters);
    return query;
  }

  @Test
  public void proteinRatiosOfITraq4() throws Exception
  {
    Sample sample = QuantSamples.sample("iTRAQ 4plex",
        query(1, "PEPTIDEK", new double[] {100, 200, 50, 100}, "P1"),
        query(2, "PEPTIDEK", new double[] {200, 400, 200, 100}, "P1"),
        query(3, "SAMPLER", new double[] {100, 200, 100, 200}, "P1"),
        query(4, "OTHERK", new double[] {100, 300, 100, 100}, "P2"));
    IsobaricConfig config = IsobaricTools.createConfig(sample);
    config.setCorrectImputiry(false);
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    worker.setConfig(config);
    QuantSamples.run(worker);

    // 115/114: 2, 2, 2; 116/114: 0.5, 1, 1; 117/114: 1, 0.5, 2
    IsobaricResult result = (IsobaricResult) sample.getProtein("P1").getITraq();
    assertArrayEquals(new double[] {2, Math.pow(2, -1 / 3.0), 1}, result.getRatios(), 1e-9);
    assertArrayEquals(new int[] {3, 3, 3}, result.getNs());
    assertEquals(1, result.getSDs()[0], 1e-9);
    assertEquals(2, result.getSDs()[2], 1e-9);
    assertEquals(1, result.getPValues()[2], 1e-9);
    // one spectrum: ratio, no SD
    assertArrayEquals(new double[] {3, 1, 1}, sample.getProtein("P2").getITraq().getRatios(), 1e-9);
    assertEquals(Double.NaN, sample.getProtein("P2").getITraq().getSDs()[0], 0);
  }

  @Test
  public void tmt10ReportersCorrectedForImpurities() throws Exception
  {
    double[] amounts = {100, 200, 100, 50, 100, 100, 300, 100, 100, 400};
    double[][] purity = IsobaricMethod.TMT10PLEX.getPurityTable();
    double[] observed = new double[amounts.length];
    for (int i = 0; i < observed.length; i++)
    {
      for (int j = 0; j < purity[i].length; j++)
      {
        observed[i] += purity[i][j] * amounts[j];
      }
    }
    Sample sample = QuantSamples.sample("TMT 10plex", query(1, "PEPTIDEK", observed, "P1"));
    IsobaricWorker worker = new IsobaricWorker(null, new Sample[] {sample});
    worker.setConfig(IsobaricTools.createConfig(sample));
    QuantSamples.run(worker);

    assertArrayEquals(new double[] {2, 1, 0.5, 1, 1, 3, 1, 1, 4}, sample.getProtein("P1").getITraq().getRatios(), 1e-9);
  }
}
