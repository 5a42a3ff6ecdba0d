package ixvevo.ms.msms.ptmscoring.phosphors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

import javams.AminoAcidModification;
import javams.AminoAcidSequence;
import javams.Peak;
import javams.Spectrum;
import javams.analysis.PTMSequenceProbability;

import ixvevo.math.MathFun;
import ixvevo.math.combination.Combination;
import ixvevo.ms.mass.AminoAcidMap;
import ixvevo.ms.mass.MassTools;

/**
 * PhosphoRS-style localization of one modification in the peptide of a spectrum: every placement
 * of the studied modification over its free site residues (the other modifications stay) is an
 * isoform. Its b and y ions (charges up to the precursor's minus one, and minus the neutral loss
 * of a modification that has one) are matched against the top d peaks of each 100 m/z window;
 * P is the cumulative binomial probability of k matched of N ions with p = d * 2 tol / 100.
 * The depth d (1-8) that best separates the best isoform from the second is kept. Score =
 * -10 log10 P; the isoform probabilities are proportional to 1 / P.
 */
public class RsPeptideScoring
{
  private static final double WINDOW = 100.0;
  private static final int MAX_PEAK_DEPTH = 8;
  private static final double H2O = 18.0105647;

  private Spectrum mSpectrum = null;
  private double mTolerance = 0;
  private RsAminoAcidModification mStudiedMod = null;

  public RsPeptideScoring(Spectrum spectrum, double fragmentTolerance, RsAminoAcidModification studiedMod)
  {
    mSpectrum = spectrum;
    mTolerance = fragmentTolerance;
    mStudiedMod = studiedMod;
  }

  public List<PTMSequenceProbability> getPTMSequenceProbabilities()
  {
    List<AminoAcidSequence> isoforms = getIsoforms();
    List<List<Double>> ions = new ArrayList<List<Double>>();
    int[][] matched = new int[MAX_PEAK_DEPTH][isoforms.size()];
    double[][] scores = new double[MAX_PEAK_DEPTH][isoforms.size()];
    int depth = 0;
    double bestDelta = -1, delta = 0, sum = 0;
    List<PTMSequenceProbability> results = new ArrayList<PTMSequenceProbability>();

    for (AminoAcidSequence isoform : isoforms)
      ions.add(getIons(isoform));
    for (int d = 0; d < MAX_PEAK_DEPTH; d++)
    {
      List<Double> peaks = getTopPeaks(d + 1);
      for (int i = 0; i < isoforms.size(); i++)
      {
        matched[d][i] = countMatched(ions.get(i), peaks);
        scores[d][i] = -10 * Math.log10(MathFun.cumulativeBinomialProb(matched[d][i], ions.get(i).size(), (d + 1) * 2 * mTolerance / WINDOW));
      }
      double[] sorted = scores[d].clone();
      Arrays.sort(sorted);
      delta = (sorted.length > 1) ? sorted[sorted.length - 1] - sorted[sorted.length - 2] : 0;
      if (delta > bestDelta)
      {
        bestDelta = delta;
        depth = d;
      }
    }
    // 1 / P_i over the sum of 1 / P_j, relative to the best score so that nothing overflows
    double best = MathFun.max(scores[depth]);
    for (double score : scores[depth])
      sum += Math.pow(10, (score - best) / 10);
    for (int i = 0; i < isoforms.size(); i++)
      results.add(new PTMSequenceProbability(isoforms.get(i), scores[depth][i], Math.pow(10, (scores[depth][i] - best) / 10) / sum, matched[depth][i]));
    return results;
  }

