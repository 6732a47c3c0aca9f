/*
 * Read-only view of JDBC connection settings: driver, URL, username, password.
 */
package org.melleno.client.persistence;

public interface IDbConfiguration
{
	public String getDriverClass();
	public String getConnectionUrl();
	public String getUsername();
	public String getPassword();
}
