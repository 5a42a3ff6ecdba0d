// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The protein detection protocol.
 */
public class ProteinDetectionProtocol extends MzIdentMLObject
{
  public ProteinDetectionProtocol(XmlNode node)
  {
    super(node);
  }
}
