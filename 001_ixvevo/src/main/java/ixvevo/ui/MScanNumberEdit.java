package ixvevo.ui;

import java.util.Locale;

import javax.swing.JTextField;

/**
 * Text field for a number. Type 0 holds a real, type 1 an integer. getValue reads the text; text that
 * is not a number, or lies outside [min, max], gives the last good value back. Enter fires the
 * field's action listeners.
 */
public class MScanNumberEdit extends JTextField
{
  private static final long serialVersionUID = 1L;

  private static final byte REAL = 0;
  private static final byte INTEGER = 1;

  private byte mType = REAL;
  private double mValue = 0;
  private double mMin = Double.NEGATIVE_INFINITY;
  private double mMax = Double.POSITIVE_INFINITY;
  /**
   * Decimals shown for a real, -1 for all of them.
   */
  private int mPrecision = -1;

  public MScanNumberEdit(byte type, double value, double min, double max)
  {
    mType = type;
    mMin = min;
    mMax = max;
    setValue(value);
  }

  public void setPrecision(int precision)
  {
    mPrecision = precision;
    setValue(mValue);
  }

  public void setValue(double value)
  {
    mValue = (mType == INTEGER) ? Math.round(value) : value;
    if (mType == INTEGER) setText(String.valueOf((long) mValue));
    else if (mPrecision < 0 || Double.isInfinite(mValue)) setText(String.valueOf(mValue));
    else setText(String.format(Locale.US, "%." + mPrecision + "f", mValue));
  }

  public double getValue()
  {
    try
    {
      double value = Double.parseDouble(getText().trim());
      if (value >= mMin && value <= mMax) mValue = (mType == INTEGER) ? Math.round(value) : value;
    }
    catch (NumberFormatException nfe)
    {
    }
    return mValue;
  }
}
