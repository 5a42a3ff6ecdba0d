// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model.mzidml;

import java.util.List;

import uk.ac.ebi.jmzidml.model.MzIdentMLObject;
import uk.ac.ebi.jmzidml.model.XmlNode;

/**
 * The source files, search databases and spectra files.
 */
public class Inputs extends MzIdentMLObject
{
  public Inputs(XmlNode node)
  {
    super(node);
  }


  public List<SourceFile> getSourceFile()
  {
    return children("SourceFile", SourceFile::new);
  }


  public List<SearchDatabase> getSearchDatabase()
  {
    return children("SearchDatabase", SearchDatabase::new);
  }


  public List<SpectraData> getSpectraData()
  {
    return children("SpectraData", SpectraData::new);
  }
}
