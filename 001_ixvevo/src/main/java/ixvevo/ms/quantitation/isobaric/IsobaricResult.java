/*
 * Stores the quantitation result across a number of tag groups as four parallel arrays: ratio,
 * standard deviation, p-value and count, each one slot shorter than the group count. The
 * constructor fills ratios, SDs and p-values with NaN, while counts start at zero. The array
 * setters replace the arrays by reference, the scalar setters pass the value to MathFun.set for
 * the whole array, and the indexed setters write one slot. equals and hashCode look only at these
 * arrays and the group count, and toString prints the slots as one tab-separated line.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.Arrays;

import ixvevo.math.MathFun;
import ixvevo.ms.quantitation.itraq.iTraqResult;

public class IsobaricResult extends iTraqResult {
    
    private static final long serialVersionUID = 4881013628449983628L;
    
    
    // tag groups count
    private int mTagGroupsCount = 0;
    
    // per-group values (one less than the number of tag groups)
    private double mRatio[] = null;
    private double mSD[] = null;
    private double mPValue[] = null;
    private int mN[] = null;
    
    
    /**
     * classesCount must be at least 1; a value of 0 makes the arrays' length -1, and array
     * creation then throws NegativeArraySizeException.
     */
    public IsobaricResult(int classesCount) {
        super(classesCount);

        mTagGroupsCount = classesCount;
        mRatio = new double[classesCount-1];
        mSD = new double[classesCount-1];
        mPValue = new double[classesCount-1];
        mN = new int[classesCount-1];
        
        // Ratios, SDs and p-values start as NaN so an unset slot is not mistaken for a real 0;
        // counts are not reset and stay 0.
        setRatios(Double.NaN);
        setSDs(Double.NaN);
        setPValues(Double.NaN);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public double[] getRatios() {
        return mRatio;
    }

    @Override
    public double[] getSDs() {
        return mSD;
    }

    @Override
    public double[] getPValues() {
        return mPValue;
    }

    @Override
    public int[] getNs() {
        return mN;
    }

    
    @Override
    public void setRatios(double ratio[]) {
        // The given array is kept by reference with no length check, so later indexed setters and
        // toString work with its length.
        mRatio = ratio;
    }
    
    public void setRatios(double ratio) {
        MathFun.set(mRatio, ratio);
    }
    
    public void setRatio(double ratio, int index) {
        // An index outside the array is ignored without error; with 4 tag groups only indexes 0 to
        // 2 are written.
        if (index >= 0 && index < mRatio.length)
            mRatio[index] = ratio;
    }
    
    @Override
    public void setSDs(double sd[]) {
        mSD = sd;
    }
    
    public void setSDs(double sd) {
        MathFun.set(mSD, sd);
    }
    
    public void setSd(double sd, int index) {
        if (index >= 0 && index < mSD.length)
            mSD[index] = sd;
    }
    
    @Override
    public void setPValues(double[] p) {
        mPValue = p;
    }
    
    public void setPValues(double pvalue) {
        MathFun.set(mPValue, pvalue);
    }

    public void setPValue(double pvalue, int index) {
        if (index >= 0 && index < mPValue.length)
            mPValue[index] = pvalue;
    }

    @Override
    public void setNs(int[] N) {
        mN = N;
    }
    
    public void setN(int n) {
        MathFun.set(mN, n);
    }

    public void setN(int n, int index) {
        if (index >= 0 && index < mN.length)
            mN[index] = n;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    /* Object */
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals, so equal results hash alike; state held by the base
        // class is left out of both.
        result = prime * result + Arrays.hashCode(mN);
        result = prime * result + Arrays.hashCode(mPValue);
        result = prime * result + Arrays.hashCode(mRatio);
        result = prime * result + Arrays.hashCode(mSD);
        result = prime * result + mTagGroupsCount;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means an instance of a subclass never equals an IsobaricResult.
        if (getClass() != obj.getClass())
            return false;
        IsobaricResult other = (IsobaricResult) obj;
        if (!Arrays.equals(mN, other.mN))
            return false;
        if (!Arrays.equals(mPValue, other.mPValue))
            return false;
        if (!Arrays.equals(mRatio, other.mRatio))
            return false;
        if (!Arrays.equals(mSD, other.mSD))
            return false;
        if (mTagGroupsCount != other.mTagGroupsCount)
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("");
        for (int i = 0; i < mRatio.length; ++i) {
            // Ratios and SDs are rounded to four decimals, e.g. 1.234567 becomes rint(12345.67) =
            // 12346, divided by 10000 gives 1.2346; p-values below keep eight decimals.
            str.append(Math.rint(10000 * mRatio[i]) / 10000);
            str.append("\t");
            str.append(Math.rint(10000 * mSD[i]) / 10000);
            str.append("\t");
            str.append(mN[i]);
            str.append("\t");
            str.append(Math.rint(100000000 * mPValue[i]) / 100000000);
            // The separator is added only between groups of values, so the line has no trailing
            // tab.
            if (i < (mRatio.length-1))
                str.append("\t");
        }
        return str.toString();
    }
}
