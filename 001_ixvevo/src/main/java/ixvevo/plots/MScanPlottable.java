package ixvevo.plots;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * An item an MScanPlotArea draws in data coordinates: a line, a text label or a data series.
 */
public interface MScanPlottable
{
  void draw(Graphics2D g2d);

  /**
   * True when the point (in pixels) falls on the item as last drawn.
   */
  boolean contains(Point2D point);
}
