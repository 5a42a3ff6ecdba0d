// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * An element holding one cvParam or userParam (SearchType, DatabaseName).
 */
public class Param extends MzIdentMLObject
{
  public Param(XmlNode node)
  {
    super(node);
  }


  public CvParam getCvParam()
  {
    return child("cvParam", CvParam::new);
  }


  public UserParam getUserParam()
  {
    return child("userParam", UserParam::new);
  }
}
