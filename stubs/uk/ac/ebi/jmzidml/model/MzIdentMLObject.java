// Small replacement of the jmzIdentML library (uk.ac.ebi.jmzidml), own code: no registry serves it.
package uk.ac.ebi.jmzidml.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import uk.ac.ebi.jmzidml.model.mzidml.CvParam;
import uk.ac.ebi.jmzidml.model.mzidml.UserParam;

/**
 * Base of the mzIdentML model classes, each a view of its XmlNode. An absent attribute or single
 * child gives null, an absent list an empty list.
 */
public abstract class MzIdentMLObject
{
  protected XmlNode mNode;


  protected MzIdentMLObject(XmlNode node)
  {
    mNode = node;
  }


  protected String attribute(String name)
  {
    return mNode.getAttribute(name);
  }


  protected Integer intAttribute(String name)
  {
    String value = mNode.getAttribute(name);

    return (value == null) ? null : Integer.valueOf(value.trim());
  }


  protected Long longAttribute(String name)
  {
    String value = mNode.getAttribute(name);

    return (value == null) ? null : Long.valueOf(value.trim());
  }


  protected <T> List<T> children(String name, Function<XmlNode, T> make)
  {
    List<T> list = new ArrayList<T>();

    for (XmlNode child : mNode.getChildren())
    {
      if (child.getName().equals(name))
      {
        list.add(make.apply(child));
      }
    }
    return list;
  }


  protected <T> T child(String name, Function<XmlNode, T> make)
  {
    List<T> list = children(name, make);

    return list.isEmpty() ? null : list.get(0);
  }


  protected List<CvParam> cvParams()
  {
    return children("cvParam", CvParam::new);
  }


  protected List<UserParam> userParams()
  {
    return children("userParam", UserParam::new);
  }
}
