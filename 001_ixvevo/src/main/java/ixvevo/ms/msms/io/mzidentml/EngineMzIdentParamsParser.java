/*
 * Fills an assignment's score, E-value, score delta and q-value from the cvParams of an mzIdentML
 * identification item, matching each cvParam's name against names that a subclass supplies. The
 * X!Tandem subclass, for example, gives names for score and E-value and null for the other two, so
 * those fields are never set from the file.
 */
package ixvevo.ms.msms.io.mzidentml;

import ixvevo.common.MScanException;
import ixvevo.ms.msms.MsMsAssignment;

import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.SpectrumIdentificationItem;

/**
 * mzIdentML params parser of a search engine whose assignment score, E-value, score delta and
 * q-value are cvParams of the given names (null: the engine gives none); the rest is generic.
 */
public abstract class EngineMzIdentParamsParser extends GenericMzIdentParamParser implements MzIdentParamsParser
{
  private String mEngine;
  private String mScore;
  private String mEValue;
  private String mScoreDelta;
  private String mQValue;


  protected EngineMzIdentParamsParser(String engine, String score, String eValue, String scoreDelta, String qValue)
  {
    mEngine = engine;
    mScore = score;
    mEValue = eValue;
    mScoreDelta = scoreDelta;
    mQValue = qValue;
  }


  /**
   * Each cvParam is checked against the four names in order, and the first equal one decides the
   * field. A null name never matches, since equals(null) is false. If a name repeats, the later
   * value wins.
   */
  @Override
  public void parseAssignmentScore(MsMsAssignment assignment, SpectrumIdentificationItem identItem) throws MScanException
  {
    String name = null;

    // Any failure, such as a non-numeric value or a param with no name, becomes an MScanException
    // that names the engine. Fields set before the failing param stay set on the assignment.
    try
    {
      for (CvParam p : identItem.getCvParam())
      {
        if ((name = p.getName()).equals(mScore))
        {
          assignment.setScore(Double.parseDouble(p.getValue()));
        }
        else if (name.equals(mEValue))
        {
          assignment.setEValue(Double.parseDouble(p.getValue()));
        }
        else if (name.equals(mScoreDelta))
        {
          assignment.setScoreDelta(Double.parseDouble(p.getValue()));
        }
        else if (name.equals(mQValue))
        {
          assignment.setQValue(Double.parseDouble(p.getValue()));
        }
      }
    }
    catch (Exception e)
    {
      throw new MScanException("mzIdentML file error (parse " + mEngine + " assignment score). Exception: " + e);
    }
  }
}
