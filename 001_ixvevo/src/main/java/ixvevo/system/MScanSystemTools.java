package ixvevo.system;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers for files, paths, streams, dates and the running system.
 */
public final class MScanSystemTools
{
  /** Date format of time stamps written to and read from files. */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  private MScanSystemTools()
  {
  }

  public static String getUserHome()
  {
    return System.getProperty("user.home");
  }

  /**
   * Folder of the jar, or the classes folder, that the class was loaded from.
   */
  public static String getAppDir(Class<?> app)
  {
    try
    {
      File location = new File(app.getProtectionDomain().getCodeSource().getLocation().toURI());
      return location.isFile() ? location.getParent() : location.getPath();
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  public static String getFilePath(String dir, String name)
  {
    return new File(dir, name).getPath();
  }

  /**
   * True if the file exists, is no directory and can be read.
   */
  public static boolean checkFile(String filename)
  {
    File file = new File(filename);
    return file.isFile() && file.canRead();
  }

  /**
   * Replaces a leading "~" by the user home; null stays null (no file given).
   */
  public static String expandPath(String path)
  {
    if (path != null && (path.equals("~") || path.startsWith("~/") || path.startsWith("~" + File.separator)))
    {
      return getUserHome() + path.substring(1);
    }
    return path;
  }

  /**
   * Name after the last '/' or '\', without its extension unless withExt.
   */
  public static String getFileName(String path, boolean withExt)
  {
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    return withExt ? name : removeExtension(name);
  }

  /**
   * Extension of the file name without the dot, "" if it has none.
   */
  public static String getExtension(String path)
  {
    int dot = getExtensionIndex(path);
    return dot < 0 ? "" : path.substring(dot + 1);
  }

  public static String removeExtension(String path)
  {
    int dot = getExtensionIndex(path);
    return dot < 0 ? path : path.substring(0, dot);
  }

  public static String replaceExtension(String path, String extension)
  {
    return removeExtension(path) + "." + extension;
  }

  private static int getExtensionIndex(String path)
  {
    int dot = path.lastIndexOf('.');
    return dot > Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? dot : -1;
  }

  /**
   * The line separator the file really uses ("\r\n", "\n" or "\r"), read from its first line end.
   * A file without one, or one that cannot be read, gives the system's separator.
   */
  public static String getLineSeparator(String filename, boolean fromJar)
  {
    try (Reader reader = new InputStreamReader(decompressStream(getInputStream(filename, fromJar))))
    {
      int c;
      while ((c = reader.read()) != -1)
      {
        if (c == '\n')
        {
          return "\n";
        }
        if (c == '\r')
        {
          return reader.read() == '\n' ? "\r\n" : "\r";
        }
      }
    }
    catch (IOException e)
    {
      // the reader reports the missing file when it opens it
    }
    return System.lineSeparator();
  }

  /**
   * A class path resource (e.g. "ixvevo/ms/mass/elements.xml") if fromJar, otherwise a file.
   */
  public static InputStream getInputStream(String name, boolean fromJar) throws IOException
  {
    if (!fromJar)
    {
      return new FileInputStream(name);
    }
    InputStream in = MScanSystemTools.class.getClassLoader().getResourceAsStream(name);
    if (in == null)
    {
      throw new FileNotFoundException("Missing resource: " + name);
    }
    return in;
  }

  /**
   * A GZIPInputStream if the stream starts with the GZIP magic number, otherwise the plain stream.
   */
  public static InputStream decompressStream(InputStream in) throws IOException
  {
    BufferedInputStream buffer = new BufferedInputStream(in);
    buffer.mark(2);
    int magic = buffer.read() | (buffer.read() << 8);
    buffer.reset();
    return magic == GZIPInputStream.GZIP_MAGIC ? new GZIPInputStream(buffer) : buffer;
  }

  /**
   * Formats in DATE_FORMAT; no date gives "", which parseDate reads back as null.
   */
  public static String formatDate(Date date)
  {
    return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date);
  }

  public static Date parseDate(String text) throws ParseException
  {
    return text.isEmpty() ? null : new SimpleDateFormat(DATE_FORMAT).parse(text);
  }

  /**
   * Date of a time in seconds since 1970 (e.g. Mascot's "date=").
   */
  public static Date parseDateInSec(long seconds)
  {
    return new Date(seconds * 1000L);
  }

  public static int getCpuCount()
  {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * The fields declared by the object's class and by all its superclasses.
   */
  public static List<Field> getFields(Object object)
  {
    List<Field> fields = new ArrayList<Field>();
    for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass())
    {
      fields.addAll(Arrays.asList(c.getDeclaredFields()));
    }
    return fields;
  }
}
