package org.melleno.client.common;

import java.io.ByteArrayOutputStream;

/*
 * A ByteArrayOutputStream subclass that exposes the internal byte array directly.
 */
public class AccessibleByteArrayOutputStream extends ByteArrayOutputStream 
{
	public AccessibleByteArrayOutputStream()
	{
		super();
	}
	
	public AccessibleByteArrayOutputStream(int size)
	{
		super(size);
	}
	
	public byte[] getInternalByteArray()
	{
		return this.buf;
	}
}
