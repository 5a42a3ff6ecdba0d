package ixvevo.text;

import java.awt.Color;

import ixvevo.ui.MScanGuiTools;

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
      html.append("<font color=" + MScanGuiTools.colorToHex(color) + ">");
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
