package javams;

import java.util.ArrayList;

/**
 * Small replacement of javams.Spectrum (javams, a PhosphoRS-style site-localization library, is
 * served by no registry): the peaks (ascending m/z) of one MS/MS spectrum with its precursor
 * charge, fragment tolerance (Da) and the peptide assigned to it. The id and activation type are
 * taken but not used: the scoring uses b and y ions.
 */
public class Spectrum
{
  private int mPrecursorCharge;
  private double mFragmentTolerance;
  private ArrayList<Peak> mPeaks;
  private AminoAcidSequence mSequence;

  public Spectrum(String id, String activation, int precursorCharge, double fragmentTolerance, ArrayList<Peak> peaks, AminoAcidSequence sequence)
  {
    mPrecursorCharge = precursorCharge;
    mFragmentTolerance = fragmentTolerance;
    mPeaks = peaks;
    mSequence = sequence;
  }

  public int getPrecursorCharge()
  {
    return mPrecursorCharge;
  }

  public double getFragmentTolerance()
  {
    return mFragmentTolerance;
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
