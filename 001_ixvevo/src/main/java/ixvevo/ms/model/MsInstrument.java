package ixvevo.ms.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MS instrument: its name and its component parameters by key ("source", "analyzer", "detector").
 */
public class MsInstrument
{
  private String mName = null;

  private Map<String, MsParam> mParams = new LinkedHashMap<String, MsParam>();

  public MsInstrument()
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

  public MsParam getParam(String key)
  {
    return mParams.get(key);
  }

  public void addParam(String key, MsParam param)
  {
    mParams.put(key, param);
  }
}
