/*
 * Holds the settings for isobaric-tag quantitation: the labeling method, a layout that sorts the
 * method's tags into named groups with one reference group, and scalar options (impurity
 * correction, minimum peak height, ratio and normalization codes, minimum spectra, compute-inf).
 * Choosing a method resets the layout to one group per tag with the first as reference.
 * setParameters can replace that layout with custom groups read under the ConfigRoot name as key
 * prefix. The ratio and normalization codes are indexes into RATIO_STR and NORM_STR, which
 * toString uses to print them.
 */
package ixvevo.ms.quantitation.isobaric;

import java.util.ArrayList;

import ixvevo.common.ConfigParam;
import ixvevo.common.ConfigRoot;
import ixvevo.common.MScanParameters;
import ixvevo.ms.quantitation.QuantitationConfig;

@ConfigRoot (
    name = "isobaric_quantitation"
)
public class IsobaricConfig extends QuantitationConfig {
    
    private static final long serialVersionUID = 4672957688603888424L;
    
    // ratio computation methods
    public static final String RATIO_STR[] = { "Geometric mean", "Median", "Weighted mean" };
    // Each code is the index of its label in RATIO_STR, so RATIO_MEDIAN = 1 prints as "Median";
    // the NORM_ codes below work the same way with NORM_STR.
    public static final int RATIO_GMEAN = 0, RATIO_MEDIAN = 1, RATIO_WEIGHTED = 2;
    // normalization methods
    public static final String NORM_STR[] = { "None", "Median" };
    public static final int NORM_NONE = 0, NORM_MEDIAN = 1;
    
    
    // labeling method
    private IsobaricMethod mMethod = null;
    // tag groups
    private ArrayList<IsobaricTagsGroup> mTagGroups = null;
    // Index into mTagGroups of the reference group; setTagReference keeps it inside the list or
    // falls back to 0, and every default layout sets it to 0.
    private int mTagGroupRef = 0;
    
    ////////////////////////////////////////////////////////////////////////////
    @ConfigParam (
        name = "correct_imputiry",
        def = "true"
    )
    private boolean mCorrectImputiry = true;
    
    // The "-inf" default matches the field's initial negative infinity, so the threshold starts
    // out below any finite peak height.
    @ConfigParam (
        name = "min_peak_height",
        def = "-inf"
    )
    private double mPeakThreshold = Double.NEGATIVE_INFINITY;
    
    @ConfigParam (
        name = "ratio",
        def = "0"
    )
    private int mRatioMethod = RATIO_GMEAN;
    
    // Declared with a lower bound of 1, which the field's initial value already meets.
    @ConfigParam (
        name = "min_spectra",
        def = "1",
        min = "1"
    )
    private int mMinQueriesCount = 1;
    
    @ConfigParam (
        name = "compute_inf",
        def = "false"
    )
    private boolean mComputeInf = false;
    
    @ConfigParam (
            name = "norm",
            def = "0"
        )
    private int mNormMethod = NORM_NONE;
    
    
    ////////////////////////////////////////////////////////////////////////////
    public IsobaricConfig(IsobaricMethod method) {
        mMethod = method;
        // Must follow the assignment of mMethod, because the default layout is built from the
        // method's tag count and names.
        setTagGroups();
    }
    
    public IsobaricConfig(IsobaricConfig config) {
        super(config);
        mMethod = config.mMethod;
        // The group list is copied into a new ArrayList, so adding or removing groups in one
        // config does not change the other, though both hold the same group objects; a null list
        // in the source yields the default layout instead.
        setTagGroups(config.mTagGroups, config.mTagGroupRef);
        mCorrectImputiry = config.mCorrectImputiry;
        mPeakThreshold = config.mPeakThreshold;
        mRatioMethod = config.mRatioMethod;
        mMinQueriesCount = config.mMinQueriesCount;
        mComputeInf = config.mComputeInf;
        mNormMethod = config.mNormMethod;
    }
    
    @Override
    public void setParameters(MScanParameters params)
    {
        // load config from params
        String prefix = getClass().getAnnotation(ConfigRoot.class).name();
        // read custom groups
        int groupsCount = params.getIntValue(prefix+".layout.groups", 0);
        // A group count of 0, a negative count or one above the method's tag count leaves the
        // current layout untouched; for example, 7 groups for TMT 6plex are ignored.
        if (groupsCount > 0 && groupsCount <= mMethod.getTagCount()) {
            ArrayList<IsobaricTagsGroup> groups = new ArrayList<IsobaricTagsGroup>();
            for (int i = 1; i <= groupsCount; ++i) {
                String groupPrefix = prefix+".layout.group"+i;
                String groupName = params.getValue(groupPrefix+".name");
                // A missing or empty name falls back to the position in the parameters, so an
                // unnamed second group is called "group2".
                groupName = (groupName != null && !groupName.isEmpty()) ? groupName : "group"+i;
                int groupTags[] = params.getIntArray(groupPrefix+".tags");
                // Groups with no tags are skipped, so the new list can be shorter than
                // groupsCount, while names keep their original position numbers.
                if (groupTags.length > 0)
                    groups.add(new IsobaricTagsGroup(groupName, groupTags));
            }
            // The reference index is checked against the list actually built, so a value pointing
            // past the kept groups becomes 0.
            setTagGroups(groups, params.getIntValue(prefix+".layout.ref_group", 0));
        }
    }
    
