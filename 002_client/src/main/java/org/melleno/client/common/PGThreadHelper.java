/*
 * Creates, configures and starts daemon threads for a Runnable. Every public overload funnels into
 * one private method that optionally sets the priority and names the thread, falling back to the
 * target's class name.
 */
package org.melleno.client.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGThreadHelper {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    public PGThreadHelper() {}
    
    public Thread startThread(Runnable target) {
        // The 0 priority is ignored because shouldSetPriority is false, so the thread keeps its
        // inherited priority.
        return startThread(target, false, 0, target.getClass().getName());
    }
    
    public Thread startThread(Runnable target, int newPriority) {
        return startThread(target, true, newPriority, target.getClass().getName());
    }

    public Thread startThread(Runnable target, int newPriority, String threadName) {
        return startThread(target, true, newPriority, threadName);
    }
    
    private Thread startThread(Runnable target, boolean shouldSetPriority, int newPriority, 
            String threadName) {
        PGAssert.assertNotNullParameter("target", target);
        
        Thread newThread = null;
        try {
            newThread = new Thread(target);
            // As a daemon thread, it does not keep the JVM running once all non-daemon threads
            // have ended.
            newThread.setDaemon(true);
            if (PGStringUtility.isEmptyString(threadName)) {
                newThread.setName(target.getClass().getName());
            } else {
                newThread.setName(threadName);
            }
            if (shouldSetPriority) {
                newThread.setPriority(newPriority);
            }
            newThread.start();
            
            return newThread;
        } catch(Exception anyException) {
            // Any failure, such as setPriority rejecting a value outside the allowed thread
            // priority range, is rethrown wrapped with the target's class.
            throw new PGException("Failed to start thread: " + target.getClass(), anyException);
        }
    }
    
}
