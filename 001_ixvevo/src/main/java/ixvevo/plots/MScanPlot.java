/*
 * Holds one x/y series and draws it through the owning area's mapping from data to screen
 * coordinates. draw rebuilds mShape as a path and paints it. Each point that is not finite ends
 * the current line, and the next finite point starts a new one. contains tests a click against
 * that last path, so it is false until draw has run. extendRange lets the area fit its ranges to
 * the finite points only.
 */
package ixvevo.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A named data series drawn as a line through its points; points that are not finite break the
 * line.
 */
public class MScanPlot implements MScanPlottable
{
  private MScanPlotArea mArea = null;
  private double[] mX = null;
  private double[] mY = null;
  private String mName = null;
  private Color mFaceColor = Color.BLACK;
  private Path2D mShape = null;

  MScanPlot(MScanPlotArea area, double[] x, double[] y, String name)
  {
    mArea = area;
    mX = x;
    mY = y;
    mName = name;
  }

  String getName()
  {
    return mName;
  }

  Color getFaceColor()
  {
    return mFaceColor;
  }

  void setFaceColor(Color color)
  {
    mFaceColor = color;
  }

  /**
   * Widens range {minX, maxX, minY, maxY} to the finite points.
   */
  void extendRange(double[] range)
  {
    // mY must have at least mX.length entries, since it is indexed by the same i.
    for (int i = 0; i < mX.length; i++)
    {
      if (Double.isFinite(mX[i]) && Double.isFinite(mY[i]))
      {
        range[0] = Math.min(range[0], mX[i]);
        range[1] = Math.max(range[1], mX[i]);
        range[2] = Math.min(range[2], mY[i]);
        range[3] = Math.max(range[3], mY[i]);
      }
    }
  }

  @Override
  public void draw(Graphics2D g2d)
  {
    // connected says whether the previous point was drawn, so lineTo can continue from it. For y
    // values 1, NaN, 3 the path gets two moveTo subpaths and no line across the gap.
    boolean connected = false;

    mShape = new Path2D.Double();
    for (int i = 0; i < mX.length; i++)
    {
      if (!Double.isFinite(mX[i]) || !Double.isFinite(mY[i]))
        connected = false;
      else if (connected)
        mShape.lineTo(mArea.toScreenX(mX[i]), mArea.toScreenY(mY[i]));
      else
      {
        mShape.moveTo(mArea.toScreenX(mX[i]), mArea.toScreenY(mY[i]));
        connected = true;
      }
    }
    g2d.setColor(mFaceColor);
    g2d.setStroke(new BasicStroke(1.5f));
    g2d.draw(mShape);
  }

  @Override
  public boolean contains(Point2D point)
  {
    // A stroke 2 * HIT_DISTANCE wide spreads the line HIT_DISTANCE pixels to each side, so a click
    // within 3 pixels of the line counts.
    return mShape != null && new BasicStroke(2 * MScanPlotArea.HIT_DISTANCE).createStrokedShape(mShape).contains(point);
  }
}
