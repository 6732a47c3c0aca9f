/*
 * Builds a Hibernate Configuration in a fixed order: load an XML configuration resource, add
 * mapping resources contributed by plugins, apply the JDBC URL from the settings manager, then
 * apply overrides taken from system properties, so each later step can replace values set by an
 * earlier one. System properties are read only once, in the constructor, to fill the override map
 * and optionally replace the resource name. createDbConfiguration wraps the built Configuration in
 * the IDbConfiguration adapter.
 */
package org.melleno.client.persistence;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGMappingResourceException;
import org.melleno.client.preferences.IContributedResource;
import org.melleno.client.preferences.IContributedResourceManager;
import org.melleno.client.preferences.ISettingsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbConfigurationFactory
{
	private Logger log = LoggerFactory.getLogger(getClass());
	public static final String HibernateConfigPropertyName = "org.melleno.hibernate.config";
	public static final String DefaultHibernateConfig = "/hibernate.cfg.xml";
	
	/**
	 * Only these five keys are looked up in the system properties; no other hibernate property is
	 * copied from there by this class.
	 */
	private static final String [] AllowedPropertyOverrides =
	{
			"hibernate.dialect",
			"hibernate.connection.driver_class",
			"hibernate.connection.url",
			"hibernate.connection.username",
			"hibernate.connection.password"
	};
	
	/**
	 * Filled once at construction with every allowed key; a key maps to null when its system
	 * property was absent, and null entries are skipped when overrides are applied.
	 */
	private HashMap<String, String> propertyOverrideMap = new HashMap<String, String>();
	
	/**
	 * Replaced at construction by the system property named by HibernateConfigPropertyName when
	 * that property is set, or later through the setter.
	 */
	private String configResourceName = DefaultHibernateConfig;
	private ISettingsManager settingsManager;
	/**
	 * Stays null when the single-argument constructor is used, and addMappingResources then adds
	 * no plugin mappings.
	 */
	private IContributedResourceManager mappingResourceManager;

	public DbConfigurationFactory(ISettingsManager settingsManager, IContributedResourceManager mappingResourceManager)
	{
		PGAssert.assertNotNullParameter("settingsManager", settingsManager);
		PGAssert.assertNotNullParameter("mappingResourceManager", mappingResourceManager);
		this.settingsManager = settingsManager;
		this.mappingResourceManager = mappingResourceManager;
		initFromSystemProperties();
	}

	/**
	 * Leaves mappingResourceManager null, so configurations built by this instance get no
	 * plugin-contributed mapping resources.
	 */
	public DbConfigurationFactory(ISettingsManager settingsManager)
	{
		PGAssert.assertNotNullParameter("settingsManager", settingsManager);
		this.settingsManager = settingsManager;
		initFromSystemProperties();
	}
	
	

	public Configuration createConfiguration()
	{
		Configuration cfg = new Configuration();
		try
		{
			// Loads the named resource; any exception is rewrapped below together with the class
			// loader and its parent so that resource lookup problems can be diagnosed.
			cfg.configure(getConfigResourceName());
			
		} catch (Exception anyException)
		{
			ClassLoader classLoader = this.getClass().getClassLoader();
			ClassLoader parentLoader = classLoader != null ? classLoader.getParent() : null;
			// Catch anything that happens so we can provide as much diagnostics as possible
			throw new PGException("Failed to create Hibernate configuration for: " 
					+ getConfigResourceName() + "  With ClassLoader: " + classLoader 
					+ "  Parent ClassLoader: " + parentLoader + "  Cause: " + anyException, anyException);
		}
		// The settings URL is set before the overrides, so a hibernate.connection.url system
		// property wins over the value from the settings.
		addMappingResources(cfg);
		putCoreSettingsIntoConfig(cfg);
		putOverridesIntoConfig(cfg);
		return cfg;
	}

	public IDbConfiguration createDbConfiguration()
	{
		Configuration hibernateConfiguration = createConfiguration();
		HibernateDbConfiguration dbConfig = new HibernateDbConfiguration(hibernateConfiguration);
		return dbConfig;
	}
	
	private void addMappingResources(Configuration cfg)
	{
		if (mappingResourceManager == null)
		{
			log.debug("No mapping resource manager found. Not adding additional Hibernate hbm.xml for plugins. Plugin Hibernate mappings (if any) will be missing.");
			return;
		}
		IContributedResource[] resources = mappingResourceManager.getResources();
		// A null array is treated like an empty one, and null entries inside it are skipped.
		if (resources == null)
		{
			return;
		}
		for (IContributedResource resource : resources)
		{
			if (resource != null)
			{
				try
				{
					log.debug("Adding Hibernate mapping resource [" + resource.getResourcePath()+ "] from plug-in [" + resource.getRequestingPluginId() + "]");
					// The first failing resource aborts the whole build; the exception carries
					// that resource so the caller can tell which plugin supplied it.
					cfg.addResource(resource.getResourcePath());
				} catch (Exception anyException)
				{
					throw new PGMappingResourceException(resource, "Failed to add Hibernate mapping resource: " 
							+ resource.getResourcePath() + " for plugin: " + resource.getRequestingPluginId() 
							+ "   Cause: " + anyException, anyException);
				}
			}
		}
	}

	private void putCoreSettingsIntoConfig(Configuration cfg)
	{
		String jdbcConnectionUrl = settingsManager.getJdbcConnectionUrl();
		// The connection URL from the settings may move the database, but a Derby URL
		// is only applied when the configured driver is Derby (or no driver is set)
		boolean ignoreIfNotDerbyDriver = false;
		String currentDriver = null;
		// A null or blank URL from the settings leaves the URL from the XML resource untouched.
		if (jdbcConnectionUrl != null && jdbcConnectionUrl.trim().length() > 0)
		{
			if (jdbcConnectionUrl.startsWith(DbConstants.DerbyConnectionUrlPrefix))
			{
				currentDriver = cfg.getProperty("hibernate.connection.driver_class");
				// Example: the settings URL begins with the Derby prefix and the XML sets a driver
				// class not starting with the embedded Derby driver name, so the URL is ignored;
				// with no driver set, or with a URL lacking the Derby prefix, it is applied. The
				// driver is read before overrides run, so a driver_class system property does not
				// affect this check.
				if (currentDriver != null && !currentDriver.startsWith("org.apache.derby.jdbc.EmbeddedDriver"))
				{
					ignoreIfNotDerbyDriver = true;
				}
			}
			if (ignoreIfNotDerbyDriver)
			{
				log.debug("Ignored hibernate.connection.url from core settings (preferences): "
						+ jdbcConnectionUrl + "  because " + " current driver is not derby: " + currentDriver);
			} else
			{
				cfg.setProperty("hibernate.connection.url", jdbcConnectionUrl);
				log.debug("Set hibernate.connection.url from core settings (preferences): " + jdbcConnectionUrl);
			}
		}
	}
	
	private void putOverridesIntoConfig(Configuration cfg)
	{
		Set<String> keys = propertyOverrideMap.keySet();
		for (String key : keys)
		{
			String value = propertyOverrideMap.get(key);
			// Null means the system property was absent, so the value from the XML or the settings
			// is kept.
			if (value != null)
			{
				cfg.setProperty(key,  value);
				// Passwords are masked in the log
				log.debug("Set " + key + " from overrides: " + (key.endsWith("password") ? "********" : value));
			}
		}
	}

	/**
	 * @return the configResourceName
	 */
	public synchronized String getConfigResourceName()
	{
		return configResourceName;
	}

	/**
	 * @param configResourceName the configResourceName to set
	 */
	public synchronized void setConfigResourceName(String configResourceName)
	{
		// Takes effect on the next createConfiguration call and replaces any name taken from the
		// system property at construction.
		this.configResourceName = configResourceName;
	}
	
	private void initFromSystemProperties()
	{
		// Read only here at construction, so later System.setProperty calls do not reach this
		// instance.
		Properties properties = System.getProperties();
		populateOverrideMap(properties);
		String resourceNameFromProperty = properties.getProperty(HibernateConfigPropertyName);
		if (resourceNameFromProperty != null)
		{
			setConfigResourceName(resourceNameFromProperty);
		}
	}
	

	/**
	 * Search the given properties to determine if they contain any overrides
	 * that should be put into the resulting Configuration object.  
	 *  
	 * @param properties
	 */
	private void populateOverrideMap(Properties properties)
	{
		for (String overridePropertyName : AllowedPropertyOverrides)
		{
			if (overridePropertyName != null)
			{
				String overridePropertyValue = properties.getProperty(overridePropertyName);
				// Null values are stored too, so the map always holds all five allowed keys.
				propertyOverrideMap.put(overridePropertyName, overridePropertyValue);
			}
		}
	}


}
