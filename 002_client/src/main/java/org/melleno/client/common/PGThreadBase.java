/*
 * Runs a subclass's runImpl on its own daemon thread through a fixed template. start hands this
 * object to PGThreadHelper, which creates and starts the thread. run then sets the volatile
 * started and alive flags, notifies waiters on this object's monitor, calls runImpl, and clears
 * alive when runImpl ends. requestStop sets stopRequested and calls requestStopImpl, which by
 * default wakes anything waiting on this object. runImpl has to poll isStopRequested or wait on
 * this object to notice a stop. The priority and name setters only matter if called before start.
 */
package org.melleno.client.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PGThreadBase implements Runnable {

    protected Logger log = LoggerFactory.getLogger(getClass());
    
    private PGThreadHelper threadHelper;
    /**
     * Set by start; a second call to start throws because this is already non-null.
     */
    private Thread ourThread;
    
    protected volatile boolean started = false;
    protected volatile boolean alive = false;
    protected volatile boolean stopRequested = false;
    
    /**
     * Defaults to the priority of the thread that constructed this object. start always passes it
     * on, so the new thread gets this priority explicitly.
     */
    private int initialThreadPriority;
    private String initialThreadName;
    
    public PGThreadBase() {
        threadHelper = new PGThreadHelper();
        initialThreadPriority = Thread.currentThread().getPriority();
        initialThreadName = null; // Use default thread naming.
    }
    
    public boolean isAlive() {
        return this.alive;
    }
    
    public boolean isStarted() {
        return this.started;
    }

    public int getInitialThreadPriority() {
        return initialThreadPriority;
    }

    public void setInitialThreadPriority(int initialThreadPriority) {
        this.initialThreadPriority = initialThreadPriority;
    }

    public String getInitialThreadName() {
        return initialThreadName;
    }

    public void setInitialThreadName(String initialThreadName) {
        this.initialThreadName = initialThreadName;
    }

    /**
     * Only threads that wait while synchronized on this same object are woken by this notifyAll.
     */
    protected void onRequestStopNotify() {
        // Notify the thread, which might be waiting, so that it will wake up and recheck
        // stopRequested.
        synchronized(this) {
            this.notifyAll();
        }
    }
   
    protected String getLogMessagePrefix() {
        // super.hashCode here is Object's identity hash, so the prefix identifies this instance
        // even if a subclass overrides hashCode.
        String address = Integer.toHexString(super.hashCode());
        return "Thread: " + getClass().getSimpleName() + "@" + address + " : ";
    }
    
    protected abstract void runImpl() throws Exception;
    
    /*
     * This (non-overridable) method defines the template for running the thread.
     */
    @Override
    public final void run() {
        
        // A stop requested before the thread got to run means runImpl is never called and started
        // stays false.
        if (this.stopRequested) {
            this.alive = false;
            return;
        }
        
        this.started = true;
        this.alive = true;
        log.debug(getLogMessagePrefix() + "Thread started: " + getClass() + 
                " " + this.toString());
        
        // Notify, in case the property changes that reflect the state of the thread need
        // to be updated.
        synchronized(this) {
            notifyAll();
        }
        
        try {
            runImpl();
        } catch(Exception anyException) {
            log.error(getLogMessagePrefix() + "Thread exiting due to exception. Cause: ", 
                    anyException);
            // The exception is logged, then rethrown wrapped and unchecked, which ends the thread.
            throw new PGException(anyException);
        } finally {
            log.debug(getLogMessagePrefix() + "Thread exited. ");
            // Cleared in finally, so alive becomes false whether runImpl returns or throws.
            this.alive = false;
        }
    }
    
    public void start() {
        if (this.ourThread != null) {
            throw new PGException("Already started.");
        }
        
        // With no name set, the helper names the thread after the subclass's class name.
        if (PGStringUtility.isEmptyString(this.initialThreadName)) {
            this.ourThread = threadHelper.startThread(this, this.initialThreadPriority);
        } else {
            this.ourThread = threadHelper.startThread(this, this.initialThreadPriority, 
                    this.initialThreadName);
        }
    }
    
    public Thread getThread() {
        return ourThread;
    }
    
    public boolean isStopRequested() {
        return stopRequested;
    }

    public void requestStop() {
        // Exceptions from requestStopImpl are logged, not thrown, so stopRequested stays set and
        // the caller carries on.
        try {
            this.stopRequested = true;
            log.debug(getLogMessagePrefix() + "Thread stop requested.");
            requestStopImpl();
        } catch(Exception anyException) {
            // Do not re-throw.
            log.error(getLogMessagePrefix() + "Failed to stop thread." + "   Cause: " + 
                    anyException);
        }
    }
    
    protected void requestStopImpl() {
        onRequestStopNotify();
    }
}
