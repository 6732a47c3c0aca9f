/*
 * Defines a PGException subtype for an exceeded quota, whose four constructors forward message and
 * cause to PGException.
 */
package org.melleno.client.common;

public class PGQuotaExceededException extends PGException 
{
	private static final long serialVersionUID = 8955792098028977200L;

	public PGQuotaExceededException()
	{
		super();
	}
	
	public PGQuotaExceededException(String msg)
	{
		super(msg);
	}
	
	public PGQuotaExceededException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGQuotaExceededException(Throwable cause)
	{
		super(cause);
	}

}
