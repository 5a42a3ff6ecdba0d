// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A cvParam element.
 */
public class CvParam extends AbstractParam
{
  public CvParam(XmlNode node)
  {
    super(node);
  }
}
