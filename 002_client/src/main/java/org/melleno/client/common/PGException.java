package org.melleno.client.common;

/*
 * Base of the client's exceptions. Non checked, so it passes through any layer.
 *
 */
public class PGException extends RuntimeException 
{
	private static final long serialVersionUID = -3216520532370146414L;

	public PGException()
	{
		super();
	}
	
	public PGException(String msg)
	{
		super(msg);
	}
	
	public PGException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGException(Throwable cause)
	{
		super(cause);
	}
}
