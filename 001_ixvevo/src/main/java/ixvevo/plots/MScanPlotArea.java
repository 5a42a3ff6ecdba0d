package ixvevo.plots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A plot drawn into an image: x and y ranges with zooming, axes, and plottables placed in data
 * coordinates. plotImage draws the image; by default it draws the grid, the plottables (such as the
 * series of addLinePlot), the axes and a legend of the named series. Dragging the mouse zooms into
 * the dragged rectangle on the zoomable axes.
 */
public class MScanPlotArea extends JComponent implements ActionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Distance in pixels within which a click hits an item.
   */
  static final float HIT_DISTANCE = 3;

  private static final int LEFT = 60;
  private static final int RIGHT = 15;
  private static final int TOP = 15;
  private static final int BOTTOM = 40;
  private static final Color[] PLOT_COLORS = {Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE,
    Color.CYAN, Color.GRAY, Color.BLACK};

  private BufferedImage mImage = null;
  protected Graphics2D mImageG2D = null;
  protected int mPlotWidth = 0;
  protected int mPlotHeight = 0;
  /**
   * The visible ranges.
   */
  protected double mMinX = 0;
  protected double mMaxX = 1;
  private double mMinY = 0;
  private double mMaxY = 1;
  protected List<MScanPlottable> mPlottables = new ArrayList<MScanPlottable>();
  protected JPopupMenu mPopupMenu = null;

  /**
   * A resizable plot follows the component's size; otherwise it keeps the size it was made with.
   */
  private boolean mResizable = false;
  /**
   * The ranges set by setRangeX/Y {minX, maxX, minY, maxY}, to which zooming out returns.
   */
  private double[] mBaseRange = {0, 1, 0, 1};
  private Deque<double[]> mZoomStack = new ArrayDeque<double[]>();
  private boolean mZoomX = true;
  private boolean mZoomY = true;
  private boolean mMouseZoom = true;
  private boolean mBox = false;
  private boolean mGrid = false;
  private boolean mCursorCoordinatesVisible = false;
  private String mLabelX = "";
  private String mLabelY = "";
  private double mRangeMarginX = 0.05;
  private double mRangeMarginY = 0.05;
  private int mColorIndex = 0;
  private Point mMousePoint = null;
  private Point mDragStart = null;
  private Point mPopupPoint = null;
  private List<MScanPlotListener> mListeners = new ArrayList<MScanPlotListener>();

  public MScanPlotArea(int width, int height, boolean resizable)
  {
    MouseAdapter mouse = null;

    mPlotWidth = width;
    mPlotHeight = height;
    mResizable = resizable;
    setPreferredSize(new Dimension(width, height));
    if (!resizable)
    {
      setMinimumSize(getPreferredSize());
      setMaximumSize(getPreferredSize());
    }
    mouse = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        mMousePoint = e.getPoint();
        if (!showPopup(e) && SwingUtilities.isLeftMouseButton(e)) mDragStart = e.getPoint();
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        if (!showPopup(e)) zoomDragged(e.getPoint());
      }

      @Override
      public void mouseDragged(MouseEvent e)
      {
        mMousePoint = e.getPoint();
        repaint();
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {
        mMousePoint = e.getPoint();
        if (mCursorCoordinatesVisible) repaint();
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        mMousePoint = null;
        repaint();
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (SwingUtilities.isLeftMouseButton(e)) click(e.getPoint());
      }
    };
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
    addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        if (mResizable)
        {
          updatePlot();
          for (MScanPlotListener listener : mListeners)
            listener.plotResized(MScanPlotArea.this);
        }
      }
    });
  }

  /**
   * Draws the plot; subclasses draw their own content.
   */
  public void plotImage(Graphics2D g2d)
  {
    if (mGrid) plotGrid(g2d);
    redrawPlottables(g2d);
    plotAxes(g2d);
    plotLegend(g2d);
  }

  /**
   * Redraws the image, at the component's size when resizable and shown.
   */
  protected void createImage()
  {
    if (mResizable && getWidth() > 0)
    {
      mPlotWidth = getWidth();
      mPlotHeight = getHeight();
    }
    initImage();
    plotImage(mImageG2D);
  }

  /**
   * A new white image of mPlotWidth x mPlotHeight. Lines are not antialiased, so thin peaks stay
   * sharp; text is.
   */
  protected void initImage()
  {
    if (mImageG2D != null) mImageG2D.dispose();
    mImage = new BufferedImage(Math.max(mPlotWidth, 1), Math.max(mPlotHeight, 1), BufferedImage.TYPE_INT_RGB);
    mImageG2D = mImage.createGraphics();
    mImageG2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    mImageG2D.setColor(Color.WHITE);
    mImageG2D.fillRect(0, 0, mImage.getWidth(), mImage.getHeight());
  }

  public void updatePlot()
  {
    createImage();
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    if (mImage == null) createImage();
    g.drawImage(mImage, 0, 0, null);
    if (mDragStart != null && mMousePoint != null)
    {
      g.setColor(Color.GRAY);
      g.drawRect(Math.min(mDragStart.x, mMousePoint.x), Math.min(mDragStart.y, mMousePoint.y),
                 Math.abs(mMousePoint.x - mDragStart.x), Math.abs(mMousePoint.y - mDragStart.y));
    }
    if (mCursorCoordinatesVisible && mMousePoint != null && getDataArea().contains(mMousePoint))
    {
      g.setColor(Color.DARK_GRAY);
      g.drawString(String.format(Locale.US, "%.5g, %.5g", toDataX(mMousePoint.x), toDataY(mMousePoint.y)), LEFT + 5, TOP + 15);
    }
  }

  /**
   * Handles the standard popup commands; others go to the plot listeners.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    switch (e.getActionCommand())
    {
      case "plot_zoom_in":
        zoomIn(null);
        break;
      case "plot_zoom_out":
        zoomOut(false);
        break;
      case "plot_zoom_reset":
        zoomOut(true);
        break;
      case "plot_save":
        saveImage();
        break;
      default:
        for (MScanPlotListener listener : mListeners)
          listener.plotPopupAction(this, e);
    }
  }

  public void setPopupMenu(JPopupMenu popupMenu)
  {
    mPopupMenu = popupMenu;
  }

  /**
   * Called before the popup menu shows: remembers where it was opened, so "zoom in" centres there.
   */
  protected void preparePopup()
  {
    mPopupPoint = mMousePoint;
  }

  public void addPlotListener(MScanPlotListener listener)
  {
    mListeners.add(listener);
  }

  public void addPlottable(MScanPlottable plottable, boolean update)
  {
    mPlottables.add(plottable);
    if (update) updatePlot();
  }

  /**
   * Draws the plottables, clipped to the data area.
   */
  public void redrawPlottables(Graphics2D g2d)
  {
    Shape clip = g2d.getClip();

    g2d.clip(getDataArea());
    for (MScanPlottable plottable : mPlottables)
      plottable.draw(g2d);
    g2d.setClip(clip);
  }

  /**
   * Adds a series in the next plot colour and fits the ranges to all series.
   */
  public void addLinePlot(double[] x, double[] y, String name)
  {
    MScanPlot plot = new MScanPlot(this, x, y, name);

    plot.setFaceColor(getPlotColor());
    nextPlotColor();
    addPlottable(plot, false);
    fitRanges();
  }

  /**
   * Fits the ranges to the series, widened by the range margins, and resets the zoom.
   */
  public void updateRanges()
  {
    fitRanges();
  }

  public void setRangeX(double minX, double maxX)
  {
    mBaseRange[0] = mMinX = minX;
    mBaseRange[1] = mMaxX = maxX;
  }

  public void setRangeX(double[] range)
  {
    setRangeX(range[0], range[1]);
  }

  public void setRangeY(double minY, double maxY)
  {
    mBaseRange[2] = mMinY = minY;
    mBaseRange[3] = mMaxY = maxY;
  }

  /**
   * The visible x range.
   */
  public double[] getRangeX()
  {
    return new double[] {mMinX, mMaxX};
  }

  /**
   * The axes the mouse and "zoom in" may zoom, and whether dragging the mouse zooms.
   */
  public void setZoomable(boolean zoomX, boolean zoomY, boolean mouseZoom)
  {
    mZoomX = zoomX;
    mZoomY = zoomY;
    mMouseZoom = mouseZoom;
  }

  /**
   * Back to the ranges last set, forgetting the zoom steps; no redraw.
   */
  public void resetZoomLevel()
  {
    mZoomStack.clear();
    mMinX = mBaseRange[0];
    mMaxX = mBaseRange[1];
    mMinY = mBaseRange[2];
    mMaxY = mBaseRange[3];
  }

  /**
   * Shows range[0] as x range and range[1] as y range; an empty row keeps that axis. Null halves the
   * zoomable ranges around where the popup menu was opened, or around the centre.
   */
  public void zoomIn(double[][] range)
  {
    if (range == null)
    {
      double x = (mPopupPoint != null) ? toDataX(mPopupPoint.x) : (mMinX + mMaxX) / 2;
      double y = (mPopupPoint != null) ? toDataY(mPopupPoint.y) : (mMinY + mMaxY) / 2;
      double dx = (mMaxX - mMinX) / 4;
      double dy = (mMaxY - mMinY) / 4;
      range = new double[][] {mZoomX ? new double[] {x - dx, x + dx} : new double[0], mZoomY ? new double[] {y - dy, y + dy} : new double[0]};
    }
    mZoomStack.push(new double[] {mMinX, mMaxX, mMinY, mMaxY});
    if (range[0].length == 2)
    {
      mMinX = range[0][0];
      mMaxX = range[0][1];
    }
    if (range[1].length == 2)
    {
      mMinY = range[1][0];
      mMaxY = range[1][1];
    }
    zoomed();
  }

  /**
   * One zoom step back, or with all back to the ranges last set.
   */
  public void zoomOut(boolean all)
  {
    double[] range = null;

    if (all) resetZoomLevel();
    else if ((range = mZoomStack.poll()) != null)
    {
      mMinX = range[0];
      mMaxX = range[1];
      mMinY = range[2];
      mMaxY = range[3];
    }
    zoomed();
  }

  public void setCursorCoordinatesVisible(boolean visible)
  {
    mCursorCoordinatesVisible = visible;
  }

  public void setBox(boolean box)
  {
    mBox = box;
  }

  public void setGrid(boolean grid)
  {
    mGrid = grid;
  }

  public void setLabelX(String label)
  {
    mLabelX = label;
  }

  public void setLabelY(String label)
  {
    mLabelY = label;
  }

  /**
   * Room left on each side of the data by updateRanges, as a fraction of the data's span.
   */
  public void setRangeMarginX(double margin)
  {
    mRangeMarginX = margin;
  }

  public void setRangeMarginY(double margin)
  {
    mRangeMarginY = margin;
  }

  public void resetPlotColor()
  {
    mColorIndex = 0;
  }

  public Color getPlotColor()
  {
    return PLOT_COLORS[mColorIndex % PLOT_COLORS.length];
  }

  public void nextPlotColor()
  {
    mColorIndex++;
  }

  /**
   * Draws the axes (or the box) with ticks, tick labels and axis labels.
   */
  public void plotAxes(Graphics2D g2d)
  {
    Rectangle area = getDataArea();
    FontMetrics metrics = g2d.getFontMetrics();
    double[] ticks = null;
    String text = null;
    int bottom = area.y + area.height;
    int pos = 0;

    g2d.setColor(Color.BLACK);
    g2d.setStroke(new BasicStroke(1));
    if (mBox) g2d.draw(area);
    else
    {
      g2d.drawLine(area.x, area.y, area.x, bottom);
      g2d.drawLine(area.x, bottom, area.x + area.width, bottom);
    }
    ticks = ticks(mMinX, mMaxX);
    for (double tick : ticks)
    {
      pos = (int) Math.round(toScreenX(tick));
      text = tickLabel(tick, ticks);
      g2d.drawLine(pos, bottom, pos, bottom + 4);
      g2d.drawString(text, pos - metrics.stringWidth(text) / 2, bottom + 5 + metrics.getAscent());
    }
    ticks = ticks(mMinY, mMaxY);
    for (double tick : ticks)
    {
      pos = (int) Math.round(toScreenY(tick));
      text = tickLabel(tick, ticks);
      g2d.drawLine(area.x - 4, pos, area.x, pos);
      g2d.drawString(text, area.x - 6 - metrics.stringWidth(text), pos + metrics.getAscent() / 2);
    }
    g2d.drawString(mLabelX, area.x + (area.width - metrics.stringWidth(mLabelX)) / 2, mPlotHeight - 5);
    g2d.rotate(-Math.PI / 2);
    g2d.drawString(mLabelY, -(area.y + (area.height + metrics.stringWidth(mLabelY)) / 2), metrics.getAscent());
    g2d.rotate(Math.PI / 2);
  }

  /**
   * Lets the user choose a file and writes the plot there as PNG.
   */
  public void saveImage()
  {
    JFileChooser chooser = new JFileChooser();

    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      try
      {
        ImageIO.write(mImage, "png", chooser.getSelectedFile());
      }
      catch (IOException ioe)
      {
        for (MScanPlotListener listener : mListeners)
          listener.plotError(this, new MScanPlotException("Cannot save the plot: " + ioe.getMessage()));
      }
    }
  }

  double toScreenX(double x)
  {
    return LEFT + (x - mMinX) / (mMaxX - mMinX) * (mPlotWidth - LEFT - RIGHT);
  }

  double toScreenY(double y)
  {
    return mPlotHeight - BOTTOM - (y - mMinY) / (mMaxY - mMinY) * (mPlotHeight - TOP - BOTTOM);
  }

  private double toDataX(int x)
  {
    return mMinX + (x - LEFT) * (mMaxX - mMinX) / (mPlotWidth - LEFT - RIGHT);
  }

  private double toDataY(int y)
  {
    return mMinY + (mPlotHeight - BOTTOM - y) * (mMaxY - mMinY) / (mPlotHeight - TOP - BOTTOM);
  }

  private Rectangle getDataArea()
  {
    return new Rectangle(LEFT, TOP, mPlotWidth - LEFT - RIGHT, mPlotHeight - TOP - BOTTOM);
  }

  private void fitRanges()
  {
    double[] range = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};

    for (MScanPlottable plottable : mPlottables)
    {
      if (plottable instanceof MScanPlot) ((MScanPlot) plottable).extendRange(range);
    }
    if (range[0] <= range[1])
    {
      // a single value gets a span of one
      if (range[1] == range[0]) range[1]++;
      if (range[3] == range[2]) range[3]++;
      setRangeX(range[0] - mRangeMarginX * (range[1] - range[0]), range[1] + mRangeMarginX * (range[1] - range[0]));
      setRangeY(range[2] - mRangeMarginY * (range[3] - range[2]), range[3] + mRangeMarginY * (range[3] - range[2]));
      resetZoomLevel();
    }
  }

  private void zoomed()
  {
    updatePlot();
    for (MScanPlotListener listener : mListeners)
      listener.plotZoomed(this);
  }

  private boolean showPopup(MouseEvent e)
  {
    if (e.isPopupTrigger() && mPopupMenu != null)
    {
      preparePopup();
      mPopupMenu.show(this, e.getX(), e.getY());
      return true;
    }
    return false;
  }

  /**
   * Zooms into the rectangle dragged from mDragStart to end, on the zoomable axes it spans.
   */
  private void zoomDragged(Point end)
  {
    Point start = mDragStart;
    boolean zoomX = false;
    boolean zoomY = false;

    mDragStart = null;
    if (start != null && mMouseZoom)
    {
      zoomX = mZoomX && Math.abs(end.x - start.x) > HIT_DISTANCE;
      zoomY = mZoomY && Math.abs(end.y - start.y) > HIT_DISTANCE;
      if (zoomX || zoomY)
      {
        zoomIn(new double[][] {zoomX ? new double[] {toDataX(Math.min(start.x, end.x)), toDataX(Math.max(start.x, end.x))} : new double[0],
                               zoomY ? new double[] {toDataY(Math.max(start.y, end.y)), toDataY(Math.min(start.y, end.y))} : new double[0]});
      }
    }
    repaint();
  }

  /**
   * Reports the topmost item under the point.
   */
  private void click(Point point)
  {
    for (int i = mPlottables.size() - 1; i >= 0; i--)
    {
      if (mPlottables.get(i).contains(point))
      {
        for (MScanPlotListener listener : mListeners)
          listener.plotClicked(this, (mPlottables.get(i) instanceof MScanPlot) ? (MScanPlot) mPlottables.get(i) : null, mPlottables.get(i));
        return;
      }
    }
  }

  private void plotGrid(Graphics2D g2d)
  {
    Rectangle area = getDataArea();
    int pos = 0;

    g2d.setColor(Color.LIGHT_GRAY);
    g2d.setStroke(new BasicStroke(1));
    for (double tick : ticks(mMinX, mMaxX))
    {
      pos = (int) Math.round(toScreenX(tick));
      g2d.drawLine(pos, area.y, pos, area.y + area.height);
    }
    for (double tick : ticks(mMinY, mMaxY))
    {
      pos = (int) Math.round(toScreenY(tick));
      g2d.drawLine(area.x, pos, area.x + area.width, pos);
    }
  }

  /**
   * Names of the named series, each after a short line in its colour, at the top right.
   */
  private void plotLegend(Graphics2D g2d)
  {
    FontMetrics metrics = g2d.getFontMetrics();
    int right = mPlotWidth - RIGHT - 5;
    int y = TOP + 5 + metrics.getAscent();

    for (MScanPlottable plottable : mPlottables)
    {
      if (plottable instanceof MScanPlot && ((MScanPlot) plottable).getName() != null && !((MScanPlot) plottable).getName().isEmpty())
      {
        String name = ((MScanPlot) plottable).getName();
        g2d.setColor(((MScanPlot) plottable).getFaceColor());
        g2d.drawLine(right - metrics.stringWidth(name) - 25, y - metrics.getAscent() / 2, right - metrics.stringWidth(name) - 5, y - metrics.getAscent() / 2);
        g2d.setColor(Color.BLACK);
        g2d.drawString(name, right - metrics.stringWidth(name), y);
        y += metrics.getHeight();
      }
    }
  }

  /**
   * Round values (1, 2 or 5 times a power of ten apart) in [min, max], about eight of them.
   */
  private static double[] ticks(double min, double max)
  {
    double step = Math.pow(10, Math.floor(Math.log10((max - min) / 8)));
    double rest = (max - min) / 8 / step;
    long first = 0;
    long last = 0;
    double[] ticks = null;

    step *= (rest > 5) ? 10 : (rest > 2) ? 5 : (rest > 1) ? 2 : 1;
    first = (long) Math.ceil(min / step - 1e-9);
    last = (long) Math.floor(max / step + 1e-9);
    ticks = new double[(int) Math.max(last - first + 1, 0)];
    for (int i = 0; i < ticks.length; i++)
      ticks[i] = (first + i) * step;
    return ticks;
  }

  /**
   * The tick with as many decimals as the tick step needs.
   */
  private static String tickLabel(double tick, double[] ticks)
  {
    double step = (ticks.length > 1) ? ticks[1] - ticks[0] : 1;

    return String.format(Locale.US, "%." + Math.max(0, (int) Math.ceil(-Math.log10(step) - 1e-9)) + "f", tick);
  }
}
