/*
 * Draws a text above a point given in data coordinates, optionally on a filled box with square or
 * round corners. draw converts the point through the area, sizes the box from the current or
 * chosen font, fills the box at mAlpha and draws the text inside it. It keeps the box in mShape,
 * and contains uses that box for clicks.
 */
package ixvevo.plots;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A text centred above a point in data coordinates, optionally on a box filled with the text colour
 * at the given alpha, with square or round corners.
 */
public class MScanTextLabel implements MScanPlottable
{
  private MScanPlotArea mArea = null;
  private String mText = null;
  private double mX = 0;
  private double mY = 0;
  private boolean mBox = false;
  private Font mTextFont = null;
  private Color mFaceColor = Color.BLACK;
  private float mAlpha = 1;
  private boolean mRound = false;
  /**
   * The box in pixels as last drawn; it stays null until the first draw, so contains is false
   * before then.
   */
  private Rectangle2D mShape = null;

  public MScanTextLabel(MScanPlotArea area, String text, double x, double y, boolean box)
  {
    mArea = area;
    mText = text;
    mX = x;
    mY = y;
    mBox = box;
  }

  public void setTextFont(Font font)
  {
    mTextFont = font;
  }

  public void setFaceColor(Color color)
  {
    mFaceColor = color;
  }

  public void setAlpha(float alpha)
  {
    mAlpha = alpha;
  }

  public void setRound(boolean round)
  {
    mRound = round;
  }

  @Override
  public void draw(Graphics2D g2d)
  {
    // The composite and font are saved so they can be restored, keeping the label's alpha and font
    // off later drawing.
    Composite composite = g2d.getComposite();
    Font font = g2d.getFont();
    FontMetrics metrics = null;

    if (mTextFont != null) g2d.setFont(mTextFont);
    // The metrics are read after the font change, so the box fits the font actually used. With a
    // text height of 16 the box is 20 high and spans from y - 22 to y - 2.
    metrics = g2d.getFontMetrics();
    // two pixels of padding round the text, two more between box and point
    mShape = new Rectangle2D.Double(mArea.toScreenX(mX) - metrics.stringWidth(mText) / 2.0 - 2,
                                    mArea.toScreenY(mY) - metrics.getHeight() - 6, metrics.stringWidth(mText) + 4, metrics.getHeight() + 4);
    g2d.setColor(mFaceColor);
    if (mBox)
    {
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, mAlpha));
      // Rounded corners use arcs of 6 pixels and fill the same bounds as the square box.
      g2d.fill(mRound ? new RoundRectangle2D.Double(mShape.getX(), mShape.getY(), mShape.getWidth(), mShape.getHeight(), 6, 6) : mShape);
      g2d.setComposite(composite);
    }
    // The baseline sits 2 pixels of padding plus the ascent below the box top, which keeps the
    // text inside the box.
    g2d.drawString(mText, (float) mShape.getX() + 2, (float) (mShape.getY() + 2 + metrics.getAscent()));
    // The font is restored, but the colour is left set to mFaceColor.
    g2d.setFont(font);
  }

  @Override
  public boolean contains(Point2D point)
  {
    return mShape != null && mShape.contains(point);
  }
}
