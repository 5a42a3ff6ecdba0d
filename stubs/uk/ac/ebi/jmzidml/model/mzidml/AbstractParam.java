// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A cvParam or userParam (name, value, unit name).
 */
public abstract class AbstractParam extends MzIdentMLObject
{
  protected AbstractParam(XmlNode node)
  {
    super(node);
  }


  public String getName()
  {
    return attribute("name");
  }


  public String getValue()
  {
    return attribute("value");
  }


  public String getUnitName()
  {
    return attribute("unitName");
  }
}
