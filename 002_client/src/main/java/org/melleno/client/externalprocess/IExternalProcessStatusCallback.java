package org.melleno.client.externalprocess;

/**
 * Called from a system-managed thread to indicate the progress of a running external process.
 *
 */
public interface IExternalProcessStatusCallback
{
    void outputAvailable(int numBytes);

    void commandComplete();
}
