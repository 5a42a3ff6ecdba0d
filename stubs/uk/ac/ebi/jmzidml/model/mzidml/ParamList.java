// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.ArrayList;
import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * An element holding cvParams and userParams (AdditionalSearchParams, Threshold, EnzymeName).
 */
public class ParamList extends MzIdentMLObject
{
  public ParamList(XmlNode node)
  {
    super(node);
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }


  public List<UserParam> getUserParam()
  {
    return userParams();
  }


  /**
   * The cvParams and userParams in document order.
   */
  public List<AbstractParam> getParamGroup()
  {
    List<AbstractParam> params = new ArrayList<AbstractParam>();

    for (XmlNode child : mNode.getChildren())
    {
      if (child.getName().equals("cvParam"))
      {
        params.add(new CvParam(child));
      }
      else if (child.getName().equals("userParam"))
      {
        params.add(new UserParam(child));
      }
    }
    return params;
  }
}
