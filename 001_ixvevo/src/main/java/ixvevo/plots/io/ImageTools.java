package ixvevo.plots.io;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icons of the user interface, read from the class path as /images/<name>.png.
 */
public final class ImageTools
{
  private ImageTools()
  {
  }

  /**
   * Null when there is no such image, so the icon is simply left out.
   */
  public static ImageIcon getImageIcon(String name)
  {
    URL url = ImageTools.class.getResource("/images/" + name + ".png");
    return (url == null) ? null : new ImageIcon(url);
  }
}
