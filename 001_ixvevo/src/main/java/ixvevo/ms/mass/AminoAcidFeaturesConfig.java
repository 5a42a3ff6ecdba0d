/*
 * Collects the selected amino-acid features as integer keys in insertion order, plus a mean flag.
 * Names resolve to keys through AminoAcidFeatures. Joined features fan out into their member keys,
 * AAINDEX features gather identifier sets under one key, and calculation functions are stored as
 * values. iterator() and getFeatureNames() report features in the order they were first added.
 */
package ixvevo.ms.mass;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ixvevo.common.MScanCalcFunction;

public class AminoAcidFeaturesConfig
{
	/**
	 * Putting an existing key again replaces its value without moving it, so the order stays that
	 * of first insertion.
	 */
	private LinkedHashMap<Integer, Object>	mFeaturesMap	= null;
	private boolean							mMean			= false;
	private Enzyme							mEnzyme			= Enzyme.TYPSIN;

	public AminoAcidFeaturesConfig()
	{
		mFeaturesMap = new LinkedHashMap<>();
	}

	public void addFeature(int key, Object value)
	{
		int[] index = null;
		// Joined features expand to each member key with the same value; a key that matches no
		// category is ignored.
		if(AminoAcidFeatures.isJoinedFeature(key))
		{
			if((index = AminoAcidFeatures.getJoinedFeature(key)) != null)
			{
				for(int i = 0; i < index.length; i++)
				{
					mFeaturesMap.put(index[i], value);
				}
			}
		}
		else if(AminoAcidFeatures.isAAIndexFeature(key))
		{
			// A null value adds nothing, so addFeature(key) on an AAINDEX key leaves the map
			// unchanged.
			if(value != null)
			{
				@SuppressWarnings("unchecked")
				Set<String> aaIndexSet = (Set<String>) mFeaturesMap.get(key);
				if(aaIndexSet == null)
				{
					aaIndexSet = new LinkedHashSet<String>();
					mFeaturesMap.put(key, aaIndexSet);
				}
				aaIndexSet.add((String) value);
			}
		}
		else if(AminoAcidFeatures.isFeature(key))
		{
			mFeaturesMap.put(key, value);
		}
		else if(AminoAcidFeatures.isCalcFunFeature(key))
		{
			mFeaturesMap.put(key, value);
		}
	}

	public void addFeature(String key, Object value)
	{
		int intKey = -1;
		
		if((intKey = AminoAcidFeatures.getFeatureIndex(key)) != -1)
		{
			addFeature(intKey, value);
		}
		else
		{
			System.out.println("Unknown feature: " + key);
		}
	}

	public void addFeature(int key)
	{
		addFeature(key, null);
	}

	public void addFeature(String key)
	{
		addFeature(key, null);
	}
	
	public void addFeature(MScanCalcFunction calcFun)
	{
		// The key is 1000 plus the entry count, e.g. 1003 with three entries; it is stored only if
		// isCalcFunFeature accepts it.
		addFeature(1000 + mFeaturesMap.size(), calcFun);
	}

	public void setFeatureValue(int key, Object value)
	{
		Iterator<Map.Entry<Integer, Object>> it = null;
		Map.Entry<Integer, Object> entry = null;
		LinkedHashMap<Integer, Object> map = null;

		// Rebuilds the map in the same order with the new value. An unknown key changes nothing,
		// and an iterator taken earlier keeps walking the old map.
		if(hasFeature(key))
		{
			map = new LinkedHashMap<Integer, Object>();
			it = this.iterator();
			while(it.hasNext())
			{
				entry = it.next();
				if(entry.getKey().equals(key))
				{
					map.put(key, value);
				}
				else
				{
					map.put(entry.getKey(), entry.getValue());
				}
			}
			mFeaturesMap = map;
		}
	}

	public void setMean(boolean mean)
	{
		mMean = mean;
	}

	public boolean hasFeature(int key)
	{
		return mFeaturesMap.containsKey(new Integer(key));
	}

	public Object getFeatureValue(int key)
	{
		return mFeaturesMap.get(new Integer(key));
	}

	@SuppressWarnings("unchecked")
	public String[] getFeatureNames()
	{
		// size() reserves one slot per AAINDEX identifier, matching the one name per identifier
		// written below.
		String[] names = new String[size()];
		int counter = 0;
		Iterator<Map.Entry<Integer, Object>> it = iterator();
		Map.Entry<Integer, Object> entry = null;
		Iterator<String> it2 = null;
		String id = null;

		while(it.hasNext())
		{
			entry = it.next();
			if(AminoAcidFeatures.isCalcFunFeature(entry.getKey()))
			{
				names[counter++] = ((MScanCalcFunction) mFeaturesMap.get(entry.getKey().intValue())).getName();
			}
			else if(AminoAcidFeatures.isAAIndexFeature(entry.getKey()))
			{
				it2 = ((Set<String>) mFeaturesMap.get(entry.getKey().intValue())).iterator();
				while(it2.hasNext())
				{
					id = it2.next();
					names[counter++] = "AAINDEX (" + id + ")";
				}
			}
			else
			{
				names[counter++] = AminoAcidFeatures.FEATURE_NAMES[entry.getKey()];
			}
		}
		return names;
	}

	public Iterator<Map.Entry<Integer, Object>> iterator()
	{
		return mFeaturesMap.entrySet().iterator();
	}

	public boolean isMean()
	{
		return mMean;
	}

	public int size()
	{
		int n = mFeaturesMap.size();

		// the AAINDEX feature counts once per selected index
		if(mFeaturesMap.containsKey(46))
		{
			// Example: three entries with two identifiers under key 46 gives 3 + 2 - 1 = 4.
			n += ((Set<?>) mFeaturesMap.get(46)).size() - 1;
		}

		return n;
	}
}
