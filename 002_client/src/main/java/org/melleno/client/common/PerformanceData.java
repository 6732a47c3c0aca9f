/*
 * Measures elapsed time and heap change between a begin call and an end call, and logs the results
 * at debug level. When debug logging is off, both calls return at once and nothing is recorded. An
 * instance holds one measurement at a time, and a startTime of 0 means no measurement is open.
 * Calling begin while a measurement is open first logs and closes it. end logs the results and
 * resets startTime to 0.
 */
package org.melleno.client.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerformanceData {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    private static final long OneMb = 1048576L;
    private static final long NanosPerMillis = 1000000L;
    
    private Class<?> caller;
    private long startTime;
    private long beginFreeMem;
    private long beginTotalMem;
    private String name;

    public PerformanceData() {
    }
    
    public PerformanceData(Object caller) {
        assignCaller(caller);
    }
    
    private void assignCaller(Object caller) {
        if (caller != null) {
            this.caller = caller.getClass();
        } else {
            this.caller = null;
        }
    }
    
    private void assignName(String name) {
        // The caller's simple class name prefixes the label; for example, a caller of class Loader
        // with name "parse" gives "Loader: parse".
        if (caller != null) {
            this.name = caller.getSimpleName() + ": " + name;
        } else {
            this.name = name;
        }
    }
    
    public void begin(Object caller, String name) {
        assignCaller(caller);
        begin(name);
    }
    
    public void begin(String name) {
        if (!isTimingEnabled()) {
            return;
        }
        
        if (startTime != 0L) {
            try {
                // Closes the open measurement so it is logged before its values are overwritten.
                // Any failure is ignored so that the new measurement still begins.
                end();
            } catch(Exception anyException) {
                // Do nothing.
            }
        }
        
        assignName(name);
        startTime = System.nanoTime();
        beginFreeMem = Runtime.getRuntime().freeMemory();
        beginTotalMem = Runtime.getRuntime().totalMemory();
    }
    
    private boolean isTimingEnabled() {
        return log.isDebugEnabled();
    }
    
    public void end() {
        if (!isTimingEnabled()) {
            return;
        }
        
        if (startTime == 0L) {
            // If end is called without an open measurement, or called twice, it logs nothing.
            return;
        }
        
        long endTime = System.nanoTime();
        long endFreeMem = Runtime.getRuntime().freeMemory();
        long endTotalMem = Runtime.getRuntime().totalMemory();

        long elapsed = endTime - startTime;
        // Integer division truncates, so 1999999 ns reports 1 ms.
        elapsed = elapsed / NanosPerMillis;
        
        String elapsedMessage = name + " elapsed " + elapsed + " ms";
        
        String memoryMessage  = "";
        
        long freeMemDiff = endFreeMem - beginFreeMem;
        long totalMemDiff = endTotalMem - beginTotalMem;
        // The free and total changes are added together; for example, total growing by 2 MB while
        // free rises by 1 MB gives 2097152 + 1048576 = 3145728.
        long estMemUsed = totalMemDiff + freeMemDiff;
        
        // Division by OneMb truncates toward zero, so any change smaller than one megabyte in
        // either direction shows as 0MB.
        memoryMessage += "Memory -used/+freed: " + estMemUsed + " (" + 
            (estMemUsed / OneMb)  + "MB) ";
        
        memoryMessage += ";  Free memory before: " + beginFreeMem + "   now: " + endFreeMem + 
            "  diff: " + freeMemDiff + "  (" + (freeMemDiff / OneMb) + "MB) ";
        
        memoryMessage += "; Total memory before: " + beginTotalMem + "   now: " + endTotalMem + 
        "  diff: " + totalMemDiff + " (" + (totalMemDiff / OneMb) + "MB)";
        
        log.debug(elapsedMessage + "; " + memoryMessage);
        
        startTime = 0L;
    }
    
}
