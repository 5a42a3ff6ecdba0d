// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The modifications searched for.
 */
public class ModificationParams extends MzIdentMLObject
{
  public ModificationParams(XmlNode node)
  {
    super(node);
  }


  public List<SearchModification> getSearchModification()
  {
    return children("SearchModification", SearchModification::new);
  }
}
