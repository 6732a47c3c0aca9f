/*
 * Reads the JDBC driver class, username, password and URL from a given Hibernate Configuration by
 * their hibernate.connection keys; it holds no state and returns whatever getProperty gives, null
 * for an unset key.
 */
package org.melleno.client.persistence;

import org.hibernate.cfg.Configuration;

public class HibernateConfigurationHelper 
{
	public String getDriverClass(Configuration whichConfig)
	{
		return whichConfig.getProperty("hibernate.connection.driver_class");
	}
	
	public String getUsername(Configuration whichConfig)
	{
		return whichConfig.getProperty("hibernate.connection.username");
	}
	
	public String getPassword(Configuration whichConfig)
	{
		return whichConfig.getProperty("hibernate.connection.password");
	}
	
	public String getUrl(Configuration whichConfig)
	{
		return whichConfig.getProperty("hibernate.connection.url");
	}
}
