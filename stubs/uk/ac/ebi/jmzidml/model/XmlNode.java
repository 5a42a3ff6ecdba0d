// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of an mzIdentML file as MzIdentMLUnmarshaller reads it (local name, attributes,
 * child elements, text).
 */
public class XmlNode
{
  private String mName;
  private Map<String, String> mAttributes = new HashMap<String, String>();
  private List<XmlNode> mChildren = new ArrayList<XmlNode>();
  private String mText = null;


  public XmlNode(String name)
  {
    mName = name;
  }


  public String getName()
  {
    return mName;
  }


  public void setAttribute(String name, String value)
  {
    mAttributes.put(name, value);
  }


  public String getAttribute(String name)
  {
    return mAttributes.get(name);
  }


  public void addChild(XmlNode child)
  {
    mChildren.add(child);
  }


  public List<XmlNode> getChildren()
  {
    return mChildren;
  }


  public void addText(String text)
  {
    mText = (mText == null) ? text : mText + text;
  }


  public String getText()
  {
    return (mText == null) ? null : mText.trim();
  }
}