    @Override
    public void getParameters(MScanParameters params) {
        // nothing to do here
    }
    
    @Override
    public void checkParameters(MScanParameters params) {
        // nothing to check here
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // getters
    public IsobaricMethod getMethod() { return mMethod; }
    public int getTagCount() { return mMethod.getTagCount(); }
    public double[][] getPurityTable() { return mMethod.getPurityTable(); }
    
    public int getTagGroupsCount() { return mTagGroups.size(); }
    public ArrayList<IsobaricTagsGroup> getTagGroups() { return mTagGroups; }
    public IsobaricTagsGroup getTagGroup(int index) {
        // Returns null instead of throwing for an index outside the layout.
        return (index >= 0 && index < mTagGroups.size()) ? mTagGroups.get(index) : null;
    }
    public int getRefTagGroupIndex() { return mTagGroupRef; }
    public IsobaricTagsGroup getRefTagGroup() { return getTagGroup(mTagGroupRef); }
    
    public boolean getCorrectImputiry() { return mCorrectImputiry; }
    
    public double getPeakThreshold() { return mPeakThreshold; }
    
    public int getRatioMethod() { return mRatioMethod; }
    
    public int getMinQueriesCount() { return mMinQueriesCount; }
    
    public boolean isComputeInf() { return mComputeInf; }
    
    public int getNormMethod() { return mNormMethod; }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // setters
    public void setMethod(IsobaricMethod method) {
        mMethod = method;
        // Changing the method always discards a custom layout and its reference, since the old
        // group tag indexes may not fit the new method.
        setTagGroups();
    }
    
    public void setTagGroups(ArrayList<IsobaricTagsGroup> groups, int ref) {
        if (groups != null) {
            mTagGroups = new ArrayList<IsobaricTagsGroup>(groups);
            setTagReference(ref);
        } else
            setTagGroups();
    }
    
    public void setTagGroups() {
        // Default layout: one group per tag, named after the tag and holding only its index; iTRAQ
        // 4plex gives groups "114", "115", "116" and "117" with tags 0 to 3.
        mTagGroups = new ArrayList<IsobaricTagsGroup>(mMethod.getTagCount());
        for (int i = 0; i < mMethod.getTagCount(); ++i)
            mTagGroups.add(new IsobaricTagsGroup(mMethod.getTagNames()[i], new int[]{i}));
        mTagGroupRef = 0;
    }
    
    public void setTagReference(int ref) {
        // Any index outside 0..size-1 selects the first group; with 4 groups, a ref of 4 or -1
        // becomes 0.
        mTagGroupRef = (ref >= 0 && ref < mTagGroups.size()) ? ref : 0;
    }
    
    public void setCorrectImputiry(boolean correct) {
        mCorrectImputiry = correct;
    }
    
    public void setPeakThreshold(double threshold) {
        mPeakThreshold = threshold;
    }
    
    public void setRatioMethod(int method) {
        mRatioMethod = method;
    }
    
    public void setMinQueriesCount(int count) {
        mMinQueriesCount = count;
    }
    
    public void setComputeInf(boolean computeInf) {
        mComputeInf = computeInf;
    }
    
    public void setNormMethod(int method) {
        mNormMethod = method;
    }
    
    /* Object */
    @Override
    public String toString() {
        // Starts from the base config's text and appends the isobaric settings, with the codes
        // shown by their labels.
        StringBuffer str = new StringBuffer(super.toString());
        str.append("\nQuantitation (isobaric)");
        str.append("\nMethod: ");
        str.append(mMethod.getName());
        str.append("\nGroups: ");
        for (IsobaricTagsGroup group: mTagGroups) {
            str.append(group);
            str.append("; ");
        }
        str.append("\nRef. group: ");
        str.append(mTagGroups.get(mTagGroupRef).getName());
        str.append("\nRatio method: ");
        str.append(RATIO_STR[mRatioMethod]);
        str.append("\nNormalization method: ");
        str.append(NORM_STR[mNormMethod]);
        str.append("\nMin. spectra: ");
        str.append(mMinQueriesCount);
        str.append("\nImpurity correction: ");
        str.append(mCorrectImputiry);
        str.append("\nPeak threshold: ");
        str.append(mPeakThreshold);
        str.append("\nCompute inf: ");
        str.append(mComputeInf);
        return str.toString();
    }
}
