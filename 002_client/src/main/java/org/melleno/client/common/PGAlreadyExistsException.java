package org.melleno.client.common;

/**
 * Semantically represents an entity in a storage or computer application state
 * that already exists and should not be created again.  This exception assumes that 
 * the existence check on the operation has already been performed prior to throwing
 * this exception.
 *
 */
public class PGAlreadyExistsException extends PGException 
{
	private static final long serialVersionUID = -4506445590574857952L;

	public PGAlreadyExistsException()
	{
		super();
	}
	
	public PGAlreadyExistsException(String msg)
	{
		super(msg);
	}
	
	public PGAlreadyExistsException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGAlreadyExistsException(Throwable cause)
	{
		super(cause);
	}
}
