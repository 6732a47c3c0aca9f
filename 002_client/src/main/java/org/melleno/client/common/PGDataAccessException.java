/*
 * Specializes PGException for data access failures; each of its four constructors passes the
 * message and cause, where given, unchanged to the matching PGException constructor.
 */
package org.melleno.client.common;

/*
 * Non checked exception that represents a data access failure.
 *
 */
public class PGDataAccessException extends PGException 
{
	/**
	 * A fixed value keeps serialized instances readable after this class is recompiled.
	 */
	private static final long serialVersionUID = -3273462192484295376L;

	public PGDataAccessException()
	{
		super();
	}
	
	public PGDataAccessException(String msg)
	{
		super(msg);
	}
	
	public PGDataAccessException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
	
	public PGDataAccessException(Throwable cause)
	{
		super(cause);
	}
}
