/*
 * Holds one peptide hit: a sequence plus a PTM string, with its calculated mass, pI and retention
 * time, the queries assigned to it and the proteins it maps to. The proteins are keyed by protein
 * id. The plain and modified sequence forms and the sequence key are rebuilt from the two strings
 * by MsMsAssignment on each call. Because of that, a later setPTMsString changes the key, and
 * MsMsProteinHit stores its peptides under that key. Retention time is derived from the queries'
 * own times, and significance is decided by DbEngineScoring.
 */
package ixvevo.ms.msms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import ixvevo.math.MathFun;
import ixvevo.ms.msms.dbengines.DbEngineScoring;

/**
 * A peptide of a sample: one sequence with its PTMs (the same sequence key) over the queries
 * assigned to it, with the proteins it maps to. The sequence "N/A" stands for no peptide.
 */
public class MsMsPeptideHit
{
  private String mSequence = null;
  private String mPTMsString = null;
  private double mCalcMass = 0d;
  private double mCalcPi = -1d;
  // minutes (-1 = none)
  private double mCalcRt = -1d;
  private ArrayList<MsMsQuery> mQueries = new ArrayList<MsMsQuery>();
  private LinkedHashMap<String, MsMsProteinHit> mProteins = new LinkedHashMap<String, MsMsProteinHit>();

  public MsMsPeptideHit(String sequence, String ptmsString)
  {
    mSequence = sequence;
    mPTMsString = ptmsString;
  }

  /**
   * A copy; with peptideOnly, without the queries and proteins.
   */
  public MsMsPeptideHit(MsMsPeptideHit peptide, boolean peptideOnly)
  {
    this(peptide.mSequence, peptide.mPTMsString);
    mCalcMass = peptide.mCalcMass;
    mCalcPi = peptide.mCalcPi;
    mCalcRt = peptide.mCalcRt;
    // The copy gets new list and map objects, but they hold the same query and protein objects.
    // Adding to one copy's list does not show in the other, while changes made to a shared query
    // do.
    if (!peptideOnly)
    {
      mQueries.addAll(peptide.mQueries);
      mProteins.putAll(peptide.mProteins);
    }
  }

  public String getSequence()
  {
    return mSequence;
  }

  public String getSequence(boolean plain)
  {
    return MsMsAssignment.getSequence(mSequence, mPTMsString, plain);
  }

  public String getSequenceKey()
  {
    return MsMsAssignment.getSequenceKey(mSequence, mPTMsString);
  }

  public String getPTMsString()
  {
    return mPTMsString;
  }

  public void setPTMsString(String ptmsString)
  {
    mPTMsString = ptmsString;
  }

  public int getPTMsCount()
  {
    return MsMsAssignment.getPTMsCount(mPTMsString);
  }

  public boolean isModified()
  {
    return getPTMsCount() > 0;
  }

  public boolean isNA()
  {
    return "N/A".equals(mSequence);
  }

  public double getCalcMass()
  {
    return mCalcMass;
  }

  public void setCalcMass(double calcMass)
  {
    mCalcMass = calcMass;
  }

  public double getCalcPi()
  {
    return mCalcPi;
  }

  public void setCalcPi(double calcPi)
  {
    mCalcPi = calcPi;
  }

  public double getCalcRt()
  {
    return mCalcRt;
  }

  public void setCalcRt(double calcRt)
  {
    mCalcRt = calcRt;
  }

  public double getCalcRtInSec()
  {
    // The -1 marker is returned as it is rather than scaled, so "none" stays -1 instead of
    // becoming -60.
    return mCalcRt == -1d ? -1d : mCalcRt * 60.0;
  }

  public void addQuery(MsMsQuery query)
  {
    mQueries.add(query);
  }

  public MsMsQuery getQuery(int i)
  {
    return mQueries.get(i);
  }

  public int getQueriesCount()
  {
    return mQueries.size();
  }

  public List<MsMsQuery> getQueriesList()
  {
    // The live list is returned, so callers that add to or remove from it change this hit's
    // queries.
    return mQueries;
  }

  /**
   * The distinct charges of the queries, ascending.
   */
  public int[] getCharges()
  {
    // A TreeSet both drops repeats and sorts ascending, so queries with charges 3, 2, 3 give {2,
    // 3}.
    TreeSet<Integer> charges = new TreeSet<Integer>();

    for (MsMsQuery query : mQueries)
      charges.add((int) query.getCharge());
    return charges.stream().mapToInt(Integer::intValue).toArray();
  }

  public boolean hasCharge(int charge)
  {
    for (MsMsQuery query : mQueries)
      if (query.getCharge() == charge)
        return true;
    return false;
  }

  /**
   * The retention time of the peptide in minutes: the mean (method 0) or the median (other
   * methods) of its queries'.
   */
  public double getRt(int method)
  {
    double[] rt = new double[mQueries.size()];

    for (int i = 0; i < rt.length; i++)
      rt[i] = mQueries.get(i).getRt();
    // Query times are in minutes, so the result is in minutes. For example, times 10, 11 and 15
    // give a mean of 12 with method 0.
    return method == 0 ? MathFun.mean(rt) : MathFun.median(rt, false);
  }

  public double getRtInSec(int method)
  {
    // Unlike getCalcRtInSec, this checks for no marker value and scales whatever getRt returns.
    return getRt(method) * 60.0;
  }

  public boolean isSignificant(int scoreMethod, double scoreThreshold)
  {
    return DbEngineScoring.isSignificant(this, scoreMethod, scoreThreshold);
  }

  public void setProteins(LinkedHashMap<String, MsMsProteinHit> proteins)
  {
    // The given map is stored, not copied, so a later addProtein also writes into the caller's
    // map.
    mProteins = proteins;
  }

  public void addProtein(MsMsProteinHit protein)
  {
    // A protein with an id already present replaces the stored one, and it keeps the position
    // where that id was first inserted.
    mProteins.put(protein.getId(), protein);
  }

  public MsMsProteinHit getProtein(String id)
  {
    return mProteins.get(id);
  }

  public Iterator<Map.Entry<String, MsMsProteinHit>> getProteinsIterator()
  {
    return mProteins.entrySet().iterator();
  }

  public Vector<MsMsProteinHit> getProteinsList()
  {
    // The Vector is a fresh snapshot of the map's values: adding to it leaves this hit unchanged,
    // though the protein objects are shared.
    return new Vector<MsMsProteinHit>(mProteins.values());
  }
}
