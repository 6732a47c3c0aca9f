/*
 * Reads an InputStream to its end and returns every byte it delivered as one array. readBytes
 * sizes its first buffer from the caller's hint, or from the configurable buffer size when the
 * hint is zero or negative. It then gathers the chunks from each read and joins them at the end.
 * The buffer size is per-instance state, read each time a full buffer has to be replaced.
 */
package org.melleno.client.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ByteStreamReader 
{
	public static final int DEFAULT_BUFFER_SIZE = 1024*64;
	
	private int bufferSize = DEFAULT_BUFFER_SIZE;

	public int getBufferSize() {
		return this.bufferSize;
	}

	public void setBufferSize(int responseBodyBufferSize) 
	{
		if(this.bufferSize <= 0) 
		{
			throw new IllegalArgumentException(
				"The buffer size must be > 0 but was: "+responseBodyBufferSize);
		}
		this.bufferSize = responseBodyBufferSize;
	}
	
	public byte[] readBytes(InputStream responseStream, int availableBytesHint) throws IOException
	{
		int totalReadBytes = 0;
		ArrayList<byte[]> listOfByteArrays = new ArrayList<byte[]>();
		
		// Get the body of the response
		int bytesToReadToCompleteContentLength = availableBytesHint;
		int bufferSize = bytesToReadToCompleteContentLength;
		// A hint of zero or less falls back to the instance buffer size, which defaults to 64 KiB.
		if(bufferSize <= 0) { bufferSize = getBufferSize(); }
		byte[] buffer = new byte[bufferSize];
		int readBytes = responseStream.read(buffer);
		// The loop runs until read reports end of stream (-1); a partly filled buffer is copied
		// out at its exact length, so the same buffer can be reused for the next read.
		while(readBytes > 0) 
		{
			totalReadBytes += readBytes;
			if(readBytes < buffer.length)
			{
				byte[] smallerBuf = new byte[readBytes];
				System.arraycopy(buffer, 0, smallerBuf, 0, readBytes);
				listOfByteArrays.add(smallerBuf);
			}
			else
			{
				listOfByteArrays.add(buffer);
				// A full buffer is kept as it is, so the next read needs a new one; later buffers
				// use the instance size, not the hint.
				buffer = new byte[this.getBufferSize()];
			}
			
			readBytes = responseStream.read(buffer);
		}
		
		byte[] returnBytes = new byte[0];
		// With one chunk it is returned without copying; with none the result is a zero-length
		// array; for example, reads of 65536 and then 34464 bytes give two chunks merged into one
		// 100000-byte array.
		if(listOfByteArrays.size() == 1)
		{
			returnBytes = listOfByteArrays.get(0);
		}
		else if(totalReadBytes > 0 && listOfByteArrays.size() > 1)
		{
			int currPos = 0;
			returnBytes = new byte[totalReadBytes];
			for(byte[] currBytes : listOfByteArrays)
			{
				// Guards the copy so no chunk is written past the totalReadBytes length of the
				// result.
				if((currPos+currBytes.length) > returnBytes.length) throw new IOException("Failed to read bytes from input stream. The total bytes read are less than available byte buffer space. (This is an internal error in the read method.)");
				System.arraycopy(currBytes, 0, returnBytes, currPos, currBytes.length);
				currPos += currBytes.length;
			}
		}		
		return returnBytes;
	}
}
