/*
 * Base Eclipse Job that wraps the subclass's runImpl with start and finish debug logging. It logs
 * and rethrows runtime exceptions and turns a null status into OK. scheduleWithTracking registers
 * JobTracker on the job at most once before scheduling it. InnerTestHelper gives outside callers
 * access to the protected run methods.
 */
package org.melleno.client.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PGJob extends Job
{
	private Logger logger = LoggerFactory.getLogger( this.getClass() );
	
	private boolean trackingEnabled;

	public PGJob( String name )
	{
		super( name );
	}

	@Override
	protected IStatus run( IProgressMonitor monitor )
	{
		logger.debug( "Starting job: " + getName() );
		IStatus status = null;
		try
		{
			status = runImpl( monitor );
		}
		catch( RuntimeException e )
		{
			logger.error( "Unhandled exception in job " + getName(), e );
			// The exception is rethrown so the job framework still sees the failure; the "Finished
			// job" log line is skipped in that case.
			throw e;
		}
		
		if( status == null )
		{
			status = Status.OK_STATUS;
			logger.debug( "Adjusting null job status to " + status + " for job " + getName() );
		}
		
		logger.debug( "Finished job: " + getName() );
		return status;
	}
	
	protected abstract IStatus runImpl( IProgressMonitor monitor );

	public void scheduleWithTracking()
	{
		// The flag stops JobTracker from being registered on this job more than once across
		// repeated calls.
		if( trackingEnabled == false )
		{
			addJobChangeListener( JobTracker.getInstance() );
			trackingEnabled = true;
		}
		
		super.schedule();
	}
	
	public void scheduleWithTracking( long delay )
	{
		if( trackingEnabled == false )
		{
			addJobChangeListener( JobTracker.getInstance() );
			trackingEnabled = true;
		}
		
		super.schedule( delay );
	}

	public InnerTestHelper createInnerTestHelper()
	{
		return new InnerTestHelper( this );
	}
	
	/**
	 * run goes through the logging and null-status wrapper, while runImpl calls the subclass
	 * directly without it.
	 */
	public static class InnerTestHelper
	{
		private PGJob job;

		public InnerTestHelper( PGJob job )
		{
			this.job = job;
		}

		public IStatus run( IProgressMonitor monitor )
		{
			return job.run( monitor );
		}
		
		public IStatus runImpl( IProgressMonitor monitor )
		{
			return job.runImpl( monitor );
		}
	}
}
