/*
 * Presents a Hibernate Configuration as an IDbConfiguration: each getter delegates to
 * HibernateConfigurationHelper, which looks up the matching hibernate.connection property.
 */
package org.melleno.client.persistence;

import org.hibernate.cfg.Configuration;

/**
 * An <i>Adapter</i> that makes the Hibernate <code>Configuration</code> class implement 
 * <code>IDbConfiguration</code>
 *
 */
public class HibernateDbConfiguration implements IDbConfiguration
{
	/**
	 * Held by reference and read on every getter call, so properties set on it after wrapping show
	 * up in the returned values.
	 */
	private Configuration hibernateConfiguration;
	
	private HibernateConfigurationHelper configHelper = new HibernateConfigurationHelper();

	/**
	 * Constructor with a hibernate configuration parent
	 * @param hibernateConfiguration
	 */
	public HibernateDbConfiguration(Configuration hibernateConfiguration)
	{
		super();
		this.hibernateConfiguration = hibernateConfiguration;
	}

	@Override
	public String getConnectionUrl()
	{
		return configHelper.getUrl(hibernateConfiguration);
	}

	@Override
	public String getDriverClass()
	{
		return configHelper.getDriverClass(hibernateConfiguration);
	}

	@Override
	public String getPassword()
	{
		return configHelper.getPassword(hibernateConfiguration);
	}

	@Override
	public String getUsername()
	{
		return configHelper.getUsername(hibernateConfiguration);
	}

}
