package ixvevo.text;

import java.awt.Color;

/**
 * Static text helpers.
 */
public final class MScanTextTools
{
  private MScanTextTools()
  {
  }

  /**
   * Wraps text in "<html>...</html>" for Swing labels and table cells, bold and/or underlined,
   * in the given color (null: default color).
   */
  public static String formatHTML(String text, boolean bold, boolean underline, Color color)
  {
    StringBuilder html = new StringBuilder("<html>");
    if (bold)
    {
      html.append("<b>");
    }
    if (underline)
    {
      html.append("<u>");
    }
    if (color != null)
    {
      html.append(String.format("<font color=#%06x>", color.getRGB() & 0xffffff));
    }
    html.append(text);
    if (color != null)
    {
      html.append("</font>");
    }
    if (underline)
    {
      html.append("</u>");
    }
    if (bold)
    {
      html.append("</b>");
    }
    return html.append("</html>").toString();
  }
}
