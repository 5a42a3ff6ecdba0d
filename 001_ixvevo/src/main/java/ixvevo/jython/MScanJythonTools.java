package ixvevo.jython;

import java.util.Map;

import org.python.util.PythonInterpreter;

/**
 * Helpers of the Jython consoles.
 */
public final class MScanJythonTools
{
  private MScanJythonTools()
  {
  }


  /**
   * Binds the session as "session", its frame as "app" and each of its objects by name.
   */
  public static void initInterpreter(PythonInterpreter interpreter, MScanJythonSession session)
  {
    interpreter.set("session", session);
    interpreter.set("app", session.getParent());
    for (Map.Entry<String, Object> entry : session.getObjects().entrySet())
    {
      interpreter.set(entry.getKey(), entry.getValue());
    }
  }
}
