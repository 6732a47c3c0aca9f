/*
 * Defines a PGException subtype raised when a login session has expired, letting callers catch it
 * apart from other errors. All four constructors pass their message and cause to PGException
 * unchanged.
 */
package org.melleno.client.common;

/*
 * Non checked exception that represents an expired login session.
 *
 */
public class PGLoginExpiredException extends PGException 
{
	private static final long serialVersionUID = -8336210326486190146L;

	public PGLoginExpiredException()
	{
		super();
	}
	
	public PGLoginExpiredException(String msg)
	{
		super(msg);
	}
	
	public PGLoginExpiredException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGLoginExpiredException(Throwable cause)
	{
		super(cause);
	}
}
