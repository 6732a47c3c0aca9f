package org.melleno.client.externalprocess;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.melleno.client.common.PGException;
import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessOutputHandlerThread extends PGThreadBase
{
    private Logger log = LoggerFactory.getLogger(getClass());
    
    private ProcessMonitorThread procMonitorThread;
    private InputStream procOutput;
    /*
     * Temporary buffer size in bytes used for reading data.
     */
    private int tempBufferSize = 16384;
    private OutputStream writeOutputToStream;
    private IExternalProcessStatusCallback callback;
    private final int noOutputSpinTimeMillis = 50;
    
    public ProcessOutputHandlerThread(ProcessMonitorThread procMonitorThread, 
            InputStream procOutput, OutputStream writeOutputToStream,
            IExternalProcessStatusCallback callback)
    {
        this.procMonitorThread = procMonitorThread;
        this.procOutput = procOutput;
        this.writeOutputToStream = writeOutputToStream;
        this.callback = callback;
    }

    /**
     * 
     * @return
     *  The temporary buffer size in bytes. See {@link #setTempBufferSize(int)}.
     */
    public int getTempBufferSize()
    {
        return tempBufferSize;
    }

    /**
     * 
     * @param tempBufferSize
     *              The temporary read buffer size in bytes. This value should be at least
     *              8k for best performance.
     */
    public void setTempBufferSize(int tempBufferSize)
    {
        if (tempBufferSize < 1)
        {
            throw new IllegalArgumentException("Invalid buffer size: " + tempBufferSize);
        }
        this.tempBufferSize = tempBufferSize;
    }
    
    private void invokeCallback(int numBytes)
    {
        try
        {
            if (callback != null)
            {
                if (numBytes > 0)
                {
                    callback.outputAvailable(numBytes);
                }
                else
                {
                    // End of input
                    callback.commandComplete();
                }
            }
        }
        catch (Exception anyException)
        {
            // Callback failures are only logged
            log.error("Callback failed: " + anyException, anyException);
        }
    }
    
    @Override
    protected void runImpl() throws Exception
    {
        try
        {
            byte[] buf = null;
            try
            {
                buf = new byte[tempBufferSize];
            }
            catch (OutOfMemoryError oom)
            {
                throw new PGException("Failed to allocate process output temporary buffer of size: " +
                        tempBufferSize, oom);
            }
            BufferedInputStream inputStream = new BufferedInputStream(procOutput, tempBufferSize);
            while (!isStopRequested())
            {
                // Note whether the process had completed before this read. The loop only
                // ends once a read finds no more data after the process had completed,
                // so that no output written before exit is lost.
                boolean procCompleteBeforeRead = procMonitorThread.isProcessComplete(); 
                int bytesRead = 0;
                
                try
                {
                    // The external process could take a while to generate output.
                    // In such cases, this call may block.
                    bytesRead = inputStream.read(buf, 0, buf.length);
                }
                catch (IOException ioEx)
                {
                    throw new PGException("Failed to read from process output stream: " +
                            ioEx);
                }
                if (bytesRead > 0)
                {
                    invokeCallback(bytesRead);
                    
                    if (writeOutputToStream != null)
                    {
                        try
                        {
                            writeOutputToStream.write(buf, 0, bytesRead);
                        }
                        catch (Exception anyException)
                        {
                            log.error("Failed to write to output stream: " + anyException,
                                anyException);
                            
                            // This failure is not fatal to the external process run. Disable
                            // all future writes.
                            writeOutputToStream = null;
                        }
                    }
                }
                else
                {
                    if (!procMonitorThread.isProcessComplete())
                    {
                        // Only sleep if we know that we did NOT read any data and the external
                        // process is still running.
                        try { Thread.sleep(noOutputSpinTimeMillis); } catch (InterruptedException e) { /* ignore */ }
                    }
                    else
                    {
                        // We reached EOF and the process has completed.
                        if (procCompleteBeforeRead)
                        {
                            // We're done
                            break;
                        }
                    }
                }
            }
        }
        finally
        {
            // Notify the callback of EOF
            invokeCallback(-1);
        }
    }
}
