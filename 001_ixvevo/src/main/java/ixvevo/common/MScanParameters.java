/*
 * Ordered string key/value store for configuration, with typed getters that parse on each read.
 * Scalar getters fall back to a default when the key is missing or unparsable. Bounded numeric
 * getters also return the default when the value falls outside min/max, where Integer.MIN_VALUE or
 * NaN means no bound. List, array and range getters split the stored text on LIST_STR or RANGE_STR
 * and parse strictly, so a malformed element throws.
 */
package ixvevo.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class MScanParameters implements Serializable
{
  private static final long serialVersionUID = -3315680106187383523L;
  
  /**
   * Public mutable statics shared by every instance; RANGE_STR is split at its first occurrence
   * only.
   */
  public static String RANGE_STR = "-";
  public static String LIST_STR = ",";
  
  /**
   * Returned as-is by getMap, so changes made through that map write straight into this object.
   */
  LinkedHashMap<String, String> mParametresMap = null;
  
  public MScanParameters()
  {
    mParametresMap = new LinkedHashMap<String, String>();
  }
  
  public MScanParameters(MScanParameters parametrs)
  {
    // Copies the entries into a new map, so later puts on either object do not affect the other.
    mParametresMap = new LinkedHashMap<String, String>(parametrs.mParametresMap);
  }
  
  public void setValues(Map<String, String> map)
  {
    // Unlike setValue, entries are stored without trimming; keys already present are overwritten.
    mParametresMap.putAll(map);
  }
  
  public void setValues(MScanParameters params)
  {
    setValues(params.getMap());
  }
  
  public void setValue(String key, String value)
  {
    // Both sides are trimmed, so a null key or value throws NullPointerException; lookups are not
    // trimmed, so the key must be passed without spaces.
    mParametresMap.put(key.trim(), value.trim());
  }
  
  public LinkedHashMap<String, String> getMap()
  {
    return mParametresMap;
  }
  
  public String getValue(String key, String defValue)
  {
    String value = null;
    // Only an absent key yields the default; a stored empty string is returned as is.
    if ((value = mParametresMap.get(key)) == null) value = defValue;
    return value;
  }
  
  public String getStringValue(String key, String defValue)
  {
    return getValue(key, defValue);
  }
  
  public String getValue(String key)
  {
    return getValue(key, null);
  }
  
  public String getStringValue(String key)
  {
    return getValue(key);
  }

  public double getDoubleValue(String key, double defValue, double minValue, double maxValue)
  {
    double value = Double.NaN;
    String str = null;
    try
    {
      if ((str = mParametresMap.get(key)) != null)
      {
        value = Double.parseDouble(str);
      }
      else
      {
        value = defValue;
      }
    }
    catch (NumberFormatException nfe)
    {
      value = defValue;
    }
    // The default itself is not checked against the bounds. With stored "12.5", def 1, min 0 and
    // max 10, 12.5 > 10 gives 1; a stored "NaN" passes both checks because every comparison with
    // NaN is false.
    if (isValidValue(minValue) && (value < minValue)) value = defValue;
    if (isValidValue(maxValue) && (value > maxValue)) value = defValue;
    return value;
  }
  
  /**
   * No range check here, so any text Double.parseDouble accepts, such as "Infinity", is returned.
   */
  public double getDoubleValue(String key, double defValue)
  {
    double value = Double.NaN;
    String str = null;
    try
    {
      if ((str = mParametresMap.get(key)) != null)
      {
        value = Double.parseDouble(str);
      }
      else value = defValue;
    }
    catch (NumberFormatException nfe)
    {
      value = defValue;
    }
    return value;
  }
    
  public int getIntValue(String key, int defValue, int minValue, int maxValue)
  {
    int value = Integer.MIN_VALUE;
    String str = null;
    try
    {
      if ((str = mParametresMap.get(key)) != null)
      {
        value = Integer.parseInt(str);
      }
      else
      {
        value = defValue;
      }
    }
    catch (NumberFormatException nfe)
    {
      value = defValue;
    }
    // With stored "abc" and def 3, parsing fails and 3 is kept; because MIN_VALUE marks a missing
    // bound, a minimum of exactly Integer.MIN_VALUE cannot be requested.
    if (isValidValue(minValue) && (value < minValue)) value = defValue;
    if (isValidValue(maxValue) && (value > maxValue)) value = defValue;
    return value;
  }
  
  public int getIntValue(String key, int defValue)
  {
    // Both bounds are the no-bound sentinel, so only missing or unparsable text falls back to
    // defValue.
    return getIntValue(key, defValue, Integer.MIN_VALUE, Integer.MIN_VALUE);
  }
  
  public boolean getBooleanValue(String key, boolean defValue)
  {
    boolean value = false;
    String str = null;
    if ((str = mParametresMap.get(key)) != null)
    {
      // Any text other than "true" in some case, including "yes" or "1", gives false; defValue
      // applies only to a missing key.
      value = Boolean.parseBoolean(str);
    }
    else value = defValue;
    return value;
  }
  
  public static boolean isValidValue(int value)
  {
    if (value != Integer.MIN_VALUE) return true;
    return false;
  }
  
  public static boolean isValidValue(double value)
  {
    return (Double.isNaN(value) ? false : true);
  }
  
  public static boolean isValidValue(String value)
  {
    if (value != null) return true;
    return false;
  }
  
  /**
   * Converts annotation text into a value or the sentinel. Null, empty or unparsable input gives
   * MIN_VALUE, read elsewhere as "no value". The keywords are tested only when the first character
   * is not a digit: "max" gives MAX_VALUE, "min" gives MIN_VALUE, and "+5" falls through to
   * parseInt and gives 5.
   */
  public static int parseIntValue(String strValue)
  {
    int value = Integer.MIN_VALUE;
    if ((strValue != null) && !strValue.isEmpty())
    {
      if (!Character.isDigit(strValue.charAt(0)))
      {
        strValue = strValue.toLowerCase();
        switch (strValue)
        {
        case "inf":
        case "max":
          return Integer.MAX_VALUE;
        case "-inf":
        case "min":
          return Integer.MIN_VALUE;
        default:
          break;
        }
      }
      try
      {
        value = Integer.parseInt(strValue);
      }
      catch (NumberFormatException nfe)
      {
        
      }
    }
    return value;
  }
  
  /**
   * Like parseIntValue but with NaN as the sentinel. "-inf" gives negative infinity, a valid bound
   * that no value ever falls below, so it acts as no minimum.
   */
  public static double parseDoubleValue(String strValue)
  {
    double value = Double.NaN;
    if ((strValue != null) && !strValue.isEmpty())
    {
      if (!Character.isDigit(strValue.charAt(0)))
      {
        strValue = strValue.toLowerCase();
        switch (strValue)
        {
        case "inf":
        case "max":
          return Double.POSITIVE_INFINITY;
        case "nan":
          return Double.NaN;
        case "-inf":
        case "min":
          return Double.NEGATIVE_INFINITY;
        default:
          break;
        }
      }
      try
      {
        value = Double.parseDouble(strValue);
      }
      catch (NumberFormatException nfe)
      {
        
      }
    }
    return value;
  }
  
  public static boolean parseBooleanValue(String strValue)
  {
    boolean value = false;
    try
    {
      // Null or any text other than "true" in some case gives false.
      value = Boolean.parseBoolean(strValue);
    }
    catch (NumberFormatException nfe)
    {
      
    }
    return value;
  }
  
  public String[] getRange(String key)
  {
    return parseRange(getValue(key));
  }
  
  public String[] getStringRange(String key)
  {
    return getRange(key);
  }

  /**
   * Always returns two slots, with null for a missing end: "3-7" gives ["3","7"], "-7" gives
   * [null,"7"], "3-" gives ["3",null], "5" gives ["5",null], and a missing key gives [null,null].
   */
  private String[] parseRange(String strValue)
  {
    String[] range = new String[2];
    int index = 0;
    if (strValue != null)
    {
      if ((index = strValue.indexOf(RANGE_STR)) != -1)
      {
        if (index != 0) range[0] = strValue.substring(0, index);
        if ((index) < (strValue.length() - 1)) range[1] = strValue.substring(index + 1);
      }
      else range[0] = strValue;
    }
    return range;
  }
  
  public int[] getIntRange(String key)
  {
    return parseIntRange(getValue(key));
  }
  
  private int[] parseIntRange(String strValue)
  {
    // Missing ends default to the full int range. Integer.parseInt does not trim, so "3 - 7"
    // throws on " 7".
    int[] range = {Integer.MIN_VALUE, Integer.MAX_VALUE};
    String[] strRange = parseRange(strValue);
    if (strRange[0] != null) range[0] = Integer.parseInt(strRange[0]);
    if (strRange[1] != null) range[1] = Integer.parseInt(strRange[1]);
    return range;
  }
  
  public double[] getDoubleRange(String key)
  {
    return parseDoubleRange(getValue(key));
  }
  
  private double[] parseDoubleRange(String strValue)
  {
    // Missing ends become infinities; Double.parseDouble trims spaces around each end.
    double[] range = {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
    String[] strRange = parseRange(strValue);
    if (strRange[0] != null) range[0] = Double.parseDouble(strRange[0]);
    if (strRange[1] != null) range[1] = Double.parseDouble(strRange[1]);
    return range;
  }
 
  public ArrayList<String> getList(String key)
  {
    return parseList(getValue(key));
  }
  
  public ArrayList<String> getStringList(String key)
  {
    return getList(key);
  }
  
  private ArrayList<String> parseList(String value)
  {
    ArrayList<String> list = new ArrayList<String>();
    StringTokenizer tokenizer = null;
    if (value != null)
    {
      // StringTokenizer drops empty items, so "1,,2" yields ["1","2"]; each item is trimmed, and a
      // missing key yields an empty list.
      tokenizer = new StringTokenizer(value, LIST_STR);
      while (tokenizer.hasMoreTokens())
      {
        list.add(tokenizer.nextToken().trim());
      }
      return list;
    }
    else return list;
  }
  
  public List<Integer> getIntList(String key)
  {
    ArrayList<Integer> list = new ArrayList<Integer>();
    ArrayList<String> strList = null;
    strList = getList(key);
    for (String str : strList)
    {
      // Items are already trimmed, so "1, 2" parses; any non-integer item throws
      // NumberFormatException.
      list.add(Integer.parseInt(str));
    }
    return list;
  }
  
  public List<Double> getDoubleList(String key)
  {
    ArrayList<Double> list = new ArrayList<Double>();
    ArrayList<String> strList = null;
    strList = getList(key);
    for (String str : strList)
    {
      list.add(Double.parseDouble(str));
    }
    return list;
  }
  
  public List<Boolean> getBooleanList(String key)
  {
    ArrayList<Boolean> list = new ArrayList<Boolean>();
    ArrayList<String> strList = null;
    strList = getList(key);
    for (String str : strList)
    {
      list.add(Boolean.parseBoolean(str));
    }
    return list;
  }
  
  public String[] getStringArray(String key)
  {
    List<String> list = getList(key);
    // Yields an empty array when the key is missing.
    String[] array = new String[list.size()];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = list.get(i);
    }
    return array;
  }
  
  public int[] getIntArray(String key)
  {
    List<Integer> list = getIntList(key);
    int[] array = new int[list.size()];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = list.get(i);
    }
    return array;
  }
  
  public double[] getDoubleArray(String key)
  {
    List<Double> list = getDoubleList(key);
    double[] array = new double[list.size()];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = list.get(i);
    }
    return array;
  }
  
  public boolean[] getBooleanArray(String key)
  {
    List<Boolean> list = getBooleanList(key);
    boolean[] array = new boolean[list.size()];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = list.get(i);
    }
    return array;
  }
  
  @Override
  public String toString()
  {
    // One entry per line in insertion order, each rendered by the map entry's own toString.
    StringBuffer str = new StringBuffer("");
    for (Map.Entry<String, String> entry : mParametresMap.entrySet())
    {
      str.append(entry.toString());
      str.append("\n");
    }
    return str.toString();
  }
}
