/*
 * Holds the choice of theoretical ions to generate: ion types, fragment charges, neutral losses
 * per ion type, and precursor peak flags. Settings are filled in one of two ways. setInstrument
 * derives them from an instrument's Mascot fragmentation rules. setParameters reads them from
 * keyed parameters. Each method first clears the ion types, charges and losses it fills. Sorted
 * sets keep iteration, equality and toString in ascending code order. Copies made with the copy
 * constructor get their own sets and loss sets, so they can be changed without touching the
 * source.
 */
package ixvevo.ms.msms;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import ixvevo.common.MScanParameters;
import ixvevo.ms.mass.NeutralLoss;

/**
 * Which theoretical ions to generate: ion types (MsMsFragmentationTools codes, 0-5 = a b c x y
 * z), fragment charges, neutral losses per ion type (NeutralLoss codes, 0 = H2O, 1 = NH3) and
 * precursor peaks. A new config holds nothing.
 */
public class MsMsFragmentationConfig implements Serializable
{
  private static final long serialVersionUID = -2264812468036925141L;

  /**
   * TreeSet ignores duplicates and iterates codes in ascending order, e.g. adding 4 then 1 lists
   * 1, 4.
   */
  private TreeSet<Integer> mIonTypes = new TreeSet<Integer>();
  private TreeSet<Integer> mCharges = new TreeSet<Integer>();
  /**
   * Maps an ion type to its set of losses. Lookups with a newly created loss succeed only through
   * NeutralLoss equality.
   */
  private HashMap<Integer, HashSet<NeutralLoss>> mFragmentNLs = new HashMap<Integer, HashSet<NeutralLoss>>();
  // fragment charges above 1 only for precursors of at least this charge
  private int mMinChargeForDouble = 2;
  // neutral losses only up to this fragment charge (0 = any)
  private int mFragmentNLMaxCharge = 0;
  private boolean mFullPeaksInfo = false;
  private boolean mPrecursorPeak = false;
  private boolean mPrecursorNLPeaks = false;

  public MsMsFragmentationConfig()
  {
  }

  public MsMsFragmentationConfig(MsMsFragmentationConfig config)
  {
    mIonTypes.addAll(config.mIonTypes);
    mCharges.addAll(config.mCharges);
    // Each loss set is copied, not shared, so adding a loss to the copy leaves the source
    // unchanged.
    for (Map.Entry<Integer, HashSet<NeutralLoss>> entry : config.mFragmentNLs.entrySet())
      mFragmentNLs.put(entry.getKey(), new HashSet<NeutralLoss>(entry.getValue()));
    mMinChargeForDouble = config.mMinChargeForDouble;
    mFragmentNLMaxCharge = config.mFragmentNLMaxCharge;
    mFullPeaksInfo = config.mFullPeaksInfo;
    mPrecursorPeak = config.mPrecursorPeak;
    mPrecursorNLPeaks = config.mPrecursorNLPeaks;
  }

  public Collection<Integer> getIonTypes()
  {
    // Returns the live set, so changes made through it change this config.
    return mIonTypes;
  }

  public void addIonType(int ionType)
  {
    mIonTypes.add(ionType);
  }

  public void addIonTypes(int... ionTypes)
  {
    for (int ionType : ionTypes)
      mIonTypes.add(ionType);
  }

  public boolean hasIonType(int ionType)
  {
    return mIonTypes.contains(ionType);
  }

  public Collection<Integer> getCharges()
  {
    return mCharges;
  }

  public void addCharge(int charge)
  {
    mCharges.add(charge);
  }

  public void addCharges(int... charges)
  {
    for (int charge : charges)
      mCharges.add(charge);
  }

  public boolean hasCharge(int charge)
  {
    return mCharges.contains(charge);
  }

  public int getMinChargeForDouble()
  {
    return mMinChargeForDouble;
  }

  public Map<Integer, HashSet<NeutralLoss>> getFragmentNLs()
  {
    return mFragmentNLs;
  }

