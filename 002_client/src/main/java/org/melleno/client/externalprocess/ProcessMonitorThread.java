/*
 * Runs on its own thread to block on an external Process until it exits, then keeps the exit code
 * for other threads to read. The exit value stays -1 until waitFor returns. processComplete
 * becomes true when runImpl ends for any reason, so callers should read it together with the exit
 * value.
 */
package org.melleno.client.externalprocess;

import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessMonitorThread extends PGThreadBase
{
    private Logger log = LoggerFactory.getLogger(getClass());
    
    private Process proc;
    /**
     * Volatile so that the value written by the monitor thread is visible to callers of
     * getExitValue.
     */
    private volatile int exitValue = -1;
    private String procInfoMessage;
    private volatile boolean processComplete;
    
    public ProcessMonitorThread(Process proc, String procInfoMessage)
    {
        this.proc = proc;
        this.procInfoMessage = procInfoMessage;
    }

    /*
     * Waits for the process to exit and records its exit value.
     */
    @Override
    protected void runImpl() throws Exception
    {
        try
        {
            log.debug("Monitoring process: " + proc);
            while (!isStopRequested())
            {
                try
                {
                    exitValue = proc.waitFor();
                    
                    log.debug(procInfoMessage + ": Process exited with exit value: " +
                        exitValue + "    Proc: " + proc);
                    
                    break;
                }
                catch (InterruptedException interrupted)
                {
                    log.error(procInfoMessage + ": Wait interrupted: Proc: " +
                            proc, interrupted);
                }
            }
        }
        finally
        {
            // Provide a second means of knowing that the process has completed.
            processComplete = true;
        }
    }
    
    /**
     * True once runImpl has finished, even after a stop request or an exception, so by itself it
     * does not mean the exit value came from the process.
     */
    public boolean isProcessComplete()
    {
        return processComplete;        
    }

    /**
     * @return the proc
     */
    public Process getProcess()
    {
        return proc;
    }

    /**
     * @return the exitValue
     */
    public int getExitValue()
    {
        return exitValue;
    }
}
