package ixvevo.plots;

/**
 * An error of a plot, such as a failed image save, reported to the plot listeners.
 */
public class MScanPlotException extends Exception
{
  private static final long serialVersionUID = 1L;

  public MScanPlotException(String message)
  {
    super(message);
  }
}
