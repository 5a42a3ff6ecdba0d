package ixvevo.ms.fdr.svm;

import java.util.Arrays;

import ixvevo.common.MScanParameters;
import ixvevo.ms.fdr.FDRConfig;
import ixvevo.ms.msms.dbengines.DbEngineScoringConfig;

/**
 * Settings of the SVM q-values (keys "fdr.*" and "fdr.svm.*" of the search config, and the
 * search's scoring keys for the score config).
 */
public class FDRConfigSVM extends FDRConfig
{
  private static final long serialVersionUID = -2718090871529316262L;

  private DbEngineScoringConfig mScoreConfig = new DbEngineScoringConfig();
  private boolean mVerbose = false;
  private boolean mComputeSVM = true;
  private boolean mSaveTrainDataset = false;
  private boolean mSaveModel = false;
  // only the first assignment of each query is scored
  private boolean mOnlyFirst = false;
  // targets at or below this first-pass q-value make the positive train set
  private double mQValueThreshold = 0.01;
  // the grid search counts the targets below this q-value
  private double mQValueOptimization = 0.01;
  private int mBoostIter = 3;
  // 1: one model trained and scored on all queries; N: N folds, each scored by a model of the others
  private int mModels = 3;
  // grid search: cross-validation folds, repetitions, on/off
  private int mCVFolds = 3;
  private int mOptimizeIter = 1;
  private boolean mOptimize = false;
  // libsvm kernel: 0 linear, 2 RBF
  private int mKernel = 0;
  private double[] mGamma = { 0.1, 1, 10 };
  private double[] mC = { 0.1, 1, 10 };
  // weight of the decoy class relative to the targets
  private double[] mCneg_pos = { 1, 3, 10 };
  // 1: scores are libsvm probabilities of the target class
  private int mProbabilityCount = 0;

  public FDRConfigSVM()
  {
  }

  @Override
  public void setParameters(MScanParameters params)
  {
    super.setParameters(params);
    mScoreConfig.setParameters(params);
    mComputeSVM = params.getBooleanValue("fdr.use_svm", mComputeSVM);
    mVerbose = params.getBooleanValue("fdr.svm.verbose", mVerbose);
    mSaveTrainDataset = params.getBooleanValue("fdr.svm.save_train_dataset", mSaveTrainDataset);
    mSaveModel = params.getBooleanValue("fdr.svm.save_model", mSaveModel);
    mOnlyFirst = params.getBooleanValue("fdr.svm.only_first", mOnlyFirst);
    mQValueThreshold = params.getDoubleValue("fdr.svm.train_qvalue", mQValueThreshold, 0, 1);
    mQValueOptimization = params.getDoubleValue("fdr.svm.opt_qvalue", mQValueOptimization, 0, 1);
    mBoostIter = params.getIntValue("fdr.svm.boost_iter", mBoostIter, 0, Integer.MAX_VALUE);
    mModels = params.getIntValue("fdr.svm.models", mModels, 1, Integer.MAX_VALUE);
    mOptimize = params.getBooleanValue("fdr.svm.optimize", mOptimize);
    mCVFolds = params.getIntValue("fdr.svm.cv_folds", mCVFolds, 1, Integer.MAX_VALUE);
    mOptimizeIter = params.getIntValue("fdr.svm.opt_iter", mOptimizeIter, 1, Integer.MAX_VALUE);
    mKernel = params.getIntValue("fdr.svm.kernel", mKernel, 0, 3);
    if (params.getValue("fdr.svm.gamma") != null) mGamma = params.getDoubleArray("fdr.svm.gamma");
    if (params.getValue("fdr.svm.c") != null) mC = params.getDoubleArray("fdr.svm.c");
    if (params.getValue("fdr.svm.cneg_pos") != null) mCneg_pos = params.getDoubleArray("fdr.svm.cneg_pos");
    mProbabilityCount = params.getIntValue("fdr.svm.probability", mProbabilityCount, 0, 1);
  }

  public DbEngineScoringConfig getScoreConfig() { return mScoreConfig; }
  public boolean isVerbose() { return mVerbose; }
  public boolean isComputeSVM() { return mComputeSVM; }
  public boolean isSaveTrainDataset() { return mSaveTrainDataset; }
  public boolean isSaveModel() { return mSaveModel; }
  public boolean isOnlyFirst() { return mOnlyFirst; }
  public double getQValueThreshold() { return mQValueThreshold; }
  public double getQValueOptimization() { return mQValueOptimization; }
  public int getBoostIter() { return mBoostIter; }
  public int getModels() { return mModels; }
  public boolean isOptimize() { return mOptimize; }
  public int getCVFolds() { return mCVFolds; }
  public int getOptimizeIter() { return mOptimizeIter; }
  public int getKernel() { return mKernel; }
  public double[] getGamma() { return mGamma; }
  public double[] getC() { return mC; }
  public double[] getCneg_pos() { return mCneg_pos; }
  public int getProbabilityCount() { return mProbabilityCount; }

  public void setVerbose(boolean verbose) { mVerbose = verbose; }
  public void setSaveTrainDataset(boolean save) { mSaveTrainDataset = save; }
  public void setOptimizeIter(int iter) { mOptimizeIter = iter; }

  @Override
  public String toString()
  {
    return super.toString() + "SVM: " + (mComputeSVM ? "on" : "off") + "\nTrain set q-value: " + mQValueThreshold
        + "\nBoosting iterations: " + mBoostIter + "\nModels: " + mModels + "\nKernel: " + (mKernel == 0 ? "linear" : mKernel == 2 ? "RBF" : mKernel)
        + "\nOptimization: " + (mOptimize ? "on (q-value " + mQValueOptimization + ", " + mCVFolds + " folds, " + mOptimizeIter + " iter.)" : "off")
        + "\nGamma: " + Arrays.toString(mGamma) + "\nC: " + Arrays.toString(mC) + "\nCneg/pos: " + Arrays.toString(mCneg_pos)
        + "\nProbability: " + mProbabilityCount + "\nOnly first: " + mOnlyFirst + "\n";
  }
}