  /**
   * The placements of the studied modification (as many as the spectrum's peptide holds) over
   * its site residues that hold no other modification.
   */
  private List<AminoAcidSequence> getIsoforms()
  {
    AminoAcidSequence peptide = mSpectrum.getSequence();
    String residues = peptide.getResidues();
    LinkedHashSet<AminoAcidModification> mods = new LinkedHashSet<AminoAcidModification>();
    List<Integer> sites = new ArrayList<Integer>();
    char[] others = new char[residues.length()];
    int count = 0;
    List<AminoAcidSequence> isoforms = new ArrayList<AminoAcidSequence>();

    mods.add(mStudiedMod);
    for (int i = 0; i < residues.length(); i++)
    {
      AminoAcidModification mod = peptide.getModification(i);
      boolean studied = mStudiedMod.equals(mod);
      count += studied ? 1 : 0;
      others[i] = (mod != null && !studied) ? mod.getSymbol() : '0';
      if (mod != null)
        mods.add(mod);
      if (others[i] == '0' && mStudiedMod.isSite(residues.charAt(i)))
        sites.add(i);
    }
    for (int[] combination : new Combination(sites.size(), count))
    {
      char[] placed = others.clone();
      for (int index : combination)
        placed[sites.get(index)] = mStudiedMod.getSymbol();
      isoforms.add(AminoAcidSequence.create(residues, new ArrayList<AminoAcidModification>(mods), "0." + new String(placed) + ".0"));
    }
    return isoforms;
  }

  /**
   * The m/z of the b and y ions, and of those minus the neutral loss of a modification they hold.
   */
  private List<Double> getIons(AminoAcidSequence isoform)
  {
    String residues = isoform.getResidues();
    int length = residues.length();
    double[] mass = new double[length];
    double[] loss = new double[length];
    double total = 0, prefix = 0, prefixLoss = 0, suffixLoss = 0;
    List<Double> ions = new ArrayList<Double>();

    for (int i = 0; i < length; i++)
    {
      AminoAcidModification mod = isoform.getModification(i);
      mass[i] = AminoAcidMap.getAminoAcid(residues.charAt(i)).getMonoMass() + ((mod != null) ? mod.getMass() : 0);
      loss[i] = (mod != null) ? mod.getLossMass() : 0;
      total += mass[i];
    }
    for (int i = 0; i < length - 1; i++)
    {
      prefix += mass[i];
      prefixLoss = Math.max(prefixLoss, loss[i]);
      suffixLoss = 0;
      for (int j = i + 1; j < length; j++)
        suffixLoss = Math.max(suffixLoss, loss[j]);
      for (int charge = 1; charge <= Math.max(1, mSpectrum.getPrecursorCharge() - 1); charge++)
      {
        ions.add(MassTools.getMz(prefix, charge));
        ions.add(MassTools.getMz(total - prefix + H2O, charge));
        if (prefixLoss > 0)
          ions.add(MassTools.getMz(prefix - prefixLoss, charge));
        if (suffixLoss > 0)
          ions.add(MassTools.getMz(total - prefix + H2O - suffixLoss, charge));
      }
    }
    return ions;
  }

  /**
   * The m/z of the depth most intense peaks of each 100 m/z window.
   */
  private List<Double> getTopPeaks(int depth)
  {
    TreeMap<Integer, List<Peak>> windows = new TreeMap<Integer, List<Peak>>();
    List<Double> peaks = new ArrayList<Double>();
    double minMz = mSpectrum.getPeaks().isEmpty() ? 0 : mSpectrum.getPeaks().get(0).getMz();

    for (Peak peak : mSpectrum.getPeaks())
      windows.computeIfAbsent((int) ((peak.getMz() - minMz) / WINDOW), w -> new ArrayList<Peak>()).add(peak);
    for (List<Peak> window : windows.values())
    {
      window.sort(Comparator.comparingDouble(Peak::getIntensity).reversed());
      for (Peak peak : window.subList(0, Math.min(depth, window.size())))
        peaks.add(peak.getMz());
    }
    return peaks;
  }

  private int countMatched(List<Double> ions, List<Double> peaks)
  {
    int k = 0;

    for (double ion : ions)
    {
      for (double peak : peaks)
      {
        if (Math.abs(ion - peak) <= mTolerance)
        {
          k++;
          break;
        }
      }
    }
    return k;
  }
}
