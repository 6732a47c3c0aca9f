/*
 * Singleton Eclipse job-change listener that counts jobs started with PGJob.scheduleWithTracking
 * as active. A job is added when it is scheduled and removed when it is done. After each change,
 * registered listeners learn either that no job remains or the name of the first remaining job.
 * Both list changes and listener calls happen while the activeJobs lock is held.
 */
package org.melleno.client.jobs;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobTracker implements IJobChangeListener
{
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	private static JobTracker instance = new JobTracker();
	
	private List<Job> activeJobs = new LinkedList<Job>();
	/**
	 * The listener list is synchronized because add and remove may run alongside a notification;
	 * notifyListeners iterates over an array copy instead of the live list.
	 */
	private List<IJobTrackerListener> listeners = Collections.synchronizedList( new LinkedList<IJobTrackerListener>() );
	
	private JobTracker()
	{
	}
	
	public static JobTracker getInstance()
	{
		return instance;
	}
	
	@Override
	public void aboutToRun( IJobChangeEvent event )
	{
	}

	@Override
	public void awake( IJobChangeEvent event )
	{
	}

	@Override
	public void done( IJobChangeEvent event )
	{
		Job job = event.getJob();
		synchronized( activeJobs )
		{
			activeJobs.remove( job );
			// Detaching here means this job sends no further events to the tracker.
			job.removeJobChangeListener( JobTracker.getInstance() );
			notifyListeners();
		}
	}

	@Override
	public void running( IJobChangeEvent event )
	{
	}

	@Override
	public void scheduled( IJobChangeEvent event )
	{
		Job job = event.getJob();
		synchronized( activeJobs )
		{
			activeJobs.add( job );
			notifyListeners();
		}
	}

	@Override
	public void sleeping( IJobChangeEvent event )
	{
	}

    /**
     * Callers must hold the activeJobs lock, since this reads activeJobs. For example, with jobs A
     * then B scheduled, listeners see A's name; after A is done they see B's name; after B is done
     * they get onAllJobsFinished.
     */
    private void notifyListeners()
    {
    	IJobTrackerListener[] listenersArray = listeners.toArray( new IJobTrackerListener[listeners.size()] );
        if( activeJobs.size() == 0 )
        {
        	for( int i = 0; i < listenersArray.length; i++ )
            {
            	IJobTrackerListener listener = listenersArray[i];
            	try
            	{
            		listener.onAllJobsFinished();
            	}
            	catch( Exception e )
            	{
            		// An exception from one listener is logged, and the remaining listeners are
            		// still notified.
            		logger.error( "Exception while notifying " + listener + ". Exception: {}", e );
            	}
            }
        }
        else
        {
        	Job job = activeJobs.get( 0 );
        	String description = job.getName();
            for( int i = 0; i < listenersArray.length; i++ )
            {
            	IJobTrackerListener listener = listenersArray[i];
            	try
            	{
            		listenersArray[i].onActiveJob( description );
            	}
            	catch( Exception e )
            	{
            		logger.error( "Exception while notifying " + listener + ". Exception: {}", e );
            	}
            }
        }
    }

	public void addListener( IJobTrackerListener listener )
	{
		listeners.add( listener );
	}
	
	public void removeListener( IJobTrackerListener listener )
	{
		listeners.remove( listener );
	}
}
