package org.melleno.client.common;

/*
 * A service or setting was used before it was initialized.
 *
 */
public class NotInitializedException extends PGException 
{
	private static final long serialVersionUID = 2764931760482259104L;

	public NotInitializedException(String msg)
	{
		super(msg);
	}
}
