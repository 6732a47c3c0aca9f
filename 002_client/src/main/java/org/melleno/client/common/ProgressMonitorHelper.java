/*
 * Runs a task with Eclipse progress-monitor support. wrapTask executes the task; on any exception
 * it cancels and completes the monitor, then rethrows the exception wrapped. getStatus and
 * isCanceled turn a possibly null monitor's cancel flag into an IStatus or a boolean.
 */
package org.melleno.client.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressMonitorHelper {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    public interface IProgressMonitoredTask<T> {
        public T run();
    }
    
    public ProgressMonitorHelper() {
    }
    
    public <T> T wrapTask(IProgressMonitor progressMonitor, IProgressMonitoredTask<T> task) {
        T rval = null;
        try {
            // Only Exception is caught; Errors thrown by the task pass through without touching
            // the monitor.
            rval = task.run();
        } catch (Exception anyException) {
            log.error("Task threw an exception, canceling progress monitor. Cause: " + 
                    anyException.getMessage());
            // A failure while cancelling is logged and not thrown, so the caller sees the task's
            // own exception.
            try {
                if (progressMonitor != null) {
                    progressMonitor.setCanceled(true);
                    progressMonitor.done();
                }
            } catch (Exception anotherException) {
                log.error("Failed to cancel task in progress monitor. Cause: " + 
                        anotherException);
            }
            throw new PGException(anyException.getMessage(), anyException);
        }
    
        return rval;
    }
    
    public IStatus getStatus(IProgressMonitor progressMonitor) {
        IStatus rval = Status.OK_STATUS;
        // A null monitor counts as not canceled and gives OK_STATUS.
        if (progressMonitor != null && progressMonitor.isCanceled()) {
            rval = Status.CANCEL_STATUS;
        }
        
        return rval;
    }
    
    public boolean isCanceled(IProgressMonitor monitor) {
        if (monitor != null && monitor.isCanceled()) {
            return true;
        }
        
        return false;
    }
    
}
