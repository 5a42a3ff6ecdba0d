package ixvevo.ms.quantitation.isobaric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named group of tags (indexes into the method's tags) whose reporter values are summed.
 */
public class IsobaricTagsGroup implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String mName = null;
  private List<Integer> mTags = new ArrayList<Integer>();

  public IsobaricTagsGroup(String name, int[] tags)
  {
    mName = name;
    for (int tag : tags)
    {
      mTags.add(tag);
    }
  }

  public String getName()
  {
    return mName;
  }

  public List<Integer> getTags()
  {
    return mTags;
  }

  @Override
  public String toString()
  {
    return mName + " " + mTags;
  }
}
