/*
 * Draws a line whose ends are stored in data coordinates and mapped to screen pixels through its
 * plot area at each draw, so it follows the area's current scale; the screen shape from the last
 * draw is kept for hit testing.
 */
package ixvevo.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A straight line between two points in data coordinates.
 */
public class MScanLine implements MScanPlottable
{
  private MScanPlotArea mArea = null;
  private double mX1 = 0;
  private double mY1 = 0;
  private double mX2 = 0;
  private double mY2 = 0;
  private Color mFaceColor = Color.BLACK;
  private float mLineWidth = 1;
  /**
   * Null until the first draw, so contains reports false before then.
   */
  private Line2D mShape = null;

  public MScanLine(MScanPlotArea area, double x1, double y1, double x2, double y2)
  {
    mArea = area;
    mX1 = x1;
    mY1 = y1;
    mX2 = x2;
    mY2 = y2;
  }

  public void setFaceColor(Color color)
  {
    mFaceColor = color;
  }

  public void setLineWidth(float width)
  {
    mLineWidth = width;
  }

  @Override
  public void draw(Graphics2D g2d)
  {
    mShape = new Line2D.Double(mArea.toScreenX(mX1), mArea.toScreenY(mY1), mArea.toScreenX(mX2), mArea.toScreenY(mY2));
    g2d.setColor(mFaceColor);
    g2d.setStroke(new BasicStroke(mLineWidth));
    g2d.draw(mShape);
  }

  @Override
  public boolean contains(Point2D point)
  {
    // Measures the distance to the segment between the ends, not to the infinite line, in the
    // screen coordinates of the last draw.
    return mShape != null && mShape.ptSegDist(point) <= MScanPlotArea.HIT_DISTANCE;
  }
}
