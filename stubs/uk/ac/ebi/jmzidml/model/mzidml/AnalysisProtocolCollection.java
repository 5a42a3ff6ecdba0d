// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The search and protein detection protocols.
 */
public class AnalysisProtocolCollection extends MzIdentMLObject
{
  public AnalysisProtocolCollection(XmlNode node)
  {
    super(node);
  }


  public List<SpectrumIdentificationProtocol> getSpectrumIdentificationProtocol()
  {
    return children("SpectrumIdentificationProtocol", SpectrumIdentificationProtocol::new);
  }


  public ProteinDetectionProtocol getProteinDetectionProtocol()
  {
    return child("ProteinDetectionProtocol", ProteinDetectionProtocol::new);
  }
}