  /**
   * Adds a loss (NeutralLoss code) to an ion type: note the order, loss first.
   */
  public void addFragmentNL(int nlType, int ionType)
  {
    // The loss set for an ion type is created on its first loss.
    mFragmentNLs.computeIfAbsent(ionType, k -> new HashSet<NeutralLoss>()).add(NeutralLoss.createStandardNL(nlType));
  }

  /**
   * Whether an ion type carries a loss (NeutralLoss code): note the order, ion type first.
   */
  public boolean hasFragmentNL(int ionType, int nlType)
  {
    HashSet<NeutralLoss> nls = mFragmentNLs.get(ionType);
    // False when the ion type has no losses at all.
    return nls != null && nls.contains(NeutralLoss.createStandardNL(nlType));
  }

  public int getFragmentNLMaxCharge()
  {
    return mFragmentNLMaxCharge;
  }

  public boolean isFullPeaksInfo()
  {
    return mFullPeaksInfo;
  }

  public void setFullPeaksInfo(boolean fullPeaksInfo)
  {
    mFullPeaksInfo = fullPeaksInfo;
  }

  public boolean hasPrecursorPeak()
  {
    return mPrecursorPeak;
  }

  public boolean hasPrecursorNLPeaks()
  {
    return mPrecursorNLPeaks;
  }

  public void setPrecursorNLPeaks(boolean precursorNLPeaks)
  {
    mPrecursorNLPeaks = precursorNLPeaks;
  }

  /**
   * Sets ion types, charges and losses from the Mascot rules of an instrument; none (a header
   * without one, as MScanDb's) keeps them.
   */
  public void setInstrument(MsMsFragmentation instrument)
  {
    // Returning before the clears leaves every current setting as it was.
    if (instrument == null) return;
    MsMsFragmentationRules rules = instrument.getFragmentationRules();
    // Each row holds the rule for the series, the ion code, the H2O loss rule and the NH3 loss
    // rule. The value -1 marks an ion type with no loss rule.
    int[][] series = {
      {MsMsFragmentationRules.A_SERIES, MsMsFragmentationTools.A_ION, MsMsFragmentationRules.A_H2O_SERIES, MsMsFragmentationRules.A_NH3_SERIES},
      {MsMsFragmentationRules.B_SERIES, MsMsFragmentationTools.B_ION, MsMsFragmentationRules.B_H2O_SERIES, MsMsFragmentationRules.B_NH3_SERIES},
      {MsMsFragmentationRules.C_SERIES, MsMsFragmentationTools.C_ION, -1, -1},
      {MsMsFragmentationRules.X_SERIES, MsMsFragmentationTools.X_ION, -1, -1},
      {MsMsFragmentationRules.Y_SERIES, MsMsFragmentationTools.Y_ION, MsMsFragmentationRules.Y_H2O_SERIES, MsMsFragmentationRules.Y_NH3_SERIES},
      {MsMsFragmentationRules.Z_SERIES, MsMsFragmentationTools.Z_ION, -1, -1}};

    // The three collections are cleared so the result reflects only these rules.
    // mMinChargeForDouble is not reset and keeps its previous value unless a doubly-charged rule
    // is set.
    mIonTypes.clear();
    mCharges.clear();
    mFragmentNLs.clear();
    for (int[] s : series)
    {
      if (rules.getRule(s[0]))
        addIonType(s[1]);
      // Column 2 + nl lines up with NeutralLoss code nl. Example: in the b row, a set B_H2O_SERIES
      // rule gives addFragmentNL(0, B_ION), and a set B_NH3_SERIES rule gives addFragmentNL(1,
      // B_ION).
      for (int nl = 0; nl < 2; nl++)
        if (s[2 + nl] != -1 && rules.getRule(s[2 + nl]))
          addFragmentNL(nl, s[1]);
    }
    if (rules.getRule(MsMsFragmentationRules.SINGLY_CHARGED))
      addCharge(1);
    // Charge 2 is added if either rule is set. When both are set, the "if 2" rule wins and the
    // threshold is 2; with only the "if 3" rule it is 3.
    if (rules.getRule(MsMsFragmentationRules.DOUBLY_CHARGED_IF_2) || rules.getRule(MsMsFragmentationRules.DOUBLY_CHARGED_IF_3))
    {
      addCharge(2);
      mMinChargeForDouble = rules.getRule(MsMsFragmentationRules.DOUBLY_CHARGED_IF_2) ? 2 : 3;
    }
  }

