package ixvevo.math;

/**
 * Listener of the computation of a MathObj: start, progress updates and end.
 */
public interface MathListener
{
  void started(MathObj obj);

  void updated(MathObj obj);

  void finished(MathObj obj);
}
