/*
 * Holds a protein hit: its id, descriptive fields, mass, coverage, score and PEP, optional
 * spectral-count and iTRAQ results, and its peptides. Score and PEP start at DbEngineScoring.NA.
 * Peptides are kept in insertion order, keyed by each peptide's sequence key at the time it is
 * added. Equality and hash code use only the id, so the id must be non-null before the hit is
 * compared or hashed. Changing it with setId while the hit sits in a hashed collection leaves it
 * under its old hash.
 */
package ixvevo.ms.msms;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.quantitation.itraq.iTraqResult;
import ixvevo.ms.quantitation.sc.SpectralCountResult;

/**
 * A protein of the results, with its peptides (keyed by sequence key). Equal when the ids are;
 * the id "N/A" stands for no protein.
 */
public class MsMsProteinHit
{
  private String mId = null;
  private String mName = null;
  private String mGene = null;
  private String mOrganism = null;
  private String mSequence = null;
  private double mMass = 0d;
  private float mCoverage = 0f;
  private double mScore = DbEngineScoring.NA;
  private double mPEP = DbEngineScoring.NA;
  private SpectralCountResult mSpectralCount = null;
  private iTraqResult mITraq = null;
  private LinkedHashMap<String, MsMsPeptideHit> mPeptides = new LinkedHashMap<String, MsMsPeptideHit>();

  public MsMsProteinHit(String id)
  {
    mId = id;
  }

  public String getId()
  {
    return mId;
  }

  public void setId(String id)
  {
    mId = id;
  }

  public boolean isNA()
  {
    return "N/A".equals(mId);
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public String getGene()
  {
    return mGene;
  }

  public void setGene(String gene)
  {
    mGene = gene;
  }

  public String getOrganism()
  {
    return mOrganism;
  }

  public void setOrganism(String organism)
  {
    mOrganism = organism;
  }

  public String getSequence()
  {
    return mSequence;
  }

  public void setSequence(String sequence)
  {
    mSequence = sequence;
  }

  public double getMass()
  {
    return mMass;
  }

  public void setMass(double mass)
  {
    mMass = mass;
  }

  public float getCoverage()
  {
    return mCoverage;
  }

  public void setCoverage(float coverage)
  {
    mCoverage = coverage;
  }

  public double getScore()
  {
    return mScore;
  }

  public void setScore(double score)
  {
    mScore = score;
  }

  public double getPEP()
  {
    return mPEP;
  }

  public void setPEP(double pep)
  {
    mPEP = pep;
  }

  public SpectralCountResult getSpectralCount()
  {
    return mSpectralCount;
  }

  public void setSpectralCount(SpectralCountResult spectralCount)
  {
    mSpectralCount = spectralCount;
  }

  public iTraqResult getITraq()
  {
    return mITraq;
  }

  public void setITraq(iTraqResult iTraq)
  {
    mITraq = iTraq;
  }

  public void addPeptide(MsMsPeptideHit peptide)
  {
    // A second peptide with the same sequence key replaces the first, so getPeptidesCount counts
    // each key once.
    mPeptides.put(peptide.getSequenceKey(), peptide);
  }

  public void removePeptide(MsMsPeptideHit peptide)
  {
    // Removal goes by the peptide's current key, so a peptide whose PTM string changed after it
    // was added is not found and stays in the map.
    mPeptides.remove(peptide.getSequenceKey());
  }

  /**
   * This protein's peptide with the same sequence key, or null.
   */
  public MsMsPeptideHit getPeptide(MsMsPeptideHit peptide)
  {
    // Looking up by key lets a different object with the same sequence and PTMs find the peptide
    // this protein stores.
    return mPeptides.get(peptide.getSequenceKey());
  }

  public LinkedHashMap<String, MsMsPeptideHit> getPeptides()
  {
    // The live map is returned, so changes made through it change this protein's peptides.
    return mPeptides;
  }

  public Iterator<Map.Entry<String, MsMsPeptideHit>> getPeptidesIterator()
  {
    return mPeptides.entrySet().iterator();
  }

  public int getPeptidesCount()
  {
    return mPeptides.size();
  }

  @Override
  public boolean equals(Object obj)
  {
    // instanceof is false for null, so equals(null) returns false without touching the id.
    return obj instanceof MsMsProteinHit && mId.equals(((MsMsProteinHit) obj).mId);
  }

  @Override
  public int hashCode()
  {
    return mId.hashCode();
  }
}
