/*
 * Isobaric quantitation built on QuantitationWorker2: it keeps the IsobaricConfig passed to
 * setConfig and gives each sample its own IsobaricSampleWorker, created with the parent frame,
 * which does that sample's computation.
 */
package ixvevo.ms.quantitation.isobaric;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.quantitation.QuantitationConfig;
import ixvevo.ms.quantitation.QuantitationSampleWorker;
import ixvevo.ms.quantitation.QuantitationWorker2;
import ixvevo.ui.MScanAppFrame;

public class IsobaricWorker2 extends QuantitationWorker2 {

    private IsobaricConfig mConfig = null;
    @SuppressWarnings("all")
    public static final boolean DEBUG = true;

    public IsobaricWorker2(MScanAppFrame parent, Sample[] samples) {
        super(parent, samples);
    }

    @Override
    public void setConfig(QuantitationConfig config) {
        // A config that is not an IsobaricConfig fails this cast.
        mConfig = (IsobaricConfig) config;
    }

    @Override
    public QuantitationConfig getConfig() {
        return mConfig;
    }

    @Override
    public QuantitationSampleWorker createSampleWorker(Sample sample) {
        return new IsobaricSampleWorker(mParent, sample);
    }
}
