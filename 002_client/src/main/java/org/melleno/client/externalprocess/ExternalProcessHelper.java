package org.melleno.client.externalprocess;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.PerformanceData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a convenience wrapper for executing an external process.
 *
 */
public class ExternalProcessHelper
{
    private Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Run the external command, waiting for completion. 
     * 
     * @param cmd
     *              The command to run
     * @param maximumWaitTimeMillis
     *              The maximum amount of time to wait for completion in milliseconds.
     *              Specify 0 for infinite wait time.
     * @param additionalErrorInfo
     *              Additional information to include in exception message if the command
     *              fails or times out. Can be empty string.
     * @return
     *              An {@link ExternalProcess} instance handle that was used to perform this operation.
     */
    public ExternalProcess run(ExternalCommand cmd, ExternalProcessSettings settings,
            long maximumWaitTimeMillis, String additionalErrorInfo, IProgressMonitor monitor)
    {
        if ((cmd == null) || PGStringUtility.isEmptyString(cmd.getOsCommand()))
        {
            throw new PGException("Invalid " + ExternalCommand.class.getSimpleName());
        }
        ExternalProcess proc = new ExternalProcess();
        WaitForCompletionCallback callback = new WaitForCompletionCallback(maximumWaitTimeMillis, monitor);
        
        PerformanceData perfData = new PerformanceData(this);
        perfData.begin(cmd.getOsCommand());
        
        proc.run(cmd, callback, settings);
        
        callback.waitForCompletion();
        if (!callback.isComplete())
        {
            // Timeout or explicit cancellation
            StringBuffer mb = new StringBuffer();
            mb.append("Command ");
            mb.append(cmd.getOsCommand());
            
            boolean canceled = (monitor != null) && monitor.isCanceled();
            
            if (canceled)
            {
                mb.append(" was explicitly canceled ");
            }
            else
            {
                mb.append(" exceeded maximum time: ");
                mb.append(maximumWaitTimeMillis / 1000);
                mb.append("s ");
            }
            mb.append("and was killed. ");
            mb.append(additionalErrorInfo);
            
            String timeoutMessage = mb.toString();
            
            try
            {
                log.debug(timeoutMessage);
                proc.kill();
            }
            catch (Exception anyException)
            {
                throw new PGException(timeoutMessage + "   Kill process failed: "
                        + anyException, anyException);
            }
            
            if (canceled)
            {
                throw new PGCanceledException(timeoutMessage);
            }
            else
            {
                throw new PGException(timeoutMessage);
            }
        }
        
        if (proc.getExitValue() != 0)
        {
            String outputStr = proc.getOutputAsString(1024);
            
            throw new PGException("Execution of " + cmd.getOsCommand() +
                    " command returned a non-zero exit value indicating error." +
                    "  Command: " + cmd.getOsCommand() + "  "
                    + additionalErrorInfo + " Exit value was: "
                    + proc.getExitValue() + "   Output: " + outputStr);
        }
        perfData.end();
        
        return proc;
    }

    /**
     * Run the external command, waiting for completion.
     *  
     * @param cmd
     *              The command to run
     * @param maximumWaitTimeMillis
     *              The maximum amount of time to wait for completion in milliseconds.
     *              Specify 0 for infinite wait time.
     * @param additionalErrorInfo
     *              Additional information to include in exception message if the command
     *              fails or times out. Can be empty string.
     * @return
     *              An {@link ExternalProcess} instance handle that was used to perform this operation.
     */
    public ExternalProcess run(ExternalCommand cmd, long maximumWaitTimeMillis,
            String additionalErrorInfo)
    {
        ExternalProcessSettings settings = new ExternalProcessSettings();
        return run(cmd, settings, maximumWaitTimeMillis, additionalErrorInfo, null);
    }
    
    /**
     * Run the external command, waiting for completion.
     *  
     * @param cmd
     *              The command to run
     * @param maximumWaitTimeMillis
     *              The maximum amount of time to wait for completion in milliseconds.
     *              Specify 0 for infinite wait time.
     * @param additionalErrorInfo
     *              Additional information to include in exception message if the command
     *              fails or times out. Can be empty string.
     * @param monitor
     *              An optional progress monitor.
     * @return
     *              An {@link ExternalProcess} instance handle that was used to perform this operation.
     */
    public ExternalProcess run(ExternalCommand cmd, long maximumWaitTimeMillis,
            String additionalErrorInfo, IProgressMonitor monitor)
    {
        ExternalProcessSettings settings = new ExternalProcessSettings();
        return run(cmd, settings, maximumWaitTimeMillis, additionalErrorInfo, monitor);
    }
}
