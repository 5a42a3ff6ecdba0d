// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A userParam element.
 */
public class UserParam extends AbstractParam
{
  public UserParam(XmlNode node)
  {
    super(node);
  }
}
