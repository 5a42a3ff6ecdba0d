package ixvevo.ms.exp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import ixvevo.ms.mass.Protein;
import ixvevo.ms.msms.MsMsPeptideHit;
import ixvevo.ms.msms.MsMsProteinHit;
import ixvevo.ms.msms.families.MsMsProteinFamily;
import ixvevo.ms.quantitation.itraq.iTraqConfig;

/**
 * An experiment: groups of samples, with the protein information (sequences), the iTRAQ layout and
 * the protein families they share. A group or sample index of -1 selects all of them.
 */
public class Experiment
{
  private String mName;
  private String mDescription = "";
  private String mFilename;
  private String mExpDirName = "";
  private int mDb = 0;
  private Vector<SamplesGroup> mGroups = new Vector<SamplesGroup>();
  private iTraqConfig mITraqConfig;
  private HashMap<String, Protein> mProteinsInfo;
  private LinkedHashMap<String, MsMsProteinFamily> mFamilies;


  public Experiment(String name)
  {
    mName = name;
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


  public void setFilename(String filename)
  {
    mFilename = filename;
  }


  public void setExpDirName(String dirName)
  {
    mExpDirName = dirName;
  }


  public String getExpDirname()
  {
    return mExpDirName;
  }


  /**
   * The database type index (DbTools).
   */
  public void setDb(int db)
  {
    mDb = db;
  }


  public int getDb()
  {
    return mDb;
  }


  public void addGroup(SamplesGroup group)
  {
    mGroups.add(group);
  }


  public SamplesGroup getGroup(int index)
  {
    return mGroups.get(index);
  }


  public int getGroupsCount()
  {
    return mGroups.size();
  }


  public Sample getSample(int group, int sample)
  {
    return mGroups.get(group).getSample(sample);
  }


  /**
   * All samples, group after group.
   */
  public Sample[] getSamples()
  {
    return getSamples(-1, -1);
  }


  /**
   * The samples of one group (sample -1), one sample, or all of them (group -1).
   */
  public Sample[] getSamples(int group, int sample)
  {
    Vector<Sample> samples = new Vector<Sample>();

    for (int g = 0; g < mGroups.size(); g++)
    {
      for (int s = 0; (group == -1 || group == g) && s < mGroups.get(g).getSamplesCount(); s++)
      {
        if (group == -1 || sample == -1 || sample == s)
        {
          samples.add(mGroups.get(g).getSample(s));
        }
      }
    }
    return samples.toArray(new Sample[samples.size()]);
  }


  public int getSamplesCount()
  {
    return getSamples().length;
  }


  public int getSamplesCount(int group, int sample)
  {
    return getSamples(group, sample).length;
  }


  public void setITraqConfig(iTraqConfig config)
  {
    mITraqConfig = config;
  }


  public iTraqConfig getITraqConfig()
  {
    return mITraqConfig;
  }


  public boolean isITraq()
  {
    return mITraqConfig != null;
  }


  public void setProteinsInfo(HashMap<String, Protein> proteinsInfo)
  {
    mProteinsInfo = proteinsInfo;
  }


  public HashMap<String, Protein> getProteinsInfo()
  {
    return mProteinsInfo;
  }


  public boolean hasProteinsInfo()
  {
    return mProteinsInfo != null && mProteinsInfo.size() > 0;
  }


  public Protein getProteinInfo(String id)
  {
    return (mProteinsInfo != null) ? mProteinsInfo.get(id) : null;
  }


  public void setFamilies(LinkedHashMap<String, MsMsProteinFamily> families)
  {
    mFamilies = families;
  }


  public LinkedHashMap<String, MsMsProteinFamily> getFamilies()
  {
    return mFamilies;
  }


  public boolean hasFamilies()
  {
    return mFamilies != null && mFamilies.size() > 0;
  }


  /**
   * Puts into families the families found in at least one of the selected samples, each with the
   * proteins of those samples (the first one found by id), so with their names and genes.
   */
  public void getFamilies(LinkedHashMap<String, MsMsProteinFamily> families, int group, int sample)
  {
    MsMsProteinFamily found = null, sampleFamily = null;

    if (hasFamilies())
    {
      for (MsMsProteinFamily family : mFamilies.values())
      {
        found = new MsMsProteinFamily(family.getId(), family.getName());
        for (Sample s : getSamples(group, sample))
        {
          if ((sampleFamily = s.getFamily(family)) != null)
          {
            for (MsMsProteinHit protein : sampleFamily.getProteins().values())
            {
              if (!found.getProteins().containsKey(protein.getId()))
              {
                found.addProtein(protein);
              }
            }
          }
        }
        if (found.getProteins().size() > 0)
        {
          families.put(found.getId(), found);
        }
      }
    }
  }


  /**
   * Puts into peptides one peptide per sequence key over all samples (the first one found).
   */
  public void getPeptides(LinkedHashMap<String, MsMsPeptideHit> peptides)
  {
    getPeptides(peptides, null, -1, -1);
  }


  /**
   * As getPeptides, over the selected samples and, if protein is not null, over that protein's
   * peptides only.
   */
  public void getPeptides(LinkedHashMap<String, MsMsPeptideHit> peptides, MsMsProteinHit protein, int group, int sample)
  {
    Sample[] samples = getSamples(group, sample);

    (protein != null ? SampleTools.getProteinPeptides(protein, samples) : SampleTools.getPeptides(samples))
        .forEach(peptides::putIfAbsent);
  }
}
