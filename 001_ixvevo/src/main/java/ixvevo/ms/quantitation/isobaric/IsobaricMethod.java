/*
 * Lists the supported isobaric labeling kits as enum constants, each with a display name, a tag
 * count, a name and mass per tag, and a square purity table with one row and one column per tag.
 * The arrays are matched by index, so tag i has name mTagNames[i] and mass mTagMasses[i].
 * getTagIons turns these into one labeled ion peak per tag. The getters hand out the enum's own
 * arrays, so every caller shares one instance per kit and must not modify them.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.ArrayList;
import java.util.List;

import ixvevo.ms.msms.spectrum.MsMsIonPeak;

public enum IsobaricMethod {
    
    /**
     * Argument order is name, tag count, tag names, tag masses and purity table; each array must
     * hold at least tag count entries, because getTagIons and the default group layout index them
     * up to that count.
     */
    ITRAQ4PLEX("iTRAQ 4plex", 4,
            new String[]{"114","115","116","117"},
            new double[]{114.111228,115.108263,116.111618,117.114973},
            new double[][]{
                new double[]{0.929, 0.02,  0,     0},
                new double[]{0.059, 0.923, 0.03,  0.001},
                new double[]{0.002, 0.056, 0.924, 0.04},
                new double[]{0, 0.001, 0.045, 0.923}
            }),
    /**
     * The names are labels, not consecutive numbers: this kit goes from "119" to "121", so code
     * must use the name array and never derive a name from an index.
     */
    ITRAQ8PLEX("iTRAQ 8plex", 8,
            new String[]{"113","114","115","116","117","118","119","121"},
            new double[]{113.107873,114.111228,115.108263,116.111618,117.114973,118.112008,119.115363,121.122072},
            new double[][]{
                new double[]{0.9287,   0.0094,   0,        0,        0,        0,        0,        0},
                new double[]{0.0689,   0.93,     0.0188,   0,        0,        0,        0,        0},
                new double[]{0.0024,   0.059,    0.9312,   0.0282,   0.0006,   0,        0,        0},
                new double[]{0,        0.0016,   0.049,    0.9321,   0.0377,   0.0009,   0,        0},
                new double[]{0,        0,        0.001,    0.039,    0.9329,   0.0471,   0.0014,   0},
                new double[]{0,        0,        0,        0.0007,   0.0288,   0.9329,   0.0566,   0},
                new double[]{0,        0,        0,        0,        0,        0.0191,   0.9333,   0.0027},
                new double[]{0,        0,        0,        0,        0,        0,        0,        0.9211}
            }),
    TMT6PLEX("TMT 6plex", 6,
            new String[]{"126","127N","128C","129N","130C","131"},
            new double[]{126.127726,127.124761,128.134436,129.131471,130.141145,131.138180},
            new double[][]{
                new double[]{0.939,   0.005,   0.000,   0.000,   0.000,   0.000},
                new double[]{0.061,   0.928,   0.011,   0.000,   0.000,   0.000},
                new double[]{0.000,   0.067,   0.947,   0.017,   0.000,   0.000},
                new double[]{0.000,   0.000,   0.042,   0.942,   0.016,   0.002},
                new double[]{0.000,   0.000,   0.000,   0.041,   0.963,   0.032},
                new double[]{0.000,   0.000,   0.000,   0.000,   0.021,   0.938}
            }),
    /**
     * The N and C suffixes tell apart tags one nominal mass apart, such as 127N at 127.124761 and
     * 127C at 127.131081; they share the integer part but keep their own index and table row and
     * column.
     */
    TMT10PLEX("TMT 10plex", 10,
            new String[]{"126","127N","127C","128N","128C","129N","129C","130N","130C","131"},
            new double[]{126.127726,127.124761,127.131081,128.128116,128.134436,129.131471,129.137790,130.134825,130.141145,131.138180},
            new double[][]{
                new double[]{0.950,   0.000,    0.003,    0.000,    0.000,    0.000,    0.000,    0.000,    0.000,    0.000},
                new double[]{0.000,   0.940,    0.000,    0.004,    0.000,    0.000,    0.000,    0.000,    0.000,    0.000},
                new double[]{0.050,   0.000,    0.949,    0.000,    0.006,    0.000,    0.000,    0.000,    0.000,    0.000},
                new double[]{0.000,   0.058,    0.000,    0.955,    0.000,    0.008,    0.000,    0.001,    0.000,    0.000},
                new double[]{0.000,   0.000,    0.048,    0.000,    0.964,    0.000,    0.014,    0.000,    0.000,    0.000},
                new double[]{0.000,   0.000,    0.000,    0.041,    0.000,    0.957,    0.000,    0.015,    0.000,    0.002},
                new double[]{0.000,   0.000,    0.000,    0.000,    0.030,    0.000,    0.962,    0.000,    0.017,    0.000},
                new double[]{0.000,   0.000,    0.000,    0.000,    0.000,    0.035,    0.000,    0.928,    0.000,    0.032},
                new double[]{0.000,   0.000,    0.000,    0.000,    0.000,    0.000,    0.024,    0.000,    0.965,    0.000},
                new double[]{0.000,   0.000,    0.000,    0.000,    0.000,    0.000,    0.000,    0.024,    0.000,    0.938}
            })
    ;
    
    
    
    private String mName = null;
    private int mTagCount = 0;
    private String mTagNames[] = null;
    private double mTagMasses[] = null;
    private double mPurityTable[][] = null;
    
    
    /**
     * The arrays are stored as given, and the count is not checked against their lengths.
     */
    IsobaricMethod(String name, int chCount, String chNames[], double chMasses[], double purityTable[][]) {
        mName = name;
        mTagCount = chCount;
        mTagNames = chNames;
        mTagMasses = chMasses;
        mPurityTable = purityTable;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // getters
    public String getName() {
        return mName;
    }
    
    public int getTagCount() {
        return mTagCount;
    }
    
    public String[] getTagNames() {
        return mTagNames;
    }
    
    public double[] getTagMasses() {
        return mTagMasses;
    }
    
    /**
     * A new list is built on each call, so callers may change it freely; the peaks appear in tag
     * order and are labeled with the tag names, e.g. the first TMT 6plex peak is at 126.127726 and
     * labeled "126".
     */
    public List<MsMsIonPeak> getTagIons() {
        final List<MsMsIonPeak> itraqIons;
        itraqIons = new ArrayList<MsMsIonPeak>(mTagCount);
        for (int i = 0; i < mTagCount; ++i) {
            // The second constructor argument is the same constant 1 for every tag.
            final MsMsIonPeak ion = new MsMsIonPeak(mTagMasses[i], 1);
            ion.setLabel(mTagNames[i]);
            itraqIons.add(ion);
        }
        return itraqIons;
    }
    
    public double[][] getPurityTable() {
        return mPurityTable;
    }
    
}
