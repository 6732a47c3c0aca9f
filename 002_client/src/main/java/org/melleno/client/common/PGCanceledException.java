/*
 * Defines a PGException subtype that marks a canceled operation, so callers can tell cancellation
 * apart from other failures. All four constructors hand their message and cause to PGException
 * unchanged.
 */
package org.melleno.client.common;

/*
 * Non checked exception that represents a canceled operation.
 *
 */
public class PGCanceledException extends PGException 
{
	private static final long serialVersionUID = 7102661137090507065L;

	public PGCanceledException()
	{
		super();
	}
	
	public PGCanceledException(String msg)
	{
		super(msg);
	}
	
	public PGCanceledException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGCanceledException(Throwable cause)
	{
		super(cause);
	}
}
