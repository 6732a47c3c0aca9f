/*
 * Implements the Eclipse IProgressMonitor callbacks by writing each one as a debug message
 * prefixed with the monitor name given to the constructor. Only cancellation is kept as state:
 * setCanceled stores the flag and isCanceled returns it, while internalWorked does nothing. Work
 * amounts are logged as given and not summed.
 */
package org.melleno.client.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * An IProgressMonitor implementation that writes debug messages to the log.
 */
public class LoggingProgressMonitor implements IProgressMonitor
{
	private Logger log = LoggerFactory.getLogger(this.getClass());
	private String monitorName;
	
	/**
	 * Starts false and changes only through setCanceled, so isCanceled reports the last value set.
	 */
	private boolean canceled;
	
	public LoggingProgressMonitor(String monitorName)
	{
		this.monitorName = monitorName;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#beginTask(java.lang.String, int)
	 */
	public void beginTask(String name, int totalWork) 
	{
		// Each message is guarded by the info-level check but written at debug level, so it
		// appears only when the logger passes both levels.
		if(log.isInfoEnabled())
		{
			log.debug(monitorName + ": Begin task: " + name+"   Total work: "+totalWork);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#done()
	 */
	public void done() 
	{
		if(log.isInfoEnabled())
		{
			log.debug(monitorName + ": Done");
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#internalWorked(double)
	 */
	public void internalWorked(double work) {
		// NOP
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#isCanceled()
	 */
	public boolean isCanceled() 
	{
		return this.canceled;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setCanceled(boolean)
	 */
	public void setCanceled(boolean value) 
	{
		if(log.isInfoEnabled())
		{
			log.debug(monitorName + ": setCanceled = "+value);
		}
		
		this.canceled = value;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#setTaskName(java.lang.String)
	 */
	public void setTaskName(String name) 
	{
		if(log.isInfoEnabled()) log.debug(monitorName + ": setTaskName "+name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#subTask(java.lang.String)
	 */
	public void subTask(String name) 
	{
		if(log.isInfoEnabled()) log.debug(monitorName + ": subTask "+name);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IProgressMonitor#worked(int)
	 */
	public void worked(int work) 
	{
		if(log.isInfoEnabled()) log.debug(monitorName + ": worked "+work);
	}
}
