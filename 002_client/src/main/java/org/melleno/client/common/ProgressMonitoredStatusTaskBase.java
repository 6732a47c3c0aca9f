/*
 * Adapts a subclass's runImpl to the IStatus-returning run method. runImpl executes through
 * ProgressMonitorHelper.wrapTask, so an exception cancels the monitor and propagates. Otherwise
 * run returns CANCEL_STATUS if the monitor was canceled and OK_STATUS if not.
 */
package org.melleno.client.common;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class ProgressMonitoredStatusTaskBase implements IProgressMonitoredStatusTask {

    @Override
    public IStatus run(final IProgressMonitor progressMonitor) {
        ProgressMonitorHelper monitorHelper = new ProgressMonitorHelper();
        
        monitorHelper.wrapTask(progressMonitor, 
            new ProgressMonitorHelper.IProgressMonitoredTask<Object>() {
                @Override
                public Object run() {
                    runImpl(progressMonitor);
                    return null;
                }
            }
        );
        return monitorHelper.getStatus(progressMonitor);
    }

    protected abstract void runImpl(IProgressMonitor progressMonitor);
}
