package ixvevo.ms.msms.spectrum;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ixvevo.ms.mass.NeutralLoss;
import ixvevo.ms.msms.MsMsFragmentationTools;
import ixvevo.ms.spectrum.MsPeak;

/**
 * A theoretical or matched ion peak: ion type (MsMsFragmentationTools codes, -1 = none), ion
 * number, charge, fragment sequence and neutral losses.
 */
public class MsMsIonPeak extends MsPeak
{
  private int mIonType = -1;
  private int mIonNumber = 0;
  private int mCharge = 1;
  private String mFragment = null;
  private List<NeutralLoss> mNeutralLosses = null;
  private double mDeltaMz = 0d;
  private String mLabel = null;

  public MsMsIonPeak(double mz, double intensity)
  {
    super(mz, intensity);
  }

  public MsMsIonPeak(double mz, double intensity, int ionType, int ionNumber, int charge,
                     Collection<NeutralLoss> neutralLosses)
  {
    super(mz, intensity);
    mIonType = ionType;
    mIonNumber = ionNumber;
    mCharge = charge;
    if (neutralLosses != null)
      mNeutralLosses = new ArrayList<NeutralLoss>(neutralLosses);
  }

  public MsMsIonPeak(double mz, double intensity, int ionType, int ionNumber, int charge,
                     NeutralLoss neutralLoss)
  {
    this(mz, intensity, ionType, ionNumber, charge,
         neutralLoss == null ? null : List.of(neutralLoss));
  }

  /**
   * With the fragment sequence; with storeLabel the label is made and kept at once.
   */
  public MsMsIonPeak(double mz, double intensity, int ionType, int ionNumber, int charge,
                     String fragment, Collection<NeutralLoss> neutralLosses, boolean storeLabel)
  {
    this(mz, intensity, ionType, ionNumber, charge, neutralLosses);
    mFragment = fragment;
    if (storeLabel)
      mLabel = getLabel();
  }

  public MsMsIonPeak(double mz, double intensity, int ionType, int ionNumber, int charge,
                     String fragment, NeutralLoss neutralLoss, boolean storeLabel)
  {
    this(mz, intensity, ionType, ionNumber, charge, fragment,
         neutralLoss == null ? null : List.of(neutralLoss), storeLabel);
  }

  public MsMsIonPeak(MsMsIonPeak peak)
  {
    super(peak.mMz, peak.mIntensity);
    mDeltaMz = peak.mDeltaMz;
    setInfo(peak);
  }

  /**
   * Copies the ion description (type, number, charge, fragment, losses, label) of a theoretical
   * ion; m/z, intensity and delta m/z stay.
   */
  public void setInfo(MsMsIonPeak ion)
  {
    mIonType = ion.mIonType;
    mIonNumber = ion.mIonNumber;
    mCharge = ion.mCharge;
    mFragment = ion.mFragment;
    mNeutralLosses = ion.mNeutralLosses;
    mLabel = ion.mLabel;
  }

  public double getDeltaMz()
  {
    return mDeltaMz;
  }

  public void setDeltaMz(double deltaMz)
  {
    mDeltaMz = deltaMz;
  }

  public int getIonType()
  {
    return mIonType;
  }

  public int getCharge()
  {
    return mCharge;
  }

  public String getFragment()
  {
    return mFragment;
  }

  /**
   * The losses, or null if the ion has none.
   */
  public List<NeutralLoss> getNeutralLosses()
  {
    return mNeutralLosses;
  }

  /**
   * The label set, otherwise the series label with the ion number, e.g. "b(3)", "y(7)o++".
   */
  public String getLabel()
  {
    if (mLabel != null)
      return mLabel;
    String series = MsMsFragmentationTools.getIonLabel(this);
    String type = MsMsFragmentationTools.getIonLabel(mIonType);
    return mIonNumber > 0 ? type + "(" + mIonNumber + ")" + series.substring(type.length()) : series;
  }

  public void setLabel(String label)
  {
    mLabel = label;
  }

  public boolean isFragmentIon()
  {
    return MsMsFragmentationTools.isFragmentIon(mIonType);
  }

  public Color getColor()
  {
    return MsMsFragmentationTools.getIonColor(this);
  }
}
