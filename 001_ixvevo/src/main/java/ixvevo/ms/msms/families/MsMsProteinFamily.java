package ixvevo.ms.msms.families;

import java.util.LinkedHashMap;

import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;

/**
 * A family of proteins reported together (for example proteins sharing their peptides), with the
 * peptides of its proteins.
 */
public class MsMsProteinFamily
{
  private String mId;
  private String mName;
  private LinkedHashMap<String, MsMsProteinHit> mProteins = new LinkedHashMap<String, MsMsProteinHit>();
  private LinkedHashMap<String, MsMsPeptideHit> mPeptides = new LinkedHashMap<String, MsMsPeptideHit>();


  public MsMsProteinFamily(String id, String name)
  {
    mId = id;
    mName = name;
  }


  public String getId()
  {
    return mId;
  }


  public String getName()
  {
    return mName;
  }


  /**
   * Adds the protein and its peptides.
   */
  public void addProtein(MsMsProteinHit protein)
  {
    mProteins.put(protein.getId(), protein);
    mPeptides.putAll(protein.getPeptides());
  }


  public LinkedHashMap<String, MsMsProteinHit> getProteins()
  {
    return mProteins;
  }


  public int getPeptidesCount()
  {
    return mPeptides.size();
  }


  /**
   * The queries of all its peptides.
   */
  public int getQueriesCount()
  {
    int count = 0;

    for (MsMsPeptideHit peptide : mPeptides.values())
    {
      count += peptide.getQueriesCount();
    }
    return count;
  }
}
