package ixvevo.ms.exp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ixvevo.ms.msms.MsMsAssignment;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.MsMsQuery;
import ixvevo.ms.msms.dbengines.DbEngineScoring;
import ixvevo.ms.msms.families.MsMsProteinFamily;
import ixvevo.ms.msms.interfaces.MsMsSample;
import ixvevo.ms.msms.io.MsMsFileHeader;

/**
 * One searched sample: its header, its queries (slot nr - 1 holds query nr, empty slots are null)
 * and, once scanned, its peptides (by sequence key) and proteins (by id) taken from the first-rank
 * assignments of the queries.
 */
public class Sample implements MsMsSample
{
  private String mName;
  private String mDescription = "";
  private String mApMsBait = "";
  private double[] mRtRange = {0, 0};
  private double[] mPhRange = {0, 14};
  private MsMsFileHeader mHeader = new MsMsFileHeader();
  private MsMsQuery[] mQueries;
  private int mQueriesCount = 0;
  private boolean mScanned = false;
  private LinkedHashMap<String, MsMsPeptideHit> mPeptides = new LinkedHashMap<String, MsMsPeptideHit>();
  private LinkedHashMap<String, MsMsProteinHit> mProteins = new LinkedHashMap<String, MsMsProteinHit>();


  public Sample(String name)
  {
    mName = name;
  }


  public Sample(Sample sample)
  {
    this(sample, false);
  }


  /**
   * A copy with its own header; with headerOnly the queries, peptides and proteins are left out,
   * otherwise they are shared with sample.
   */
  public Sample(Sample sample, boolean headerOnly)
  {
    mName = sample.mName;
    mDescription = sample.mDescription;
    mApMsBait = sample.mApMsBait;
    mRtRange = sample.mRtRange.clone();
    mPhRange = sample.mPhRange.clone();
    mHeader = new MsMsFileHeader(sample.mHeader);
    mQueriesCount = sample.mQueriesCount;
    if (!headerOnly)
    {
      mQueries = sample.mQueries;
      mScanned = sample.mScanned;
      mPeptides = sample.mPeptides;
      mProteins = sample.mProteins;
    }
  }


  public void setName(String name)
  {
    mName = name;
  }


  public String getName()
  {
    return mName;
  }


  public void setDescription(String description)
  {
    mDescription = description;
  }


  public String getDescription()
  {
    return mDescription;
  }


  public void setApMsBait(String bait)
  {
    mApMsBait = bait;
  }


  public String getApMsBait()
  {
    return mApMsBait;
  }


  public void setRtRange(int index, double rt)
  {
    mRtRange[index] = rt;
  }


  public double getRtRange(int index)
  {
    return mRtRange[index];
  }


  public void setPhRange(int index, double ph)
  {
    mPhRange[index] = ph;
  }


  public double getPhRange(int index)
  {
    return mPhRange[index];
  }


  public void setHeader(MsMsFileHeader header)
  {
    mHeader = header;
  }


  @Override
  public MsMsFileHeader getHeader()
  {
    return mHeader;
  }


  public boolean isMerged()
  {
    return mHeader.isMerged();
  }


  /**
   * Sets the queries (the array itself, not a copy) and their sample; with scan the peptides and
   * proteins are rebuilt from them.
   */
  public void setQueries(MsMsQuery[] queries, boolean scan)
  {
    mQueries = queries;
    mQueriesCount = queries.length;
    for (MsMsQuery query : queries)
    {
      if (query != null)
      {
        query.setSample(this);
      }
    }
    if (scan)
    {
      scanQueries();
    }
  }


  public MsMsQuery[] getQueries()
  {
    return mQueries;
  }


  /**
   * With nonNullOnly, the queries without the empty slots.
   */
  public MsMsQuery[] getQueries(boolean nonNullOnly)
  {
    ArrayList<MsMsQuery> queries = new ArrayList<MsMsQuery>();

    if (!nonNullOnly || mQueries == null)
    {
      return mQueries;
    }
    for (MsMsQuery query : mQueries)
    {
      if (query != null)
      {
        queries.add(query);
      }
    }
    return queries.toArray(new MsMsQuery[queries.size()]);
  }


