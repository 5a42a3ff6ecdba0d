package ixvevo.math.stats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TestsTest
{
  @Test
  public void oneSampleTTestIsTwoSided()
  {
    // t = 1 / (1 / 2) = 2 with 3 degrees of freedom
    assertEquals(0.13933, Tests.oneSampleTTest(1, 1, 4), 1e-5);
    assertEquals(0.13933, Tests.oneSampleTTest(-1, 1, 4), 1e-5);
  }
}
