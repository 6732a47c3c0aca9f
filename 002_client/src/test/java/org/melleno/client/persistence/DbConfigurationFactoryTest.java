/*
 * Checks where the Hibernate connection URL comes from: the config resource, a Derby URL from the
 * preferences, or system properties, which override both.
 */
package org.melleno.client.persistence;

import static org.junit.Assert.assertEquals;

import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Test;
import org.melleno.client.preferences.SettingsManagerNoPrefs;

public class DbConfigurationFactoryTest {

	private static final String Url = "hibernate.connection.url";

	/**
	 * The tests set JVM-wide system properties, and clearing them after each test keeps them out
	 * of the other tests.
	 */
	@After
	public void clearOverrides() {
		System.clearProperty(Url);
		System.clearProperty(DbConfigurationFactory.HibernateConfigPropertyName);
	}

	/**
	 * A null resource leaves the factory's own config resource name in place; the system-property
	 * test uses this to name the resource through a property instead.
	 */
	private Configuration configure(String resource, String prefsUrl) {
		SettingsManagerNoPrefs settings = new SettingsManagerNoPrefs();
		settings.setJdbcConnectionUrl(prefsUrl);
		DbConfigurationFactory factory = new DbConfigurationFactory(settings);
		if (resource != null) {
			factory.setConfigResourceName(resource);
		}
		return factory.createConfiguration();
	}

	@Test
	public void derbyUrlFromPreferencesMovesTheDerbyDatabase() {
		assertEquals("jdbc:derby:configured", configure("/derby-test.cfg.xml", null).getProperty(Url));
		// Without a preference URL the resource's URL stays; a Derby URL from the preferences
		// replaces it.
		assertEquals("jdbc:derby:/moved/db", configure("/derby-test.cfg.xml", "jdbc:derby:/moved/db").getProperty(Url));
	}

	@Test
	public void derbyUrlFromPreferencesIsIgnoredForAnotherDriver() {
		// The preference URL is Derby, but the resource is the hsqldb one, so the configured URL
		// is kept.
		assertEquals("jdbc:derby:configured", configure("/hsqldb-test.cfg.xml", "jdbc:derby:/moved/db").getProperty(Url));
	}

	@Test
	public void systemPropertiesOverrideConfigAndPreferences() {
		System.setProperty(DbConfigurationFactory.HibernateConfigPropertyName, "/derby-test.cfg.xml");
		System.setProperty(Url, "jdbc:derby:/from/property");
		// Both the resource name and the URL come from system properties here, and the URL wins
		// over the preference value.
		assertEquals("jdbc:derby:/from/property", configure(null, "jdbc:derby:/moved/db").getProperty(Url));
	}
}
