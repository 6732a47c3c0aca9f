/*
 * Copies bytes from an input stream to an output stream through one shared 128 KB buffer;
 * overloads open buffered file streams for File arguments. Every copy goes through
 * write(InputStream, OutputStream), which holds a ReentrantLock while using the buffer, so only
 * one copy per instance runs at a time. After each copy, two flags that default to true decide
 * whether either stream is closed. The overloads that take a source File also close the input
 * stream they opened in their own finally block.
 */
package org.melleno.client.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Thread Safety: This class maintains an internal write buffer. Multiple callers may use
 * the same write buffer safely because the write method uses a writeLock internally,
 * albeit at the expense of concurrency.
 */
public class StreamWritingUtility {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    /**
     * 128 * 1024 = 131072 bytes, the most that a single read call fills.
     */
    private static final int WriteBufferSizeInBytes = 128 * 1024;
    
    private byte[] writeBuffer;
    
    private Lock writeLock;
    
    /**
     * Volatile, so a flag changed on one thread is seen by writes running on other threads.
     */
    private volatile boolean closeInputStreamAfterWrite = true;
    private volatile boolean closeOutputStreamAfterWrite = true;
    
    public StreamWritingUtility() {
        writeBuffer = new byte[WriteBufferSizeInBytes];
        writeLock = new ReentrantLock();
    }
    
    public boolean isCloseInputStreamAfterWrite() {
        return closeInputStreamAfterWrite;
    }

    public void setCloseInputStreamAfterWrite(boolean closeInputStreamAfterWrite) {
        this.closeInputStreamAfterWrite = closeInputStreamAfterWrite;
    }

    public boolean isCloseOutputStreamAfterWrite() {
        return closeOutputStreamAfterWrite;
    }

    public void setCloseOutputStreamAfterWrite(boolean closeOutputStreamAfterWrite) {
        this.closeOutputStreamAfterWrite = closeOutputStreamAfterWrite;
    }

    /**
     * Errors from close are logged and swallowed, so this method does not throw to its caller.
     */
    public void safelyClose(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch(Exception anyException) {
            log.error("Failed to close input stream. Cause: " + anyException, anyException);
        }
    }

    public void safelyClose(OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch(Exception anyException) {
            log.error("Failed to close output stream. Cause: " + anyException, anyException);
        }
    }
    
    public void write(InputStream inStream, OutputStream outStream) throws IOException {
        
        try {
            // Holding the lock serializes use of the shared writeBuffer across threads.
            writeLock.lock();
            
            // Zeroing clears bytes left over from a previous copy; only the first bytesRead bytes
            // of each read are ever written.
            Arrays.fill(writeBuffer, (byte)0);
            int bytesRead = inStream.read(writeBuffer);
            // read returns -1 at end of stream, which ends the loop.
            while (bytesRead > 0) {
                outStream.write(writeBuffer, 0, bytesRead);
                bytesRead = inStream.read(writeBuffer);
            }
        } finally {
            // The lock is released before the streams are closed, so closing does not hold up
            // other writers.
            writeLock.unlock();
            if (closeInputStreamAfterWrite) {
                safelyClose(inStream);
            }
            if (closeOutputStreamAfterWrite) {
                safelyClose(outStream);
            }
        }
    }
    
    public void write(InputStream inStream, File destFile) throws IOException {
        
        // FileOutputStream creates or truncates destFile. The inner write closes this stream only
        // when closeOutputStreamAfterWrite is true.
        BufferedOutputStream outStream = new BufferedOutputStream(
                new FileOutputStream(destFile));
        
        write(inStream, outStream);
    }

    public void write(File srcFile, File destFile) throws IOException {
        
        BufferedInputStream inStream = null;
        
        try {
            inStream = new BufferedInputStream(
                    new FileInputStream(srcFile));
            write(inStream, destFile);
        } finally {
            // This method opened the input, so it closes it here regardless of
            // closeInputStreamAfterWrite.
            safelyClose(inStream);
        }
    }
    
    public void write(File srcFile, OutputStream outStream) throws IOException {
        
        BufferedInputStream inStream = null;
        
        try {
            inStream = new BufferedInputStream(
                    new FileInputStream(srcFile));
            // The caller's outStream is closed only if closeOutputStreamAfterWrite is true.
            write(inStream, outStream);
        } finally {
            safelyClose(inStream);
        }
    }
}
