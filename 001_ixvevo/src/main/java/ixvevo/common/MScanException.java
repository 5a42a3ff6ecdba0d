/*
 * Checked exception whose toString cuts everything up to the first colon and returns the trimmed
 * message, or the full class name when there is no message and hence no colon.
 */
package ixvevo.common;

public final class MScanException extends Exception
{
  private static final long serialVersionUID = 5170917644836758770L;

  public MScanException(String text)
  {
    super(text);
  }
  
  @Override
  public String toString()
  {
    String message = super.toString();
    message = message.substring(message.indexOf(":") + 1).trim();
    return message;
  }
}
