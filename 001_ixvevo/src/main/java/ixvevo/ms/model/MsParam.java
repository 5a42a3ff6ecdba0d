package ixvevo.ms.model;

import java.io.Serializable;

/**
 * A named MS parameter with a value (e.g. an mzML cvParam).
 */
public class MsParam implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String mName = null;

  private String mValue = null;

  public MsParam()
  {
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public void setValue(String value)
  {
    mValue = value;
  }
}
