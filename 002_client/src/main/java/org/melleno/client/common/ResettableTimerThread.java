package org.melleno.client.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResettableTimerThread extends PGThreadBase {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    private Runnable callback;
    private Object waitObject = new Object();
    
    private long startTime = 0L;
    private long millisecondsToWait;
    private final boolean startTimerOnThreadStart;

    public ResettableTimerThread(Runnable callback, long millisecondsToWait, 
            boolean startTimerOnThreadStart) {
        
        PGAssert.assertNotNullParameter("callback", callback);
        this.callback = callback;
        
        this.millisecondsToWait = millisecondsToWait;
        this.startTimerOnThreadStart = startTimerOnThreadStart;
        
        setInitialThreadName(callback.getClass().getName());
    }
    
    public long getMillisecondsToWait() {
        synchronized (waitObject) {
            return this.millisecondsToWait;
        }
    }

    public void setMillisecondsToWait(long millisecondsToWait) {
        PGAssert.assertTrue("millisecondsToWait must be > 0", millisecondsToWait > 0L);
        
        synchronized (waitObject) {
            this.millisecondsToWait = millisecondsToWait;
            
            // Notify, in case the timer is waiting with the old value.
            // This is optional, however.
            waitObject.notifyAll();
        }
    }

    public void resetTimer() {
        synchronized(waitObject) {
            // Important: The start time must denote the time from when the requested time-out
            // should be waited for.
            startTime = System.currentTimeMillis();
            
            // Notify so that the thread can wake up and wait for the appropriate amount of time.
            waitObject.notifyAll();
        }
    }
    
    public boolean isTimerStarted() {
        synchronized(waitObject) {
            return (startTime > 0L);
        }
    }
    
    public void stopTimer() {
        synchronized(waitObject) {
            startTime = 0L;
            // Notify, in case the thread is waiting, so that it will resume waiting.
            waitObject.notifyAll();
        }
    }
    
    @Override
    protected void onRequestStopNotify() {
        super.onRequestStopNotify();
        
        try {
            stopTimer();
        } catch(Exception ex) {
            log.warn("Failed to stop timer and notify threads prior to thread shutdown.", ex);
        }
    }

    @Override
    protected void runImpl() throws Exception {
        
        boolean shouldStartTimer = startTimerOnThreadStart;
        
        synchronized (waitObject) {
            if (shouldStartTimer) {
                startTime = System.currentTimeMillis();
            }
        }
        
        while (!isStopRequested()) {
            
            boolean shouldDoCallback = false;
            
            synchronized (waitObject) {
                if (startTime > 0L) {
                    long currentTime = System.currentTimeMillis();
                    long elapsed = currentTime - startTime;
                    long remainingTime = millisecondsToWait - elapsed;
                    
                    if (remainingTime > 0L) {
                        try {
                            waitObject.wait(remainingTime);
                        } catch(InterruptedException ex) {
                            if (isStopRequested()) {
                                // Thread is being stopped, so just return.
                                return;
                            }
                        }
                    } else {
                        // Setting this to 0 indicates that the timer has not been started.
                        // This needs to be reset with a resetTimer call before the timer 
                        // can be started again.
                        startTime = 0L;
                        shouldDoCallback = true;
                    }
                } else {
                    try {
                        // Wait for a long interval and then wake up and check again.
                        // Typically, this time should be long enough until a notification
                        // happens, such as notifyAll when the timer is reset or stopped.
                        waitObject.wait(30000L);
                    } catch(InterruptedException ex) {
                        if (isStopRequested()) {
                            // Thread is being stopped, so just return.
                            return;
                        }
                    }
                }
            }
            
            if (shouldDoCallback) {
                // Do the callback outside of the synchronize block, to allow reset of the timer
                // inside the callback.
                try {
                    callback.run();
                } catch(Exception anyException) {
                    log.error("Callback failed. Callback: " + callback, anyException);
                }
            }
        }
    }
    
}
