package ixvevo.ms.spectrum.comparators;

import java.util.Comparator;

import ixvevo.ms.spectrum.MsPeak;

/**
 * Orders peaks by descending intensity, so the highest peaks come first.
 */
public class MsPeakIntComparator implements Comparator<MsPeak>
{
  @Override
  public int compare(MsPeak p1, MsPeak p2)
  {
    return Double.compare(p2.getIntensity(), p1.getIntensity());
  }
}
