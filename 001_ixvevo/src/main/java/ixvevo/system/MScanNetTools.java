package ixvevo.system;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ixvevo.common.MScanException;

/**
 * Static network helpers.
 */
public final class MScanNetTools
{
  private MScanNetTools()
  {
  }

  /**
   * Body of an HTTP GET of the URL, as UTF-8 text.
   */
  public static String httpRetrive(String url) throws MScanException
  {
    try (InputStream in = new URL(url).openStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new MScanException("Error while retrieving " + url + ":\n " + e);
    }
  }
}