  public void setQueriesCount(int count)
  {
    mQueriesCount = count;
  }


  /**
   * The number of query slots.
   */
  public int getQueriesCount()
  {
    return mQueriesCount;
  }


  public boolean isScanned()
  {
    return mScanned;
  }


  public LinkedHashMap<String, MsMsPeptideHit> getPeptides()
  {
    return mPeptides;
  }


  public void setPeptides(LinkedHashMap<String, MsMsPeptideHit> peptides)
  {
    mPeptides = peptides;
  }


  /**
   * This sample's peptide with the sequence key of peptide, or null.
   */
  public MsMsPeptideHit getPeptide(MsMsPeptideHit peptide)
  {
    return mPeptides.get(peptide.getSequenceKey());
  }


  public Iterator<Map.Entry<String, MsMsPeptideHit>> getPeptidesIterator()
  {
    return mPeptides.entrySet().iterator();
  }


  public int getPeptidesCount()
  {
    return mPeptides.size();
  }


  public LinkedHashMap<String, MsMsProteinHit> getProteins()
  {
    return mProteins;
  }


  public MsMsProteinHit getProtein(MsMsProteinHit protein)
  {
    return mProteins.get(protein.getId());
  }


  public MsMsProteinHit getProtein(String id)
  {
    return mProteins.get(id);
  }


  public Iterator<Map.Entry<String, MsMsProteinHit>> getProteinsIterator()
  {
    return mProteins.entrySet().iterator();
  }


  public int getProteinsCount()
  {
    return mProteins.size();
  }


  /**
   * The family as found in this sample (its proteins of this sample and their peptides), or null
   * if none of its proteins is here.
   */
  public MsMsProteinFamily getFamily(MsMsProteinFamily family)
  {
    MsMsProteinFamily sampleFamily = new MsMsProteinFamily(family.getId(), family.getName());
    MsMsProteinHit protein = null;

    for (String id : family.getProteins().keySet())
    {
      if ((protein = mProteins.get(id)) != null)
      {
        sampleFamily.addProtein(protein);
      }
    }
    return (sampleFamily.getProteins().size() > 0) ? sampleFamily : null;
  }


  /**
   * Builds the peptides and proteins from the assignments tying with the first one of each
   * query, whose score and q-value become the query's. Protein hits are merged by id: the first
   * hit object of an id stands for it.
   */
  private void scanQueries()
  {
    MsMsPeptideHit peptide = null;
    MsMsProteinHit protein = null;

    mPeptides = new LinkedHashMap<String, MsMsPeptideHit>();
    mProteins = new LinkedHashMap<String, MsMsProteinHit>();
    for (MsMsQuery query : mQueries)
    {
      if (query != null && query.getAssignmentsCount() > 0)
      {
        query.setScore(query.getAssignment(0).getScore());
        if (query.getAssignment(0).getQValue() != DbEngineScoring.NA)
        {
          query.setQValue(query.getAssignment(0).getQValue());
        }
      }
      for (int i = 0; query != null && i < query.getAssignmentsCount(); i++)
      {
        MsMsAssignment assignment = query.getAssignment(i);
        if (assignment.getScore() != query.getAssignment(0).getScore())
        {
          break;
        }
        if ((peptide = mPeptides.get(assignment.getSequenceKey())) == null)
        {
          peptide = new MsMsPeptideHit(assignment.getSequence(), assignment.getPTMsString());
          peptide.setCalcMass(assignment.getCalcMass());
          mPeptides.put(assignment.getSequenceKey(), peptide);
        }
        peptide.addQuery(query);
        for (MsMsProteinHit hit : assignment.getProteinHits())
        {
          if ((protein = mProteins.get(hit.getId())) == null)
          {
            mProteins.put(hit.getId(), protein = hit);
          }
          protein.addPeptide(peptide);
          peptide.addProtein(protein);
        }
      }
    }
    mScanned = true;
  }
}
