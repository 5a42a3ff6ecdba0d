/*
 * Checks PTMTools on identified proteins: PTM sites found from the peptides of two samples, the
 * per-residue PTM coverage of a protein, and the modified variants built for a PTM. Samples are
 * made from sequence and PTM-string pairs, each tied to protein P1 with no position.
 */
package ixvevo.ms.mass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.exp.SampleTools;
import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;

public class PTMToolsTest
{
  private static final String PROTEIN = "MKPEPSTIDEKAAMSR";

  /**
   * Takes sequences and PTM strings in pairs; each query gets one assignment with score 30 on
   * protein P1.
   */
  private static Sample sample(String... peptides)
  {
    MsMsQuery[] queries = new MsMsQuery[peptides.length / 2];
    for (int i = 0; i < queries.length; i++)
    {
      MsMsAssignment assignment = new MsMsAssignment(peptides[2 * i], peptides[2 * i + 1]);
      assignment.setScore(30);
      assignment.addProteinHit(new MsMsProteinHit("P1"), (AminoAcidSequencePosition) null);
      queries[i] = new MsMsQuery(i + 1);
      queries[i].addAssignment(assignment, false);
    }
    Sample sample = new Sample("s");
    sample.setQueries(queries, true);
    return sample;
  }

  @Test
  public void sitesCoverageAndVariantsOfIdentifiedProteins()
  {
    PTM phospho = PTMMap.getPTM("Phospho (ST)");
    PTMSymbolsMap symbols = new PTMSymbolsMap(Arrays.asList(phospho, PTMMap.getPTM("Oxidation (M)")));
    // Symbols follow the list order, so '1' is phospho on the S of PEPSTIDEK and '2' is oxidation
    // on the M of AAMSR, found only in the second sample.
    Sample[] samples = {sample("PEPSTIDEK", "000100000", "AAMSR", "00000"), sample("PEPSTIDEK", "000100000", "AAMSR", "00200")};
    Protein protein = new Protein();
    protein.setId("P1");
    protein.setSequence(PROTEIN);
    HashMap<String, Protein> info = new HashMap<String, Protein>();
    info.put("P1", protein);

    Vector<PTMSite> sites = PTMTools.getProteinsPTMSites(SampleTools.getProteins(samples).values(), info, samples, symbols);
    // Positions are 0-based in MKPEPSTIDEKAAMSR: the S is at 5 and the M at 13.
    assertEquals(2, sites.size());
    assertEquals("S5 [Phospho (ST)] [PEPSTIDEK 000100000]", sites.get(0).getAminoAcid() + "" + sites.get(0).getPosition() + " "
      + sites.get(0).getPTMs().stream().map(PTM::getName).toList() + " " + sites.get(0).getPeptides().keySet());
    assertEquals("M13 [Oxidation (M)]", sites.get(1).getAminoAcid() + "" + sites.get(1).getPosition() + " "
      + sites.get(1).getPTMs().stream().map(PTM::getName).toList());

    byte[] coverage = new byte[PROTEIN.length()];
    // Only the two modified residues are marked; all others stay 0.
    coverage[5] = coverage[13] = 1;
    assertArrayEquals(coverage, PTMTools.getProteinPTMsCoverage(PROTEIN, SampleTools.getProteinPeptides(new MsMsProteinHit("P1"), samples)));

    List<AminoAcidSequence> variants = PTMTools.createModifiedVariants(new AminoAcidSequence("PEPSTIDEK"), phospho, 1);
    // At most one phospho, so there is one variant per S or T: the S at 3 and the T at 4.
    assertEquals("[000100000, 000010000]", variants.stream().map(v -> v.getPTMsString(symbols)).toList().toString());
  }

  @Test
  public void terminalPtmStringVariantsSitOnTheEndResidues()
  {
    // An N-terminal PTM can only sit on the first residue, so there is a single variant with '1'
    // there.
    assertEquals(List.of("10000000"), PTMTools.createModifiedVariantsStr("PEPTIDEK", "00000000", PTMMap.getPTM("Acetyl (N-term)"), '1', 1));
  }
}
