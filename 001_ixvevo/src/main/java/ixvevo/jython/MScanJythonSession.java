package ixvevo.jython;

import java.util.LinkedHashMap;

import ixvevo.ui.MScanAppFrame;

/**
 * A scripting session: the application frame (may be null) and the named objects of the
 * application that its consoles see as Python variables.
 */
public class MScanJythonSession
{
  private MScanAppFrame mParent = null;
  private LinkedHashMap<String, Object> mObjects = new LinkedHashMap<String, Object>();


  public MScanJythonSession(MScanAppFrame parent)
  {
    mParent = parent;
  }


  public MScanAppFrame getParent()
  {
    return mParent;
  }


  public void setObject(String name, Object object)
  {
    mObjects.put(name, object);
  }


  public LinkedHashMap<String, Object> getObjects()
  {
    return mObjects;
  }
}
