package ixvevo.math;

import java.util.Vector;

import ixvevo.ui.threads.MScanWorker;

/**
* Mathematical object with event listeners infrastructure to notify about object computation.
*/
public class MathObj 
{
    /**
    * Identifier.
    */
    protected String mId = null;
    
    /**
    * Listeners.
    */
    protected Vector<MathListener> mListeners = null;
    
    /**
    * Worker thread.
    */
    protected MScanWorker mWorker = null;
        
    /**
    * Current progress of operation.
    */
    protected double mProgress = 0.0;
        
    /**
    * Last notified progress.
    */
    protected double mLastNotifiedProgress = 0.0;
    
    /**
    * Minimum amount of progress in percent for notification.
    */
    protected double mProgressStep = 10.0;
    
    /**
    * Minimum progress of worker thread.
    */
    protected double mMinWorkerProgress = 0.0;
    
    /**
    * Maximum progress of worker thread.
    */
    protected double mMaxWorkerProgress = 100.0;
    
    /**
    * Computation start time.
    */
    protected long mStartTime = 0;
    
    /**
    * Computation stop time.
    */
    protected long mStopTime = 0;
    
    /**
    * Flag that indicates object state has changed and object to be recomputed.
    */
    protected boolean mNeedUpdate = true;
    
    /**
    * Set object identifier.
    *
    * @param id Identifier.
    */
    public void setId( String id )
    {
        mId = id;
    }
    
    /**
    * Get object identifier.
    *
    * @return Identifier.
    */
    public String getId()
    {
        return( mId );
    }
    
    /**
    * Set flag that object should be recomputed due to some changes.<br>
    *
    * @param needUpdate Need recomputation flag.
    */
    public void setNeedUpdate( boolean needUpdate )
    {
        mNeedUpdate = needUpdate;
    }
    
    /**
    * Get flag that indicates if object needs recomputation.<br>
    *
    * @return True if need recomputation. Otherwise false.
    */
    public boolean getNeedUpdate()
    {
        return( mNeedUpdate );
    }
    
    /**
    * Get computation time in ms.
    *
    * @return Computation time in ms.
    */
    public long getComputationTime()
    {
        // Only meaningful after finalizeProgress(); between a reset and the next finish it
        // subtracts a newer start from an older stop and can be negative.
        return( mStopTime - mStartTime );
    }
    
    /**
    * Set progress step minimal difference that will cause progress notification
    *
    * @param progressStep Progress step.
    */
    public void setProgressStep( double progressStep )
    {
        mProgressStep = progressStep;
    }
    
    /**
    * Get progress of current operation.
    *
    * @return Progress of current operation.
    */
    public double getProgress()
    {
        return( mProgress );
    }
    
    /**
    * Reset progress to 0.
    * Called by subclasses of Math object when they want to indicate that operation started.
    */
    public void resetProgress()
    {
        mProgress = 0.0;
        mLastNotifiedProgress = 0.0;
        
        // Update parent thread percentage
        if( mWorker != null )
        {
            // The worker starts at the lower bound of its slice, whatever the previous run
            // reported.
            mWorker.updateProgress( mMinWorkerProgress );
        }
        
        // Notify listeners
        this.notifyStarted();
        
        // Store computation start time
        mStartTime = System.currentTimeMillis();
    }
    
    /**
    * Update progress of current operation.
    *
    * @param value Updated progress.
    */
    public void updatePorgress( double value )
    {
        mProgress = value;
        
        // If diff more then progress step, geneare an progress event
        if( mProgress - mLastNotifiedProgress >= mProgressStep )
        {
            mLastNotifiedProgress = mProgress;
            
            // Update parent thread percentage
            if( mWorker != null )
            {
                // Maps this object's 0-100 progress into the worker's [min, max] slice; e.g. min
                // 20, max 60, value 50 gives 20 + 40/100*50 = 40.
                mWorker.updateProgress( mMinWorkerProgress + 
                                        ( mMaxWorkerProgress - mMinWorkerProgress )/100.0*value );
            }
        
            // Notify update
            this.notifyUpdated();
        }
    }
    
