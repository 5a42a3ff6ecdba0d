package ixvevo.ms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores basic Mass Spectrometry header information.
 * This is the basic MS file information.
 */
public class MsFileHeader {

    /**
     * Set only by the constructor, since there is no setter; it may be null if the caller passes
     * null.
     */
    private String mFilename = null;

    /** MS data processing software list */
    private List<MsSoftware> mSoftwareList = null;

    /** Instrument information */
    private MsInstrument mInstrument = null;

    /**
     * Constructor.
     *
     * @param filename source MS data filename
     */
    public MsFileHeader(String filename) {
        mFilename = filename;
        // Created here so getSoftwareList and getInstrument never return null.
        mSoftwareList = new ArrayList<MsSoftware>();
        mInstrument = new MsInstrument();
    }

    /**
     * Returns MS source data filename.
     *
     * @return MS data filename
     */
    public String getFilename() {
        return mFilename;
    }

    /**
     * Returns MS processing software list.
     *
     * @return softwares list
     */
    public List<MsSoftware> getSoftwareList() {
        // Returns the live list rather than a copy, so callers add software entries to this header
        // through it.
        return mSoftwareList;
    }

    /**
     * Returns MS instrument.
     *
     * @return instrument
     */
    public MsInstrument getInstrument() {
        return mInstrument;
    }

}