  /**
   * Keys: fragmentation.ions (ion letters, default "b,y"), fragmentation.charges (default "1,2"),
   * fragmentation.h2o_loss and fragmentation.nh3_loss (ion letters), fragmentation.precursor and
   * fragmentation.precursor_nl (default false).
   */
  public void setParameters(MScanParameters params)
  {
    // The index of each key is the NeutralLoss code it stands for: 0 for H2O, 1 for NH3.
    String[] nlKeys = {"fragmentation.h2o_loss", "fragmentation.nh3_loss"};

    mIonTypes.clear();
    mCharges.clear();
    mFragmentNLs.clear();
    // With the default "b,y", each trimmed label is mapped to its position in ION_LABELS and
    // added.
    for (String ion : params.getValue("fragmentation.ions", "b,y").split(","))
      addIonType(getIonType(ion.trim()));
    // A non-numeric charge makes Integer.parseInt throw NumberFormatException.
    for (String charge : params.getValue("fragmentation.charges", "1,2").split(","))
      addCharge(Integer.parseInt(charge.trim()));
    for (int nl = 0; nl < nlKeys.length; nl++)
      for (String ion : params.getList(nlKeys[nl]))
        addFragmentNL(nl, getIonType(ion));
    // The minimum charge for doubles, the loss charge limit and full peak info keep their current
    // values here.
    mPrecursorPeak = params.getBooleanValue("fragmentation.precursor", false);
    mPrecursorNLPeaks = params.getBooleanValue("fragmentation.precursor_nl", false);
  }

  private static int getIonType(String ion)
  {
    // Gives the label's index in ION_LABELS, or -1 for a label not in it.
    return Arrays.asList(MsMsFragmentationTools.ION_LABELS).indexOf(ion);
  }

  @Override
  public int hashCode()
  {
    // Hashes the same eight fields that equals compares, so equal configs get equal hashes.
    return Objects.hash(mIonTypes, mCharges, mFragmentNLs, mMinChargeForDouble, mFragmentNLMaxCharge,
                        mFullPeaksInfo, mPrecursorPeak, mPrecursorNLPeaks);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (!(obj instanceof MsMsFragmentationConfig))
      return false;
    MsMsFragmentationConfig other = (MsMsFragmentationConfig) obj;
    return mIonTypes.equals(other.mIonTypes) && mCharges.equals(other.mCharges)
           && mFragmentNLs.equals(other.mFragmentNLs) && mMinChargeForDouble == other.mMinChargeForDouble
           && mFragmentNLMaxCharge == other.mFragmentNLMaxCharge && mFullPeaksInfo == other.mFullPeaksInfo
           && mPrecursorPeak == other.mPrecursorPeak && mPrecursorNLPeaks == other.mPrecursorNLPeaks;
  }

  @Override
  public String toString()
  {
    StringBuilder str = new StringBuilder("Ion types:");

    // Ion types are printed in ascending code order because the set is sorted.
    for (int ionType : mIonTypes)
      str.append(" ").append(MsMsFragmentationTools.getIonLabel(ionType));
    str.append("\nCharges: ").append(mCharges);
    str.append(" (above 1 from precursor charge ").append(mMinChargeForDouble).append(")");
    str.append("\nNeutral losses:");
    // Losses are printed as ion-loss pairs, such as b-H2O, in HashMap order.
    for (Map.Entry<Integer, HashSet<NeutralLoss>> entry : mFragmentNLs.entrySet())
      for (NeutralLoss nl : entry.getValue())
        str.append(" ").append(MsMsFragmentationTools.getIonLabel(entry.getKey())).append("-").append(nl.getSymbol());
    str.append("\nPrecursor peak: ").append(mPrecursorPeak);
    str.append("\nPrecursor neutral-loss peaks: ").append(mPrecursorNLPeaks);
    return str.toString();
  }
}
