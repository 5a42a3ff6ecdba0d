// Small replacement of the jmzML library (uk.ac.ebi.jmzml), own code: no registry serves it.
package uk.ac.ebi.jmzml.model.mzml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The referenceableParamGroupList of an mzML file, the names of each group's cvParams by group id.
 */
public class ReferenceableParamGroupList
{
  private LinkedHashMap<String, List<String>> mGroups = new LinkedHashMap<String, List<String>>();


  /**
   * Reads the list from its start tag on to its end tag.
   */
  public ReferenceableParamGroupList(XMLStreamReader reader) throws XMLStreamException
  {
    List<String> params = null;
    int event = 0;

    while ((event = reader.next()) != XMLStreamConstants.END_ELEMENT || !reader.getLocalName().equals("referenceableParamGroupList"))
    {
      if (event == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("referenceableParamGroup"))
      {
        mGroups.put(reader.getAttributeValue(null, "id"), params = new ArrayList<String>());
      }
      else if (event == XMLStreamConstants.START_ELEMENT && reader.getLocalName().equals("cvParam") && params != null)
      {
        params.add(reader.getAttributeValue(null, "name"));
      }
    }
  }


  @Override
  public String toString()
  {
    return "referenceableParamGroupList " + mGroups;
  }
}
