/*
 * Tests PTM site localization on a synthetic spectrum. The search placed the phospho of GDLSPAEGTK
 * on T, but the spectrum is built from the S-phosphorylated form. Each scoring method is expected
 * to make the S variant its best sequence by a clear margin. Shared helpers build the candidate
 * peptide, the query with its ion peaks, noise peaks and sample variable PTMs, and the scoring
 * configuration.
 */
package ixvevo.ms.msms.ptmscoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMMap;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.ptmscoring.ptmscan.PTMScorePTMScan2;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

public class PTMScoreTest
{
  public static final PTM PHOSPHO = PTMMap.getPTM("Phospho (ST)");

  /**
   * GDLSPAEGTK with its phospho on the wrong candidate site, T (the search's pick).
   */
  public static AminoAcidSequence peptide()
  {
    // Positions are zero-based: 3 is S and 8 is T in GDLSPAEGTK.
    AminoAcidSequence peptide = new AminoAcidSequence("GDLSPAEGTK");
    peptide.setPTM(PHOSPHO, 8);
    return peptide;
  }

  /**
   * A query of GDLpSPAEGTK, the phospho on S: its b and y ions among weaker noise peaks, in a
   * sample searched with the given variable PTMs.
   */
  public static MsMsQuery query(PTM... variablePTMs)
  {
    AminoAcidSequence truth = new AminoAcidSequence("GDLSPAEGTK");
    truth.setPTM(PHOSPHO, 3);
    return query(truth, variablePTMs);
  }

  /**
   * A query of truth: its b and y ions among weaker noise peaks, in a sample searched with the
   * given variable PTMs.
   */
  public static MsMsQuery query(AminoAcidSequence truth, PTM... variablePTMs)
  {
    List<MsMsIonPeak> ions = MsMsFragmentationTools.getIonsList(truth, 2, config(0).getFragmentationConfig());
    // Thirty noise peaks follow the true ions, at m/z 153.1 + 31.3 k for k = 0 to 29 (up to
    // 1060.8). Their intensity is 10 to 14, against 100 for the ions.
    double[] mz = new double[ions.size() + 30];
    float[] in = new float[mz.length];
    for (int i = 0; i < mz.length; i++)
    {
      mz[i] = i < ions.size() ? ions.get(i).getMz() : 153.1 + 31.3 * (i - ions.size());
      in[i] = i < ions.size() ? 100 : 10 + i % 5;
    }
    MsMsQuery query = new MsMsQuery(1);
    query.setCharge(2);
    // The precursor m/z is that of truth at charge 2; both site variants have the same mass.
    query.setMz(MassTools.getMz(truth.getMonoMass(), 2));
    query.setSpectrum(new MsMsSpectrum(mz, in));
    query.setSample(new Sample("s"));
    // When no variable PTMs are given, the sample header lists PHOSPHO alone.
    query.getSample().getHeader().setVariablePTMs(variablePTMs.length > 0 ? variablePTMs : new PTM[] {PHOSPHO});
    return query;
  }

  public static PTMScoreConfig config(int scoring)
  {
    PTMScoreConfig config = new PTMScoreConfig();
    config.setScoring(scoring);
    config.getFragmentationConfig().addIonTypes(1, 4);
    config.getFragmentationConfig().addCharges(1);
    return config;
  }

  private static void assertTrueSite(PTMScore score)
  {
    score.computeScores();
    // Two results, one per candidate site S and T; the best has phospho at 3 and none at 8, and
    // leads by more than 20.
    assertEquals(2, score.getResults().size());
    assertSame(PHOSPHO, score.getBestSequence().getPTM(3));
    assertNull(score.getBestSequence().getPTM(8));
    assertTrue(score.getScoreDelta() > 20);
  }

  @Test
  public void ptmScanPutsBestScoreOnTrueSite()
  {
    assertTrueSite(PTMScore.getScore(peptide(), query(), config(PTMScoreConfig.SCORING_PTMSCAN)));
  }

  @Test
  public void ptmScan2PutsBestScoreOnTrueSite()
  {
    // PTMScorePTMScan2 is constructed directly rather than through getScore, under the same
    // scoring constant.
    assertTrueSite(new PTMScorePTMScan2(peptide(), query(), config(PTMScoreConfig.SCORING_PTMSCAN)));
  }

  @Test
  public void phosphoRsPutsBestScoreOnTrueSite()
  {
    assertTrueSite(PTMScore.getScore(peptide(), query(), config(PTMScoreConfig.SCORING_PHOSPHORS)));
  }

  @Test
  public void xTandemPutsBestScoreOnTrueSite()
  {
    assertTrueSite(PTMScore.getScore(peptide(), query(), config(PTMScoreConfig.SCORING_XTANDEM)));
  }

  @Test
  public void phosphoRsTakesFragmentToleranceInPpm()
  {
    PTMScoreConfig config = config(PTMScoreConfig.SCORING_PHOSPHORS);
    config.getProcessingConfig().setFragmentMMD(20);
    config.getProcessingConfig().setFragmentMMDUnit(MassTools.MMD_UNIT_PPM);
    assertTrueSite(PTMScore.getScore(peptide(), query(), config));
  }

  @Test
  public void phosphoRsFindsTenthVariablePTMOfSample()
  {
    // setSize(9) truncates the list, or pads it with nulls if shorter, so PHOSPHO always ends up
    // as the tenth entry.
    Vector<PTM> ptms = new Vector<PTM>(PTMMap.getPTMsList(true));
    ptms.remove(PHOSPHO);
    ptms.setSize(9);
    ptms.add(PHOSPHO);
    assertTrueSite(PTMScore.getScore(peptide(), query(ptms.toArray(new PTM[0])), config(PTMScoreConfig.SCORING_PHOSPHORS)));
  }

  @Test
  public void phosphoRsCountsFixedPTMs()
  {
    // carbamidomethyl C fixed; the phospho picked on S, the spectrum's on T
    PTMSymbolsMap symbols = new PTMSymbolsMap(new PTM[] {PHOSPHO});
    PTM[] fixed = {PTMMap.getPTM("Carbamidomethyl (C)")};
    // In the modification strings, index 2 is S and index 3 is T, so the candidate and the truth
    // differ only in the site; both have fixed carbamidomethyl on C.
    PTMScore score = PTMScore.getScore(new AminoAcidSequence("GCSTCAWK", "00100000", symbols, fixed),
                                       query(new AminoAcidSequence("GCSTCAWK", "00010000", symbols, fixed)),
                                       config(PTMScoreConfig.SCORING_PHOSPHORS));
    score.computeScores();
    assertSame(PHOSPHO, score.getBestSequence().getPTM(3));
    assertTrue(score.getScoreDelta() > 20);
  }

  @Test
  public void singlePlacementGivesOneCertainResult()
  {
    // With T replaced by A, S is the only possible site, so the single result gets 100 and the
    // delta is 0.
    AminoAcidSequence peptide = new AminoAcidSequence("GDLSPAEGAK");
    peptide.setPTM(PHOSPHO, 3);
    PTMScore score = PTMScore.getScore(peptide, query(), config(PTMScoreConfig.SCORING_PHOSPHORS));
    score.computeScores();
    assertEquals(1, score.getResults().size());
    assertEquals(100, score.getBestScore(), 0);
    assertEquals(0, score.getScoreDelta(), 0);
  }
}
