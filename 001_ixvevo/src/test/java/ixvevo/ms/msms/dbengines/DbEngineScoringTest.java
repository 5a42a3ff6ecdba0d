/*
 * Checks the database-engine scoring: on a spectrum made of a peptide's b and y ions plus noise,
 * the peptide scores well above its reversed form of the same mass with both the MScanDB and
 * X!Tandem scorers. It also checks the Mascot identity threshold and E-value formulas, the counts
 * of significant queries, peptides and assignments, and protein scores summed from their peptides.
 */
package ixvevo.ms.msms.dbengines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

import ixvevo.ms.mass.AminoAcidSequence;
import ixvevo.ms.mass.MassTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.mascot.MascotScoring;
import ixvevo.ms.msms.dbengines.mscandb.MScanDbScoring;
import ixvevo.ms.msms.dbengines.xtandem.XTandemScoring;
import ixvevo.ms.msms.spectrum.MsMsIonPeak;
import ixvevo.ms.msms.spectrum.MsMsSpectrum;

public class DbEngineScoringTest
{
  @Test
  public void rightPeptideScoresAboveWrongOfSameMass()
  {
    // KEDITPEP is PEPTIDEK reversed, so both have the same mass and composition but different
    // fragments.
    AminoAcidSequence right = new AminoAcidSequence("PEPTIDEK"), wrong = new AminoAcidSequence("KEDITPEP");
    DbEngineScoringConfig config = new DbEngineScoringConfig();
    // Types 1 and 4 are the b and y series, at charge 1 only.
    config.getFragmentationConfig().addIonTypes(1, 4);
    config.getFragmentationConfig().addCharges(1);

    // the b and y ions of the right peptide among evenly spaced noise peaks
    List<MsMsIonPeak> ions = MsMsFragmentationTools.getIonsList(right, 2, config.getFragmentationConfig());
    // Forty noise peaks spaced 23.7 apart from 160.3, with intensities 20 to 26.
    for (int i = 0; i < 40; i++)
      ions.add(new MsMsIonPeak(160.3 + 23.7 * i, 20 + i % 7));
    double[] mz = new double[ions.size()];
    float[] in = new float[mz.length];
    for (int i = 0; i < mz.length; i++)
    {
      mz[i] = ions.get(i).getMz();
      // PEPTIDEK gives 7 b and 7 y ions at charge 1, so the first 14 entries are the true
      // fragments and get intensity 100.
      in[i] = i < 14 ? 100 : (float) ions.get(i).getIntensity();
    }
    MsMsSpectrum spectrum = new MsMsSpectrum(mz, in);
    double precursorMz = MassTools.getMz(right.getMonoMass(), 2);
    assertEquals(right.getMonoMass(), wrong.getMonoMass(), 1e-6);

    double[] mscandb = new double[2], xtandem = new double[2];
    AminoAcidSequence[] peptides = {right, wrong};
    for (int i = 0; i < 2; i++)
    {
      // Each score is computed on a new MsMsSpectrum made from the shared one, so every call
      // starts from the same peaks.
      mscandb[i] = MScanDbScoring.processSpectrumAndComputeScore(new MsMsSpectrum(spectrum), peptides[i], 2, config);
      xtandem[i] = XTandemScoring.processSpectrumAndComputeScore(new MsMsSpectrum(spectrum), peptides[i], precursorMz, 2, config);
    }
    assertTrue(Arrays.toString(mscandb), mscandb[0] > 20 && mscandb[0] > mscandb[1] + 10);
    assertTrue(Arrays.toString(xtandem), xtandem[0] > 0 && xtandem[0] > xtandem[1] + 1);
  }

  /**
   * Builds a query whose assignments share one peptide when the score is above 40 and get a
   * sequence unique to the query otherwise.
   */
  private static MsMsQuery query(int nr, double mit, double... scores)
  {
    MsMsQuery query = new MsMsQuery(nr);
    query.setMIT(mit);
    for (double score : scores)
    {
      MsMsAssignment assignment = new MsMsAssignment(score > 40 ? "PEPTIDEK" : "SAMPLER" + nr, null);
      assignment.setScore(score);
      assignment.setEValue(MascotScoring.computeEValue(score, 0.05, mit));
      query.addAssignment(assignment, true);
    }
    return query;
  }

  @Test
  public void mascotSignificanceAndCounts()
  {
    double mit = MascotScoring.computeMIT(1000, 0.05);
    // 10·log10(1000 / 0.05) = 10·log10(20000) = 43.0103.
    assertEquals(43.0103, mit, 1e-4);
    // Ten points over the threshold divide the E-value by 10: 0.05 / 10 = 0.005.
    assertEquals(0.005, MascotScoring.computeEValue(mit + 10, 0.05, mit), 1e-12);

    MsMsQuery[] queries = {query(1, mit, 30, 55), query(2, mit, 35), query(3, mit, 48, 20), query(4, mit)};
    // The best assignment is the 55 even though it was added after the 30.
    assertEquals(55, queries[0].getAssignment().getScore(), 0);
    // Top scores are 55, 35, 48 and none; only 55 and 48 pass the MIT of 43, and the same two have
    // E-values under 0.05.
    assertEquals(2, DbEngineScoring.getSignificantQueriesCount(queries, DbEngineScoring.SCORE_MIT, 0));
    assertEquals(2, DbEngineScoring.getSignificantQueriesCount(queries, DbEngineScoring.SCORE_EVALUE, 0.05));
    // With a plain threshold of 20, the 35 also passes.
    assertEquals(3, DbEngineScoring.getSignificantQueriesCount(queries, DbEngineScoring.SCORE_STANDARD, 20));
    // The second significant query is query 3.
    assertEquals(queries[2], DbEngineScoring.getSignificantQueries(queries, DbEngineScoring.SCORE_MIT, 0)[1]);
    // Assignments over all queries: 2 + 1 + 2 + 0 = 5.
    assertEquals(5, DbEngineScoring.getAssignmentsCount(queries));

    // the peptide PEPTIDEK in queries 1 and 3, SAMPLER2 in query 2, of one protein
    LinkedHashMap<String, MsMsPeptideHit> peptides = new LinkedHashMap<String, MsMsPeptideHit>();
    MsMsProteinHit protein = new MsMsProteinHit("P1");
    for (MsMsQuery query : Arrays.copyOf(queries, 3))
    {
      String sequence = query.getAssignment().getSequence();
      peptides.computeIfAbsent(sequence, s -> new MsMsPeptideHit(s, null)).addQuery(query);
      protein.addPeptide(peptides.get(sequence));
    }
    // SAMPLER2's best score is 35, below the MIT, so only PEPTIDEK counts.
    assertEquals(1, DbEngineScoring.getSignificantPeptidesCount(peptides, DbEngineScoring.SCORE_MIT, 0));
    ArrayList<MsMsProteinHit> proteins = new ArrayList<MsMsProteinHit>(List.of(protein, new MsMsProteinHit("N/A")));
    DbEngineScoring.computeProteinScores(proteins, DbEngineScoring.DB_ENGINE_MASCOT);
    // The protein score sums each peptide's best score: PEPTIDEK 55 (over 48) plus SAMPLER2 35 =
    // 90.
    assertEquals(55 + 35, protein.getScore(), 1e-9);
    assertTrue(DbEngineScoring.isSignificant(protein, DbEngineScoring.PROT_SCORE_STANDARD, 60));
    // A protein with no peptides scores 0.
    assertEquals(0, proteins.get(1).getScore(), 0);
  }
}
