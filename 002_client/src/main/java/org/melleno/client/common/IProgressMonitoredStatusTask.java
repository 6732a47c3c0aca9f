package org.melleno.client.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/*
 * Client code should implement this interface if they want to run a job in the context of an
 * IProgressMonitor.  When the job is run using the IProgressMonitoredStatusRun*er* class, the
 * run method of this interface will be invoked with an IProgressMonitor implementation.
 * The typical pattern to use:
 * 
 * 	return new IProgressMonitoredStatusRun(new IProgressMonitoredStatusTask()
 *	{
 *		public IStatus run(IProgressMonitor monitor) 
 *		{ ... }
 *	}).run(null);
 */
public interface IProgressMonitoredStatusTask 
{
	IStatus run(IProgressMonitor monitor);
}
