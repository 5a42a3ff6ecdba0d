package ixvevo.ms.msms;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import ixvevo.ms.mass.AminoAcidSequencePosition;
import ixvevo.ms.mass.Enzyme;
import ixvevo.ms.mass.PTM;
import ixvevo.ms.mass.PTMSymbolsMap;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ui.MScanGuiTools;

/**
 * A peptide-spectrum match: the peptide (sequence and PTM string, one char per residue, '0' =
 * none), its scores and the proteins it maps to, with its positions in each. Ordered best score
 * first; equal when sequence and PTMs are. The sequence "N/A" stands for no peptide.
 */
public class MsMsAssignment implements Comparable<MsMsAssignment>
{
  private String mSequence = null;
  private String mPTMsString = null;
  private double mCalcMass = 0d;
  private double mCalcRt = -1d;
  private double mCalcPi = -1d;
  private double mScore = DbEngineScoring.NA;
  private double mScoreDelta = DbEngineScoring.NA;
  private double mEValue = DbEngineScoring.NA;
  private double mQValue = DbEngineScoring.NA;
  private double mPEP = DbEngineScoring.NA;
  // 0 target, 1 decoy, 2 both (3 decoy, 4 target: Mascot doubled-decoy files)
  private int mDecoy = 0;
  private boolean mErrorTolerant = false;
  private int mMissedCleavagesCount = 0;
  private int mMascotIonsMatched = 0;
  private int[] mMascotPeaksUsed = new int[3];
  private char[] mMascotIonSeries = null;
  private LinkedHashMap<MsMsProteinHit, Vector<AminoAcidSequencePosition>> mPositions =
    new LinkedHashMap<MsMsProteinHit, Vector<AminoAcidSequencePosition>>();

  public MsMsAssignment(String sequence, String ptmsString)
  {
    mSequence = sequence;
    mPTMsString = ptmsString;
  }

  /**
   * The key of a peptide: the sequence, followed by the PTM string when modified.
   */
  static String getSequenceKey(String sequence, String ptmsString)
  {
    return getPTMsCount(ptmsString) > 0 ? sequence + " " + ptmsString : sequence;
  }

  /**
   * The number of modified residues of a PTM string (null = none).
   */
  static int getPTMsCount(String ptmsString)
  {
    return ptmsString == null ? 0 : (int) ptmsString.chars().filter(c -> c != '0').count();
  }

  /**
   * The plain residues, or with modified residues in lower case.
   */
  static String getSequence(String sequence, String ptmsString, boolean plain)
  {
    if (plain || getPTMsCount(ptmsString) == 0)
      return sequence;
    char[] residues = sequence.toCharArray();
    for (int i = 0; i < residues.length && i < ptmsString.length(); i++)
      if (ptmsString.charAt(i) != '0')
        residues[i] = Character.toLowerCase(residues[i]);
    return new String(residues);
  }

  public String getSequence()
  {
    return mSequence;
  }

  public String getSequence(boolean plain)
  {
    return getSequence(mSequence, mPTMsString, plain);
  }

  public void setSequence(String sequence)
  {
    mSequence = sequence;
  }

  public String getSequenceKey()
  {
    return getSequenceKey(mSequence, mPTMsString);
  }

  public int getSequenceLength()
  {
    return mSequence.length();
  }

  public String getPTMsString()
  {
    return mPTMsString;
  }

  public void setPTMsString(String ptmsString)
  {
    mPTMsString = ptmsString;
  }

