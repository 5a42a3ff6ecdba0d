/*
 * Runs a single id mapping as a background worker. construct computes the target list, finished
 * passes completion on, and getToIdsList reads the result.
 */
package ixvevo.ms.db;

import java.util.Vector;

import ixvevo.common.MScanException;
import ixvevo.ui.MScanAppFrame;
import ixvevo.ui.threads.MScanWorker;

public class DbMappingWorker extends MScanWorker {

	
	private int
		mFromDb = -1,
		mToDb = -1;
	private String mFromId = null;
	private Vector<String> mToIdsList = null;
	
	
	public DbMappingWorker(MScanAppFrame parent, String fromId, int fromDb, int toDb) {
		super(parent);
		
		mFromId = fromId;
		mFromDb = fromDb;
		mToDb = toDb;
	}
	

	@Override
	public Object construct() {
		// When the target is the same as the source, or is type 0, the input id is returned as it
		// is and no lookup is made.
		if(mFromDb == mToDb || mToDb == 0) {
			mToIdsList = new Vector<String>();
			mToIdsList.add(mFromId);
			return "Done";
		}
		
		try {
			mToIdsList = DbTools.mapId(mFromDb, mToDb, mFromId);
			// Type 1 results get the "gi|" prefix. If mapId throws, the error is reported and
			// getToIdsList returns null.
			if(mToIdsList != null && mToDb == 1) {
				for(int i=0; i<mToIdsList.size(); i++) {
					mToIdsList.set(i, "gi|" + mToIdsList.get(i));
				}
				return "Done";
			}
		} catch(MScanException mse) {
			notifyError(mse);
		}
		
		return "Done";
	}
	
	
	@Override
	public void finished() {
		notifyFinished();
	}
	
	
	public Vector<String> getToIdsList() {
		return mToIdsList;
	}
	
	
}
