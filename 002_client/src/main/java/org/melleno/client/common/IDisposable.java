/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package org.melleno.client.common;

public interface IDisposable 
{
	void dispose();
}
