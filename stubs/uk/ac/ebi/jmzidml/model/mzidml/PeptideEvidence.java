// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The place of a peptide in a protein.
 */
public class PeptideEvidence extends MzIdentMLObject
{
  public PeptideEvidence(XmlNode node)
  {
    super(node);
  }


  public String getId()
  {
    return attribute("id");
  }


  public String getDBSequenceRef()
  {
    return attribute("dBSequence_ref");
  }


  public Integer getStart()
  {
    return intAttribute("start");
  }


  public Integer getEnd()
  {
    return intAttribute("end");
  }


  public String getPre()
  {
    return attribute("pre");
  }


  public String getPost()
  {
    return attribute("post");
  }
}
