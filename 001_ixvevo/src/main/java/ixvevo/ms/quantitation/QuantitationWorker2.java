/*
 * Runs quantitation over several samples as one multi-threaded task, with subclasses supplying the
 * config and the per-sample worker factory. construct first stores the cross-sample caches in the
 * shared config: the shared-peptide hash and the subset-protein set, each only when its option is
 * on. It then creates one worker per sample, gives each the config, registers the list with the
 * base class and hands over to the base construct. finished reports full progress, clears both
 * caches from the config and signals completion.
 */
package ixvevo.ms.quantitation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import ixvevo.ms.exp.Sample;
import ixvevo.ms.filter.PeptidesFilterTools;
import ixvevo.ms.msms.families.MsMsProteinFamilyTools;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanCalcWorker;
import ixvevo.ui.threads.MScanMtWorker;
import ixvevo.ui.threads.MScanSyncInt;

public abstract class QuantitationWorker2 extends MScanMtWorker {
    
    // source data
    protected Sample[] mSamples = null;
    
    // sample workers
    protected List<MScanCalcWorker> mSampleWorkers = null;
    
    // number of finished quantitation threads & executor service
    protected MScanSyncInt mFinishedThreads = new MScanSyncInt(0);
    protected ExecutorService mExecutorService = null;
    
    // configuration
    public abstract void setConfig(QuantitationConfig config);
    public abstract QuantitationConfig getConfig();
    
    public abstract QuantitationSampleWorker createSampleWorker(Sample sample);
    
    
    public QuantitationWorker2(MScanAppFrame parent, Sample[] samples) {
        super(parent, true);
        // init data
        mSamples = samples;
    }
    
    @Override
    public Object construct() {
        // the caches span all samples and are copied with the config into each sample worker
        if (getConfig().isExcludeSharedPeptides()) {
            // The caches are filled before any worker is created, so every worker receives a
            // config that already holds them.
            getConfig().setSharedPeptidesHash(PeptidesFilterTools.getSharedHash(mSamples));
        }
        if (getConfig().isExcludeSubsetProteins()) {
            // The null and two zero arguments are passed unchanged to the subset search; the set
            // is built once across all samples rather than per sample.
            getConfig().setSubsetProteinsSet(MsMsProteinFamilyTools.getPeptideSubsetProteins(mSamples, null, 0.0, 0.0));
        }
        // setup sample workers
        mSampleWorkers = new ArrayList<MScanCalcWorker>(mSamples.length);
        for (int i = 0; i < mSamples.length; ++i) {
            QuantitationSampleWorker worker = createSampleWorker(mSamples[i]);
            // Every worker gets the same config object returned by getConfig, so the caches set
            // above reach all of them.
            worker.setConfig(getConfig());
            mSampleWorkers.add(worker);
        }
        // The worker list must be registered before the base construct runs, since this class
        // passes it on in no other way.
        setThreads(mSampleWorkers);
        return super.construct();
    }

    @Override
    public void finished() {
        // task finished
        updateProgress("Done...", 100);
        // reset local cache
        resetConfig();
        // task completed
        notifyFinished();
    }
    
    protected void resetConfig() {
        // The fields are nulled directly rather than through the setters, so large per-run data is
        // not kept alive by the config between runs.
        getConfig().mSharedPeptidesHash = null;
        getConfig().mSubsetProteinsSet = null;
    }
    
}
