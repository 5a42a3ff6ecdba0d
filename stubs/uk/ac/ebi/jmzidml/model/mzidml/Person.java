// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A person of the audit collection.
 */
public class Person extends MzIdentMLObject
{
  public Person(XmlNode node)
  {
    super(node);
  }


  public String getId()
  {
    return attribute("id");
  }


  public String getName()
  {
    return attribute("name");
  }


  public List<CvParam> getCvParam()
  {
    return cvParams();
  }
}
