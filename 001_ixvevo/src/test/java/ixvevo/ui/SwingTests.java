package ixvevo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Helpers of the Swing tests: run on the event thread, find a showing component, look at what a
 * component paints.
 */
public final class SwingTests
{
  private SwingTests()
  {
  }

  public static <T> T onEdt(Callable<T> call) throws Exception
  {
    FutureTask<T> task = new FutureTask<T>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  public static MScanAppFrame showFrame() throws Exception
  {
    return onEdt(() ->
    {
      MScanAppFrame frame = new MScanAppFrame("Test");
      frame.setSize(640, 480);
      frame.setVisible(true);
      return frame;
    });
  }

  /**
   * Waits up to 10 s for a showing component of the type in any window.
   */
  public static <T extends Component> T waitFor(Class<T> type) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      T found = onEdt(() ->
      {
        for (Window window : Window.getWindows())
        {
          T component = find(window, type);
          if (component != null) return component;
        }
        return null;
      });
      if (found != null) return found;
      Thread.sleep(50);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }

  public static <T extends Component> T find(Component component, Class<T> type)
  {
    if (type.isInstance(component) && component.isShowing()) return type.cast(component);
    if (component instanceof Container)
    {
      for (Component child : ((Container) component).getComponents())
      {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * What the component paints at its preferred size.
   */
  public static BufferedImage paint(JComponent component) throws Exception
  {
    return onEdt(() ->
    {
      component.setSize(component.getPreferredSize());
      BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = image.createGraphics();
      component.paint(g2d);
      g2d.dispose();
      return image;
    });
  }

  /**
   * For each pixel column, how many of its pixels have exactly the colour.
   */
  public static int[] columns(BufferedImage image, Color color)
  {
    int[] counts = new int[image.getWidth()];
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if (image.getRGB(x, y) == color.getRGB()) counts[x]++;
    return counts;
  }
}