  public boolean isModified()
  {
    return getPTMsCount(mPTMsString) > 0;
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

  /**
   * Calculated retention time in minutes (-1 = none).
   */
  public double getCalcRt()
  {
    return mCalcRt;
  }

  public void setCalcRt(double calcRt)
  {
    mCalcRt = calcRt;
  }

  public void setCalcRtInSec(double calcRt)
  {
    mCalcRt = calcRt / 60.0;
  }

  public double getCalcPi()
  {
    return mCalcPi;
  }

  public void setCalcPi(double calcPi)
  {
    mCalcPi = calcPi;
  }

  public double getScore()
  {
    return mScore;
  }

  public void setScore(double score)
  {
    mScore = score;
  }

  public double getScoreDelta()
  {
    return mScoreDelta;
  }

  public void setScoreDelta(double scoreDelta)
  {
    mScoreDelta = scoreDelta;
  }

  public double getEValue()
  {
    return mEValue;
  }

  public void setEValue(double eValue)
  {
    mEValue = eValue;
  }

  public double getQValue()
  {
    return mQValue;
  }

  public void setQValue(double qValue)
  {
    mQValue = qValue;
  }

  public double getPEP()
  {
    return mPEP;
  }

  public void setPEP(double pep)
  {
    mPEP = pep;
  }

  public int getDecoy()
  {
    return mDecoy;
  }

  public void setDecoy(int decoy)
  {
    mDecoy = decoy;
  }

  public boolean isErrorTolerant()
  {
    return mErrorTolerant;
  }

  public void setErrorTolerant(boolean errorTolerant)
  {
    mErrorTolerant = errorTolerant;
  }

  public int getMissedCleavagesCount()
  {
    return mMissedCleavagesCount;
  }

  public void setMissedCleavagesCount(int missedCleavagesCount)
  {
    mMissedCleavagesCount = missedCleavagesCount;
  }

  public void setMascotIonsMatched(int ionsMatched)
  {
    mMascotIonsMatched = ionsMatched;
  }

  public void setMascotPeaksUsed1(int peaksUsed)
  {
    mMascotPeaksUsed[0] = peaksUsed;
  }

  public void setMascotPeaksUsed2(int peaksUsed)
  {
    mMascotPeaksUsed[1] = peaksUsed;
  }

  public void setMascotPeaksUsed3(int peaksUsed)
  {
    mMascotPeaksUsed[2] = peaksUsed;
  }

  public void setMascotIonSeries(char[] ionSeries)
  {
    mMascotIonSeries = ionSeries;
  }

  /**
   * Adds a protein with one position (null = unknown); a protein already there gets the
   * position added.
   */
  public void addProteinHit(MsMsProteinHit proteinHit, AminoAcidSequencePosition position)
  {
    mPositions.computeIfAbsent(proteinHit, k -> new Vector<AminoAcidSequencePosition>()).add(position);
  }

  /**
   * Adds a protein with the position of the residues (terms) before and after the peptide and its
   * start and end; both null give an unknown position.
   */
  public void addProteinHit(MsMsProteinHit proteinHit, char[] terms, int[] positions)
  {
    addProteinHit(proteinHit, terms == null && positions == null ? null
                  : new AminoAcidSequencePosition(terms, positions));
  }

  public void setProteinHit(MsMsProteinHit proteinHit, Vector<AminoAcidSequencePosition> positions)
  {
    mPositions.put(proteinHit, positions);
  }

  public List<MsMsProteinHit> getProteinHits()
  {
    return new ArrayList<MsMsProteinHit>(mPositions.keySet());
  }

  public int getProteinHitsCount()
  {
    return mPositions.size();
  }

  /**
   * The live map of proteins, in the order added, to their positions.
   */
  public LinkedHashMap<MsMsProteinHit, Vector<AminoAcidSequencePosition>> getPositionsMap()
  {
    return mPositions;
  }

  public int getPositionsCount()
  {
    int count = 0;

    for (Vector<AminoAcidSequencePosition> positions : mPositions.values())
      count += positions.size();
    return count;
  }

  /**
   * Whether the enzyme cuts before the peptide (after it for isCTermSpecific) in any protein
   * position whose residues are known, or with all in every such position.
   */
  public boolean isNTermSpecific(Enzyme enzyme, boolean all)
  {
    return isSpecific(enzyme, all, true);
  }

  public boolean isCTermSpecific(Enzyme enzyme, boolean all)
  {
    return isSpecific(enzyme, all, false);
  }

  private boolean isSpecific(Enzyme enzyme, boolean all, boolean nTerm)
  {
    boolean any = false, every = true;

    for (Vector<AminoAcidSequencePosition> positions : mPositions.values())
    {
      for (AminoAcidSequencePosition position : positions)
      {
        if (position != null && position.getTerms() != null)
        {
          boolean specific = nTerm ? enzyme.isCleavageSite(position.getNTerm(), mSequence.charAt(0))
                             : enzyme.isCleavageSite(mSequence.charAt(mSequence.length() - 1), position.getCTerm());
          any |= specific;
          every &= specific;
        }
      }
    }
    return any && (every || !all);
  }

  /**
   * The sequence as HTML: in color (null = default); with markPTMs the modified residues bold, in
   * ptmColor, else the map's PTM color, else red (error-tolerant PTMs of an error-tolerant match in
   * etColor, else magenta); with showPTMNames followed by the names of the PTMs.
   */
  public String getSequenceHTML(Color color, boolean markPTMs, boolean showPTMNames, boolean errorTolerant,
                                Color ptmColor, Color etColor, PTMSymbolsMap symbolsMap)
  {
    StringBuilder html = new StringBuilder();
    LinkedHashSet<String> names = new LinkedHashSet<String>();

    if (color != null)
      html.append("<font color=\"").append(MScanGuiTools.colorToHex(color)).append("\">");
    for (int i = 0; i < mSequence.length(); i++)
    {
      char symbol = isModified() && i < mPTMsString.length() ? mPTMsString.charAt(i) : '0';
      PTM ptm = symbol != '0' && symbolsMap != null ? symbolsMap.getPTM(symbol) : null;
      if (symbol != '0')
        names.add(ptm != null ? ptm.getName() : String.valueOf(symbol));
      if (markPTMs && symbol != '0')
      {
        Color c = ptmColor != null ? ptmColor : ptm != null ? symbolsMap.getColor(ptm) : Color.RED;
        if (errorTolerant && ptm != null && ptm.isErrorTolerant())
          c = etColor != null ? etColor : Color.MAGENTA;
        html.append("<b><font color=\"").append(MScanGuiTools.colorToHex(c)).append("\">")
            .append(mSequence.charAt(i)).append("</font></b>");
      }
      else
        html.append(mSequence.charAt(i));
    }
    if (color != null)
      html.append("</font>");
    if (showPTMNames && !names.isEmpty())
      html.append(" (").append(String.join("; ", names)).append(")");
    return html.toString();
  }

  @Override
  public int compareTo(MsMsAssignment assignment)
  {
    return Double.compare(assignment.mScore, mScore);
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof MsMsAssignment && getSequenceKey().equals(((MsMsAssignment) obj).getSequenceKey());
  }

  @Override
  public int hashCode()
  {
    return getSequenceKey().hashCode();
  }

  @Override
  public String toString()
  {
    return getSequenceKey();
  }
}
