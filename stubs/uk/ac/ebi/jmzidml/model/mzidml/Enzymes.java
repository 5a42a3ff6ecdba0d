// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The Enzymes element of a search protocol.
 */
public class Enzymes extends MzIdentMLObject
{
  public Enzymes(XmlNode node)
  {
    super(node);
  }


  public List<Enzyme> getEnzyme()
  {
    return children("Enzyme", Enzyme::new);
  }
}