    /**
    * Increment progress with current operation.
    *
    * @param value Increment value.
    */
    public void incrementProgress( double value )
    {
        // Goes through the step threshold, so small increments may not be reported.
        this.updatePorgress( mProgress + value );
    }
    
    /**
    * Finalize progress of current operation.
    * Called by subclasses of Math object when they want to indicate that operation finished.
    */
    public void finalizeProgress()
    {
        // Store computation stop time
        mStopTime = System.currentTimeMillis();
        
        // Set finished progress value
        mProgress = 100.0;
        
        // Update parent thread percentage
        if( mWorker != null )
        {
            // The worker always ends at the upper bound, even if the last step report fell short
            // of it.
            mWorker.updateProgress( mMaxWorkerProgress );
        }
        
        // Notify listeners
        this.notifyFinished();
    }
    
    /**
    * Set computation thread worker and it's boundaries in overall progress.
    *
    * @param worker Worker thread.
    *
    * @param minWorkerProgress Minimum progress of the worker thread
    *
    * @param maxWorkerProgress Maximum progress of the worker thread
    */
    public void setWorker( MScanWorker worker , 
                           double minWorkerProgress ,
                           double maxWorkerProgress )
    {
        mWorker = worker;
        mMinWorkerProgress = minWorkerProgress;
        mMaxWorkerProgress = maxWorkerProgress;
    }
    
    /**
    * Set computation thread worker.
    *
    * @param worker Worker thread.
    */
    public void setWorker( MScanWorker worker )
    {
        // The default 0-100 range passes progress to the worker unchanged.
        this.setWorker( worker , 0.0 , 100.0 );
    }
    
    /**
    * Get computation thread worker.
    *
    * @return Worker thread that's compute the object.
    */
    public MScanWorker getWorker()
    {
        return( mWorker );
    }    
    
    /**
    * Add list of math event listeners.<br>
    * Listeners are appended to the current list of math listeners.
    *
    * @param mathListeners List of math event listeners.
    */
    public void addMathListeners( Vector<MathListener> mathListeners )
    {
        if( mathListeners != null )
        {
            if( mListeners == null )
            {
                mListeners = new Vector<MathListener>();
            }
            
            // Entries are appended as they are, without the null check addMathListener applies;
            // duplicates are kept.
            for( int i = 0 ; i < mathListeners.size() ; i++ )
            {
                mListeners.add( mathListeners.get( i ) );
            }
        }
    }

    /**
    * Add math listener to the list of listeners.
    */
    public void addMathListener( MathListener mathListener )
    {
        if( mathListener != null )
        {
            if( mListeners == null )
            {
                mListeners = new Vector<MathListener>();
            }
            
            mListeners.add( mathListener );
        }
    }
    
    /**
    * Remove math event listener from list of listeners.
    *
    * @param mathListener Math listener to remove.
    */
    public void removeMathListener( MathListener mathListener )
    {
        if( ( mListeners != null ) && ( mListeners.indexOf( mathListener ) != -1 ) )
        {
            // Removes only the first occurrence; a listener added twice stays registered once.
            mListeners.remove( mathListener );
        }
    }
    
    /**
    * Notify listeners about start of operation.
    */
    protected void notifyStarted()
    {
        if( mListeners != null )
        {
            for( int i = 0 ; i < mListeners.size() ; i++ )
            {
                mListeners.get( i ).started( this );
            }
        }
    }
    
    /**
    * Notify listeners about update of percent.
    */
    protected void notifyUpdated()
    {
        if( mListeners != null )
        {
            for( int i = 0 ; i < mListeners.size() ; i++ )
            {
                mListeners.get( i ).updated( this );
            }
        }
    }
    
    /**
    * Notify listeners about finish of operation.
    */
    protected void notifyFinished()
    {
        if( mListeners != null )
        {
            for( int i = 0 ; i < mListeners.size() ; i++ )
            {
                mListeners.get( i ).finished( this );
            }
        }
    }
    
    /**
    * Override toString() to turn into string the identifier of the object.
    *
    * @return Identifier of the object.
    */
    public String toString()
    {
        // Null until setId() is called.
        return( mId );
    }}
