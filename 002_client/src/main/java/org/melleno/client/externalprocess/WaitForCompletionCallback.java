package org.melleno.client.externalprocess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.ProgressMonitorHelper;

/**
 * (See {@link IExternalProcessStatusCallback}). Implementation used to facilitate waiting
 * for the completion of an instance of {@link ExternalProcess}.
 *
 */
public class WaitForCompletionCallback implements IExternalProcessStatusCallback
{
    private boolean complete;
    private long waitTimeMillis;
    private IProgressMonitor monitor;
    private ProgressMonitorHelper monitorHelper = new ProgressMonitorHelper();

    /**
     * The polling interval is the maximum amount of time to block within each polling loop
     * iteration when an overall maximum wait time or a progress monitor has been given. If set to 0, each
     * iteration blocks until notified (so spurious wakeup conditions must be handled
     * appropriately). The system uses the {@link Object#wait()}
     * and {@link Object#wait(long)} approaches to handle waiting.
     * The default polling interval is 500 ms.
     * 
     * The shorter of the polling interval and the remaining overall wait time is used
     * to resolve the effective interval.
     */
    private long pollIntervalMillis = 500;

    public WaitForCompletionCallback()
    {
        
    }
    
    /**
     * 
     * @param waitTimeMillis
     *              The maximum number of milliseconds to wait for the process to complete.
     *              Note that this is the length of the overall time to wait, NOT the
     *              polling interval. 0 or less waits indefinitely.
     */
    public WaitForCompletionCallback(long waitTimeMillis)
    {
        this.waitTimeMillis = waitTimeMillis;
    }
        
    /**
     * 
     * @param waitTimeMillis
     *              See {@link #WaitForCompletionCallback(long)}.
     * @param monitor
     *              The progress monitor to check for cancellation or null.
     */
    public WaitForCompletionCallback(long waitTimeMillis, IProgressMonitor monitor)
    {
        this.waitTimeMillis = waitTimeMillis;
        this.monitor = monitor;
    }
    
    /**
     * Wait until a notification is received from the underlying Java thread that the
     * process has completed.
     */
    public void waitForCompletion()
    {
        // Taken before acquiring the lock, so time spent blocked on the lock counts toward the
        // limit.
        long startTime = System.currentTimeMillis();
        synchronized (this)
        {
            // Because complete is read under the same lock that commandComplete() sets it under, a
            // completion that happens before waiting starts is not lost.
            while (!complete && !monitorHelper.isCanceled(monitor))
            {
                // An interrupt does not end the wait; the loop simply re-evaluates its conditions.
                try
                {
                    long elapsed = System.currentTimeMillis() - startTime;
                    long remainingWaitTime = waitTimeMillis - elapsed;
                    // On timeout the method returns while complete may still be false, so callers
                    // must check isComplete() afterwards.
                    if (waitTimeMillis > 0 && remainingWaitTime <= 0)
                    {
                        break;
                    }
                        
                    if (waitTimeMillis > 0)
                    {
                        long currentWaitTime = pollIntervalMillis;
                        // Clamp to the time left so the overall limit is not overshot. For
                        // example, with a 1200 ms limit and 1000 ms elapsed, it waits 200 ms
                        // rather than 500. The remaining time is always positive here, so wait(0),
                        // which would block indefinitely, is never reached.
                        if (pollIntervalMillis > remainingWaitTime)
                        {
                            currentWaitTime = remainingWaitTime;
                        }
                        wait(currentWaitTime);
                    }
                    else if (monitor != null && pollIntervalMillis > 0)
                    {
                        // With no overall limit, a monitor still needs periodic wakeups so
                        // cancellation is noticed within one interval.
                        wait(pollIntervalMillis);
                    }
                    else
                    {
                        // If the interval is 0, cancellation is only noticed after a notification.
                        wait();
                        // Spurious wakeup can occur
                    }
                }
                catch (InterruptedException e)
                {
                    // Ignored
                }
            }
        }
    }

    @Override
    public void outputAvailable(int numBytes)
    {
        // Do nothing.
    }

    @Override
    public void commandComplete()
    {
        synchronized (this)
        {
            complete = true;
            // notifyAll wakes every thread blocked in waitForCompletion, not just one.
            notifyAll();
        }
    }

    public boolean isComplete()
    {
        synchronized (this)
        {
            return complete;
        }
    }
    
    /**
     * 
     * @return
     *  The polling interval in milliseconds. See {@link #setPollIntervalMillis(long)}.
     */
    public long getPollIntervalMillis()
    {
        return pollIntervalMillis;
    }

    /**
     * 
     * @param pollIntervalMillis
     *              The maximum number of milliseconds to wait during each polling interval
     *              when an overall maximum wait time or a progress monitor is set. If 0, each iteration waits
     *              until notified. If greater than zero, {@link Object#wait(long)} is used,
     *              providing a non-infinite polling approach.
     */
    public void setPollIntervalMillis(long pollIntervalMillis)
    {
        this.pollIntervalMillis = pollIntervalMillis;
    }
}
