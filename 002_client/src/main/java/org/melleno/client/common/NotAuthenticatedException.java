package org.melleno.client.common;

/*
 * A publishing service was used without a valid login.
 *
 */
public class NotAuthenticatedException extends PGException 
{
	private static final long serialVersionUID = -6311027916352808071L;

	public NotAuthenticatedException(String msg)
	{
		super(msg);
	}
	
	public NotAuthenticatedException(String msg, Exception cause)
	{
		super(msg, cause);
	}
}
