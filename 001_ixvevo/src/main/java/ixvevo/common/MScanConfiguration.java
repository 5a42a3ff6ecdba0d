/*
 * Base for configuration objects filled from a string parameter map, given directly or read from
 * an XML file. loadConfig parses the file and copies annotated fields by reflection. It then hands
 * the same map to the subclass's setParameters and checkParameters in that order, so subclass code
 * sees the fields already filled. Each instance field marked with ConfigParam and auto true is
 * read under its key, prefixed by the class's ConfigRoot name when present, and converted
 * according to the field's declared type.
 */
package ixvevo.common;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import ixvevo.io.MScanXMLConfigFileReader;
import ixvevo.system.MScanSystemTools;

public abstract class MScanConfiguration implements Serializable
{
  private static final long serialVersionUID = -8762311001167512549L;
  
  public abstract void setParameters(MScanParameters parameters);
  public abstract void checkParameters(MScanParameters parameters);
  public abstract void getParameters(MScanParameters parameters);
  
  public MScanConfiguration()
  {
    
  }
  
  /**
   * Unlike loadConfig, this path skips setDefaultParameters and checkParameters, so annotated
   * fields are not filled. The abstract setParameters runs inside the base constructor, before any
   * subclass field initialisers, which then overwrite whatever it assigned to those fields.
   */
  public MScanConfiguration(MScanParameters parameters)
  {
    setParameters(parameters);
  }
  
  public void loadConfig(String path) throws MScanException
  {
    MScanXMLConfigFileReader reader = new MScanXMLConfigFileReader(path);
    reader.parse();
    MScanParameters parameters = reader.getParameters();
    setDefaultParameters(parameters);
    setParameters(parameters);
    checkParameters(parameters);
  }
  
  protected void setDefaultParameters(MScanParameters parameters)
  {
    for (Field field : MScanSystemTools.getFields(this))
    {
      field.setAccessible(true);
      ConfigParam paramAnnotation = field.getAnnotation(ConfigParam.class);
      // Static fields are skipped even when annotated, so only per-instance values are filled.
      if ((field.getModifiers() & Modifier.STATIC) != 0) continue;
      if (paramAnnotation != null)
      {
        // Fields with auto set to false are left for the subclass's setParameters to fill by hand.
        if (paramAnnotation.auto()) setField(parameters, field, paramAnnotation);
      }
    }
  }
  
  protected void setField(MScanParameters parameters, Field field, ConfigParam configParam)
  {
    String prefix = "";
    if (this.getClass().isAnnotationPresent(ConfigRoot.class))
    {
      prefix = this.getClass().getAnnotation(ConfigRoot.class).name() + ".";
    }
    String name = prefix + configParam.name();
    String defValue = configParam.def();
    String minValue = configParam.min();
    String maxValue = configParam.max();
    // A key missing from the map leaves the field untouched. For numbers, def is used only when
    // the stored text fails to parse or falls outside min/max: with def "5", min "1", max "10" and
    // stored "20", 20 > 10 so the field gets 5.
    if (parameters.getValue(name) == null) return;
    try
    {
      // Dispatches on the declared type name, so boxed types such as Integer fall to the default
      // branch, which only prints the field name, type, key and raw value.
      switch (field.getType().getTypeName())
      {
      case "int":
        int ival = parameters.getIntValue(name, MScanParameters.parseIntValue(defValue),
                                          MScanParameters.parseIntValue(minValue),
                                          MScanParameters.parseIntValue(maxValue));
        field.set(this, ival);
        break;
      case "double":
        double dval = parameters.getDoubleValue(name, MScanParameters.parseDoubleValue(defValue),
                                                MScanParameters.parseDoubleValue(minValue),
                                                MScanParameters.parseDoubleValue(maxValue));
        field.set(this, dval);
        break;
      case "boolean":
        boolean bval = parameters.getBooleanValue(name, MScanParameters.parseBooleanValue(defValue));
        field.set(this, bval);
        break;
      case "java.lang.String":
        String sval = parameters.getValue(name, defValue);
        field.set(this, sval);
        break;
      // Array types ignore def, min and max. The text is split on commas and each element parsed
      // strictly, so a bad element throws NumberFormatException, which the IllegalAccessException
      // handler below does not catch.
      case "int[]":
        int[] ivals = parameters.getIntArray(name);
        field.set(this, ivals);
        break;
      case "double[]":
        double[] dvals = parameters.getDoubleArray(name);
        field.set(this, dvals);
        break;
      case "boolean[]":
        boolean[] bvals = parameters.getBooleanArray(name);
        field.set(this, bvals);
        break;
      case "java.lang.String[]":
        String[] svals = parameters.getStringArray(name);
        field.set(this, svals);
        break;
      default:
        System.out.println(field.getName() + " " + field.getType().getTypeName() + " (" + name + ", " + parameters.getValue(name) + ")");
        break;
      }
    }
    catch (IllegalAccessException e)
    {
      System.out.println(e);
    }
  }
}
