// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A reference from an identification to a peptide evidence.
 */
public class PeptideEvidenceRef extends MzIdentMLObject
{
  public PeptideEvidenceRef(XmlNode node)
  {
    super(node);
  }


  public String getPeptideEvidenceRef()
  {
    return attribute("peptideEvidence_ref");
  }
}
