package org.melleno.client.externalprocess;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.Map;

import org.melleno.client.common.AccessibleByteArrayOutputStream;
import org.melleno.client.common.PGException;
import org.melleno.client.common.StreamWritingUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a simple mechanism to provide state indicator notifications about a launched
 * external process. If used, an application should create an instance of this class for each
 * external process that it wishes to monitor.
 * 
 */
public class ExternalProcess
{
    private Logger log = LoggerFactory.getLogger(getClass());
    
    private boolean running;
    
    private ProcessOutputHandlerThread outputHandler;
    private AccessibleByteArrayOutputStream byteOutput;
    private ProcessMonitorThread procMonitor;

    /**
     * Perform the necessary work to launch and monitor the execution of the provided external
     * command.
     * 
     * @param cmd
     *            The external command to execute.
     * @param callback
     *            status callback
     */
    public void run(ExternalCommand cmd, IExternalProcessStatusCallback callback,
            ExternalProcessSettings settings)
    {
        String[] commandArray = cmd.getCommandArray();
        if (commandArray == null || commandArray.length == 0)
        {
            throw new PGException("No command defined.");
        }

        synchronized (this)
        {
            if (running)
            {
                throw new PGException("This " + getClass().getSimpleName() +
                                      " instance was already run. Create a new one.");
            }
            running = true;
        }

        String osCommand = cmd.getOsCommand();

        try
        {
            log.debug(cmd.getLogMessage());

            ProcessBuilder procBuilder = new ProcessBuilder(commandArray);

            if (cmd.getEnv() != null)
            {
                Map<String, String> procEnv = procBuilder.environment();
                procEnv.putAll(cmd.getEnv());
            }
            if (cmd.getWorkingDir() != null)
            {
                procBuilder.directory(cmd.getWorkingDir());
            }

            if (settings != null)
            {
                if (settings.getRedirectErrorStream())
                {
                    procBuilder.redirectErrorStream(true);
                }
            }
            else
            {
                procBuilder.redirectErrorStream(true);
            }
            
            OutputStream ostream = getAppropriateOutputStream(settings);

            Process proc = procBuilder.start();

            procMonitor = new ProcessMonitorThread(proc, osCommand);
            outputHandler = new ProcessOutputHandlerThread(procMonitor, proc.getInputStream(),
                    ostream, callback);

            if (settings != null)
            {
                if (settings.getImmediateReadBufferSizeInBytes() > 0)
                {
                    outputHandler.setTempBufferSize(settings.getImmediateReadBufferSizeInBytes());
                }
            }

            // Start the output handler and process monitor threads. Once these threads
            // start running they will take care of monitoring and notifying others of the
            // external process progress.
            // Only the ProcessOutputHandlerThread invokes the status callback.
            outputHandler.start();
            procMonitor.start();

            if (settings != null)
            {
                if (settings.getProcessInputStream() != null)
                {
                    OutputStream outputStream = proc.getOutputStream();
                    
                    StreamWritingUtility streamWriter = new StreamWritingUtility();
                    streamWriter.write(settings.getProcessInputStream(), outputStream);
                }
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            throw new PGException("Failed to execute external command: " + osCommand + " Cause: " +
                                  e, e);
        }
    }

    /**
     * Get the appropriate output stream given the application requirements.
     * @param settings
     *              Settings for the external process or null if there are no overriding
     *              settings.
     * @return
     *  The output stream.
     */
    private OutputStream getAppropriateOutputStream(ExternalProcessSettings settings)
    {
        OutputStream ostream = null;

        if (settings != null && settings.isOutputCollectionDisabled())
        {
            // Nothing
        }
        else
        {
            if (settings != null && settings.getProcessOutputStream() != null)
            {
                ostream = settings.getProcessOutputStream();
            }
            else
            {
                int bytesToReadSizeHint = 0;
                if (settings != null)
                {
                    bytesToReadSizeHint = settings.getTotalBytesToReadSizeHint(); 
                }
                
                if (bytesToReadSizeHint > 0)
                {
                    log.debug("Allocating read buffer of size: " + bytesToReadSizeHint);
                    try
                    {
                        byteOutput = new AccessibleByteArrayOutputStream(
                                bytesToReadSizeHint);
                    }
                    catch (OutOfMemoryError oom)
                    {
                        throw new PGException(
                                "Failed to allocate process output buffer using hint size: " +
                                bytesToReadSizeHint, oom);
                    }
                }
                else
                {
                    log.debug("Allocating read buffer of default size. (8k)");
                    byteOutput = new AccessibleByteArrayOutputStream();
                }
                ostream = byteOutput;
            }
        }
        return ostream;
    }

    /**
     * This method can be used to kill a running external process.
     */
    public void kill()
    {
        if (procMonitor == null)
        {
            throw new PGException("External process not yet started.");
        }

        if (procMonitor.isProcessComplete())
        {
            return;
        }

        try
        {
            procMonitor.getProcess().destroy();
        }
        catch (Exception anyException)
        {
            throw new PGException(
                    "Failed to kill sub process. Cause: " + anyException, anyException);
        }
    }

    /**
     * 
     * @return true if the process is complete.
     */
    public boolean isProcessComplete()
    {
        if (procMonitor == null)
        {
            return false;
        }
        return procMonitor.isProcessComplete();
    }

    public int getExitValue()
    {
        if (procMonitor == null)
        {
            throw new PGException("External process not yet started.");
        }
        
        if (!isProcessComplete())
        {
            throw new PGException("External process not yet completed.");
        }
        return procMonitor.getExitValue();
    }

    public ByteArrayInputStream getOutputAsByteArrayInputStream()
    {
        if (byteOutput == null)
        {
            return null;
        }

        // It is unsafe to use the InputStream to read data in the output buffer
        // while the external process has not completed yet.
        ByteArrayInputStream rval = new ByteArrayInputStream(
                byteOutput.getInternalByteArray(), 0, byteOutput.size());
        return rval;
    }

    public byte[] getOutputCopy()
    {
        if (byteOutput == null)
        {
            return null;
        }

        return byteOutput.toByteArray();
    }
    
    public String getOutputAsString(int maximumByteLength)
    {
        byte[] output = getOutputCopy();
        String outputStr = null;
        if (output != null)
        {
            int len = output.length;
            if (len > maximumByteLength)
            {
                len = maximumByteLength;
            }
            outputStr = new String(output, 0 , len);
        }
        return outputStr;
    }
}
