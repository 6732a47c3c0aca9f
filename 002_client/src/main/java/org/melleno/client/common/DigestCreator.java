package org.melleno.client.common;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DigestCreator 
{
	private Logger log = LoggerFactory.getLogger(getClass());

	private static final int ReadBufferSize = 256*1024;
	
	// Maintain mutable state.  It is only concurrent within a create digest method call 
	// (not across multiple invocations)
	private MessageDigest messageDigest;
	private Lock digestLock;
	private byte[] readBuffer;

	// Maintain initialization parameters
	private String digestAlgorithm = "MD5";		// default
	
	public DigestCreator()
	{
		// Initialize message digest creator
		this.digestLock = new ReentrantLock();
		this.readBuffer = new byte[ReadBufferSize];
	}
	
	private void lazyInit()
	{
		try
		{
			digestLock.lock();
			if(messageDigest == null)
			{
				String digestAlgoritm = this.digestAlgorithm;
				try
				{
					messageDigest = MessageDigest.getInstance(digestAlgoritm);
				} catch(Exception anyException) {
					throw new PGException("Failed to initialize message digest for "+digestAlgoritm+" Cause: "+anyException, anyException);
				}
			}
		} finally {
			digestLock.unlock();
		}
	}
	
	private byte[] createDigestBytes(InputStream inStream)
	{
		lazyInit();

		byte[] digest = null;
		try
		{
			digestLock.lock();
			MessageDigest digestCreator = this.messageDigest;
			digestCreator.reset();
			int readByteCount = 0;
			while(inStream.available() > 0)
			{
				readByteCount = inStream.read(this.readBuffer);
				digestCreator.update(this.readBuffer, 0, readByteCount);	
			}				

			digest = digestCreator.digest();		
		} catch(Exception anyException) {
			throw new PGException("Failed to read input stream and compute digest. Cause: "+anyException, anyException);
		} finally {
			digestLock.unlock();
		}		
		return digest;
	}
	
	private InputStream createInputStream(File targetFile)
	{
		InputStream inStream = null;
		try
		{
			inStream = new BufferedInputStream(new FileInputStream(targetFile));
			
		} catch(Exception anyException) {
			throw new PGException("Failed to read file for digest from: "+targetFile+" Cause: "+anyException, anyException);
		}
		return inStream;
	}
			
	private byte[] createDigestImpl(File targetFile)
	{
		InputStream inStream = null;
		byte[] digest = null;
		try
		{
			inStream = createInputStream(targetFile);
			digest = createDigestBytes(inStream);
		} finally {
			try {
				if(inStream != null) inStream.close();
			}catch(Exception anyException) {
				log.error("Failed to close input stream. Cause: "+anyException, anyException);
			}
		}
		return digest;
	}
	
	/*
	 * Creates a digest byte[] from the file located at filePath.
	 */
	public byte[] createDigest(String filePath)
	{
		PGAssert.assertNotNullParameter("filePath", filePath);
		byte[] digest = createDigestImpl(new File(filePath));
		return digest;
	}
	
	/*
	 * Creates a digest byte[] from the file contents located by targetFile parameter.
	 */
	public byte[] createDigest(File targetFile)
	{
		PGAssert.assertNotNullParameter("targetFile", targetFile);
		byte[] digest = createDigestImpl(targetFile);
		return digest;
	}	
	
	public boolean isByteArrayEqual(byte[] bytes0, byte[] bytes1)
	{
		if(bytes0 == null && bytes1 == null) return true;
		else if(bytes0 != null && bytes1 != null)
		{
			if(bytes0.length != bytes1.length) return false;
		}
		else return false;
		
		for(int i=0; i < bytes0.length; i++)
		{
			if(bytes0[i] != bytes1[i]) return false;
		}
		
		// The 2 byte[]'s are equal at this point
		return true;
	}
	
	/*
	 * Assuming that the MD5 digest algorithm is default, the number of bytes
	 *  in the digest byte[] is 16.  
	 */
	public int getDigestLength()
	{
		return 16;
	}
}
