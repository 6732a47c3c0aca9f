package org.melleno.client.externalprocess;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Settings for an external process. All settings are optional.
 * <br>
 * Instances of this class are not guaranteed to be thread-safe.
 *
 */
public class ExternalProcessSettings
{
    private int totalBytesToReadSizeHint;
    private int immediateReadBufferSizeInBytes;
    private boolean outputCollectionDisabled;
    private boolean redirectErrorStream = true;
    private OutputStream processOutputStream;
    private InputStream processInputStream;
    
    public ExternalProcessSettings() 
    {
        
    }

    /**
     * 
     * @return
     *  The total expected number of bytes to read from the process output stream.
     *  It is provided as an aid to minimize the number of re-allocation operations
     *  necessary to store the output. 0 indicates no setting, in which case a default
     *  buffer size is used.
     */
    public int getTotalBytesToReadSizeHint()
    {
        return totalBytesToReadSizeHint;
    }

    /**
     * @param bytesToReadSizeHint the bytesToReadSizeHint to set. If it is less than or
     * equal to 0, it is ignored.
     */
    public void setTotalBytesToReadSizeHint(int bytesToReadSizeHint)
    {
        this.totalBytesToReadSizeHint = bytesToReadSizeHint;
    }

    /**
     * 
     * @return
     *  The immediate read buffer size in bytes. This is a temporary buffer used for
     *  runtime piping purposes.
     *  See {@link #setImmediateReadBufferSizeInBytes(int)}.
     */
    public int getImmediateReadBufferSizeInBytes()
    {
        return immediateReadBufferSizeInBytes;
    }

    /**
     * @param readBufferSizeInBytes
     *              The buffer size in bytes. This is a temporary buffer
     *              used for pumping data from the process output stream to
     *              destinations such as internal collection, the registered
     *              callback or an explicit output stream. The callback and the
     *              output stream are invoked once for each successful read operation.
     *              This means that a low buffer size can result in many invocations to
     *              the callback.
     *              As its name implies, this temporary read buffer is allocated at
     *              run-time.
     */
    public void setImmediateReadBufferSizeInBytes(int readBufferSizeInBytes)
    {
        if (readBufferSizeInBytes < 1)
        {
            throw new IllegalArgumentException("Invalid buffer size: " + readBufferSizeInBytes);
        }
        
        this.immediateReadBufferSizeInBytes = readBufferSizeInBytes;
    }

    /**
     * 
     * @return true if internal process output collection is disabled.
     */
    public boolean isOutputCollectionDisabled()
    {
        return outputCollectionDisabled;
    }

    /**
     * 
     * @param outputCollectionDisabled
     *              true disables collection of process output, including writing to
     *              the stream set with {@link #setProcessOutputStream(OutputStream)}.
     *              false turns output collection on.
     */
    public void setOutputCollectionDisabled(boolean outputCollectionDisabled)
    {
        this.outputCollectionDisabled = outputCollectionDisabled;
    }

    /**
     * 
     * @return
     *  An explicit output stream to receive the output results of the external process
     *  or null. If not null, the object is written to as soon as possible with 
     *  the pending output data. If this setting is defined, it is used instead of
     *  the internal output buffer (see {@link #setOutputCollectionDisabled(boolean)}).
     *  The caller is responsible for flushing and/or closing the submitted process 
     *  output stream.
     *  Note that any write failure is logged and disables further writes to the
     *  stream, allowing the external process to continue to run. 
     */
    public OutputStream getProcessOutputStream()
    {
        return processOutputStream;
    }

    /**
     * @param processOutputStream
     *              An explicit output stream to receive the output results of the external process
     *              or null. If not null, the object is written to as soon as possible with 
     *              the pending output data. If this setting is defined, it is used instead of
     *              the internal output buffer (see {@link #setOutputCollectionDisabled(boolean)}).
     *              The caller is responsible for flushing and/or closing the submitted process 
     *              output stream.
     *              Note that any write failure is logged and disables further writes to the
     *              stream, allowing the external process to continue to run. 
     */
    public void setProcessOutputStream(OutputStream processOutputStream)
    {
        this.processOutputStream = processOutputStream;
    }

    /**
     * 
     * @param inputStream
     *              Sets the input stream whose content is written to the external
     *              process input after the process has been started. If no data is to
     *              be passed to the external process, specify null.
     */
    public void setProcessInputStream(InputStream inputStream)
    {
        this.processInputStream = inputStream;
    }
    
    /**
     * 
     * @return
     *              See {@link #setProcessInputStream(InputStream)}.
     */
    public InputStream getProcessInputStream()
    {
        return processInputStream;
    }

    /**
     * By default, redirection of the error stream to the process output is enabled.
     * @return Whether the system should merge the process error stream into its
     * output stream.
     */
    public boolean getRedirectErrorStream()
    {
        return redirectErrorStream;
    }

    /**
     * By default, redirection of the error stream to the process output is enabled.
     * @param redirectErrorStream Whether the system should merge
     *              the process error stream into its output stream.
     */
    public void setRedirectErrorStream(boolean redirectErrorStream)
    {
        this.redirectErrorStream = redirectErrorStream;
    }
}
