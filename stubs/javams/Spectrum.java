package javams;

import java.util.ArrayList;

/**
 * Small replacement of javams.Spectrum (javams, a PhosphoRS-style site-localization library, is
 * served by no registry): the peaks (ascending m/z) of one MS/MS spectrum with its precursor
 * charge and the peptide assigned to it. The id, activation type and fragment tolerance are taken
 * but not used: the scoring uses b and y ions, with the tolerance given to it.
 */
public class Spectrum
{
  private int mPrecursorCharge;
  private ArrayList<Peak> mPeaks;
  private AminoAcidSequence mSequence;

  public Spectrum(String id, String activation, int precursorCharge, double fragmentTolerance, ArrayList<Peak> peaks, AminoAcidSequence sequence)
  {
    mPrecursorCharge = precursorCharge;
    mPeaks = peaks;
    mSequence = sequence;
  }

  public int getPrecursorCharge()
  {
    return mPrecursorCharge;
  }

  public ArrayList<Peak> getPeaks()
  {
    return mPeaks;
  }

  public AminoAcidSequence getSequence()
  {
    return mSequence;
  }
}
