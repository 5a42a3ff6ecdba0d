// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * A peptide with its modifications.
 */
public class Peptide extends MzIdentMLObject
{
  public Peptide(XmlNode node)
  {
    super(node);
  }


  public String getId()
  {
    return attribute("id");
  }


  public String getPeptideSequence()
  {
    return child("PeptideSequence", XmlNode::getText);
  }


  public List<Modification> getModification()
  {
    return children("Modification", Modification::new);
  }


  public List<SubstitutionModification> getSubstitutionModification()
  {
    return children("SubstitutionModification", SubstitutionModification::new);
  }
}
