// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The search settings of one search.
 */
public class SpectrumIdentificationProtocol extends MzIdentMLObject
{
  public SpectrumIdentificationProtocol(XmlNode node)
  {
    super(node);
  }


  public Param getSearchType()
  {
    return child("SearchType", Param::new);
  }


  public ParamList getAdditionalSearchParams()
  {
    return child("AdditionalSearchParams", ParamList::new);
  }


  public ModificationParams getModificationParams()
  {
    return child("ModificationParams", ModificationParams::new);
  }


  public Enzymes getEnzymes()
  {
    return child("Enzymes", Enzymes::new);
  }


  public Tolerance getFragmentTolerance()
  {
    return child("FragmentTolerance", Tolerance::new);
  }


  public Tolerance getParentTolerance()
  {
    return child("ParentTolerance", Tolerance::new);
  }


  public ParamList getThreshold()
  {
    return child("Threshold", ParamList::new);
  }
}
