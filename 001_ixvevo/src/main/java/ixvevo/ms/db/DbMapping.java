/*
 * Maps identifiers from one database kind to another and keeps the forward map and its inverse.
 * The constructor stores the two database indexes and the dot flag, then calls setIdList.
 * setIdList sends one batched request through UniprotTools.getIdMapping and stores the result as
 * forward lists, which it then inverts into reverse lists. When dots are ignored, each id is
 * queried by its part before the first dot, and the result is copied to every dotted form seen.
 * The getters read these two maps, so they reflect the last setIdList call.
 */
package ixvevo.ms.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ms.db.uniprot.UniprotTools;

public final class DbMapping {
	
	
	private int
		mFromDb = -1,
		mToDb = -1;
	
	/**
	 * When true, an id such as "A.2" is sent as "A" and gets A's result.
	 */
	private boolean mIgnoreDot = true;
	
	/**
	 * Forward keys are input ids and values are target ids; reverse keys are target ids and values
	 * are the input ids that reach them. Both keep insertion order.
	 */
	private LinkedHashMap<String, Vector<String>>
		mForwardMapping = null,
		mReverseMapping = null;
	
	
	public DbMapping(int fromDb, int toDb, Vector<String> idList, boolean ignoreDot) throws MScanException {
		mFromDb = fromDb;
		mToDb = toDb;
		mIgnoreDot = ignoreDot;
		setIdList(idList);
	}
	
	
	/**
	 * Returns the internal map itself, not a copy, so changes made by a caller alter this object.
	 */
	public LinkedHashMap<String, Vector<String>> getToDbMapping() {
		return mForwardMapping;
	}
	
	
	public LinkedHashMap<String, Vector<String>> getFromDbMapping() {
		return mReverseMapping;
	}
	
	
	/**
	 * The id must be a forward key, because a null list cannot be copied. The result is a fresh
	 * Vector, so the caller may change it freely.
	 */
	public Vector<String> getToDbIds(String fromDbId) {
		return new Vector<String>(mForwardMapping.get(fromDbId));
	}
	
	
	/**
	 * Returns the union of target ids with duplicates removed, in first-seen order. Ids without a
	 * mapping are skipped, which also keeps the single-id overload from being given an absent key.
	 */
	public Vector<String> getToDbIds(Vector<String> fromDbIds) {
		Vector<String> toDbList = null;
		LinkedHashMap<String, String> toDbHash = null;
		
		toDbHash = new LinkedHashMap<String, String>();
		for(int i=0; i<fromDbIds.size(); i++) {
			if(mForwardMapping.get(fromDbIds.get(i)) == null) {
				continue;
			}
			toDbList = getToDbIds(fromDbIds.get(i));
			for(int j=0; j<toDbList.size(); j++) {
				toDbHash.put(toDbList.get(j), toDbList.get(j));
			}
		}
		
		return new Vector<String>(toDbHash.values());
	}
	
	
	/**
	 * Returns the internal list itself, or null when the target id was never reached.
	 */
	public Vector<String> getFromDbIds(String toDbId) {
		return mReverseMapping.get(toDbId);
	}
	
	
	public void setIdList(Vector<String> idList) throws MScanException {
		HashMap<String, Vector<String>> dotMapping = null;
		HashMap<String, Vector<String>> mapping = null;
		LinkedHashMap<String, String> fetchIdMap = null;
		Vector<String> dotList = null;
		Vector<String> mappingList = null;
		Vector<String> revMappingList = null;
		String id = null;
		String key = null;
		int index = -1;
		Iterator<Map.Entry<String, Vector<String>>> iterator = null;
		Map.Entry<String, Vector<String>> entry = null;
		
		// Both maps are replaced first, so an empty input or a null service result leaves them
		// empty rather than holding old data.
		mForwardMapping = new LinkedHashMap<String, Vector<String>>();
		mReverseMapping = new LinkedHashMap<String, Vector<String>>();
		if(idList == null || idList.size() == 0) {
			return;
		}
		
		System.out.println("ids count: " + idList.size());
		fetchIdMap = new LinkedHashMap<String, String>();
		for(int i=0; i<idList.size(); i++) {
			id = idList.get(i);
			// Splits at the first dot only, so "A.1.2" is queried as "A".
			if(mIgnoreDot && (index = id.indexOf(".")) != -1) {
				key = id.substring(0, index);
				
				if(dotMapping == null) {
					dotMapping = new HashMap<String, Vector<String>>();
				}
				if((dotList = dotMapping.get(key)) == null) {
					dotList = new Vector<String>();
				}
				
				dotList.add(id);
				dotMapping.put(key, dotList);
			} else {
				key = id;
			}
			
			// Collapses repeated keys, so "A.1" and "A.2" send "A" only once.
			if(fetchIdMap.get(key) == null) {
				fetchIdMap.put(key, key);
			}
		}
		
		if((mapping = UniprotTools.getIdMapping(
				DbTools.getMappingId(mFromDb), 
				DbTools.getMappingId(mToDb),
				getIdStr(fetchIdMap))) == null) {
			
			return;
		}
		
		iterator = mapping.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			key = entry.getKey();
			mappingList = entry.getValue();
			
			// Every dotted form gets the same list object, so a change to one entry shows in all
			// of them. The bare key is added only if it was itself in the input. Example: input
			// ["P1.2", "P1.3"] with P1 mapped to [X] gives P1.2→[X] and P1.3→[X], with no P1
			// entry.
			if(dotMapping != null && (dotList = dotMapping.get(key)) != null) {
				for(int i=0; i<dotList.size(); i++) {
					mForwardMapping.put(dotList.get(i), mappingList);
				}
				if(idList.contains(key)) {
					mForwardMapping.put(key, mappingList);
				}
			} else {
				mForwardMapping.put(key, mappingList);
			}
		}
		
		
		// Inverts the forward map. The indexOf check stops a key from being listed twice; the
		// example above gives X→[P1.2, P1.3].
		iterator = mForwardMapping.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			key = entry.getKey();
			mappingList = entry.getValue();
			for(int i=0; i<mappingList.size(); i++) {
				id = mappingList.get(i);
				if((revMappingList = mReverseMapping.get(id)) == null) {
					revMappingList = new Vector<String>();
				}
				if(revMappingList.indexOf(key) == -1) {
					revMappingList.add(key);
				}
				mReverseMapping.put(id, revMappingList);
			}
		}
		
	}
	
	
	/**
	 * Joins the keys with single spaces, in insertion order.
	 */
	private String getIdStr(LinkedHashMap<String, String> fetchIdMap) {
		StringBuffer idStr = null;
		Iterator<Map.Entry<String, String>> iterator = null;
		
		idStr = new StringBuffer("");
		iterator = fetchIdMap.entrySet().iterator();
		while(iterator.hasNext()) {
			idStr.append(iterator.next().getValue());
			if(iterator.hasNext()) {
				idStr.append(" ");
			}
		}
		
		return idStr.toString().trim();
	}
	
	
	public void printForwardMapping() {
		System.out.println("Forward mapping size: " + mForwardMapping.size());
		System.out.println(getMappingString(mForwardMapping));
	}
	
	public void printReverseMapping() {
		System.out.println("Reverse mapping size: " + mReverseMapping.size());
		System.out.println(getMappingString(mReverseMapping));
	}
	
	
	/**
	 * Writes one line per key: the key, a tab, then the values joined by ", ".
	 */
	public String getMappingString(LinkedHashMap<String, Vector<String>> mapping) {
		StringBuffer str = null;
		Vector<String> mappingList = null;
		String key = null;
		Iterator<Map.Entry<String, Vector<String>>> iterator = null;
		Map.Entry<String, Vector<String>> entry = null;
		
		str = new StringBuffer("");
		iterator = mapping.entrySet().iterator();
		while(iterator.hasNext()) {
			entry = iterator.next();
			key = entry.getKey();
			mappingList = entry.getValue();
			str.append(key);
			str.append("\t");
			for(int i=0; i<mappingList.size(); i++) {
				str.append(mappingList.get(i));
				if(i < mappingList.size() - 1) {
					str.append(", ");
				}
			}
			str.append("\n");
		}
		
		return str.toString();
	}
	
}
