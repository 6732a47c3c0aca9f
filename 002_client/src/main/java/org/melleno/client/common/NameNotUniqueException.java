/*
 * Defines a PGException subtype for names that are not unique, with the four usual constructor
 * forms passed straight to the parent.
 */
package org.melleno.client.common;

public class NameNotUniqueException extends PGException 
{
	/**
	 * Fixed serialization id for this exception class.
	 */
	private static final long serialVersionUID = -6669938353461242982L;

	public NameNotUniqueException()
	{
		super();
	}
	
	public NameNotUniqueException(String message)
	{
		super(message);
	}
	
	public NameNotUniqueException(Throwable cause)
	{
		super(cause);
	}
	
	public NameNotUniqueException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
