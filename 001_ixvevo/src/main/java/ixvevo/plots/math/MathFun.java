package ixvevo.plots.math;

/**
 * Older name of ixvevo.math.MathFun, which does the work.
 */
public final class MathFun extends ixvevo.math.MathFun
{
  private MathFun()
  {
  }
}
