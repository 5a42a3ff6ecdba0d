// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A ParentTolerance or FragmentTolerance element.
 */
public class Tolerance extends MzIdentMLObject
{
  public Tolerance(XmlNode node)
  {
    super(node);
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
