package ixvevo.ms.msms;

import java.io.Serializable;

/**
 * An instrument: its name and its Mascot fragmentation rules (a copy of the rules map entry,
 * the default rules for an unknown name).
 */
public class MsMsFragmentation implements Serializable
{
  private static final long serialVersionUID = 4386275213907816143L;

  private String mName = null;
  private MsMsFragmentationRules mRules = null;

  public MsMsFragmentation()
  {
    this("Default");
  }

  public MsMsFragmentation(String name)
  {
    MsMsFragmentationRules rules = MsMsFragmentationRulesMap.getRules(name);

    mName = name;
    mRules = rules != null ? new MsMsFragmentationRules(rules) : new MsMsFragmentationRules(true);
  }

  public MsMsFragmentation(MsMsFragmentation instrument)
  {
    mName = instrument.mName;
    mRules = new MsMsFragmentationRules(instrument.mRules);
  }

  public String getName()
  {
    return mName;
  }

  public MsMsFragmentationRules getFragmentationRules()
  {
    return mRules;
  }
}
