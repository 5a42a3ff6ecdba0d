package ixvevo.ms.msms.dbengines;

/**
 * Interface for allowing the notification of progress events during
 * the search with the DbEngine class
 */
public interface DbEngineListener {
	
	// Invoked by the application when initialization routines are finished
	public void notifyInitalized(DbEngine source);
	// Invoked by the application to allow external classes to track the search progress
	public void notifyUpdated(DbEngine source, Object updates);
	// Invoked by the application when the search is finished
	public void notifyFinished(DbEngine source);
	// Invoked by the application when errors occur during search
	public void notifyError(DbEngine source, Object updates);

}
