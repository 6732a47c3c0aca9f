/*
 * Builds a SettingsManager over a proxy preference service that reads from a map. It checks that
 * both cache paths throw NotInitializedException when nothing is stored. It also checks that an
 * @user.home prefix is replaced by the user.home property and that the folder is created.
 */
package org.melleno.client.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.common.NotInitializedException;

public class SettingsManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stored preferences by key; a key missing from the map falls back to the default the caller
	 * passed.
	 */
	private final Map<String, String> stored = new HashMap<String, String>();

	/** The preference store as PGPreferencesHelper reads it: getString(qualifier, key, default, contexts). */
	private SettingsManager settingsManager() {
		// Every method called on the proxy gets the same handler, so it serves only calls shaped
		// as (qualifier, key, default, ...) and asserts the qualifier.
		IPreferencesService service = (IPreferencesService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IPreferencesService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						assertEquals("org.melleno.client", args[0]);
						String value = stored.get(args[1]);
						return value != null ? value : args[2];
					}
				});
		return new SettingsManager(new PGPreferencesHelper(service));
	}

	@Test(expected = NotInitializedException.class)
	public void thumbnailCachePathHasNoDefault() {
		settingsManager().getThumbnailCachePath();
	}

	@Test(expected = NotInitializedException.class)
	public void renderedImageCachePathHasNoDefault() {
		settingsManager().getRenderedImageCachePath();
	}

	@Test
	public void userHomeAliasIsReplacedAndTheFolderMade() {
		String oldHome = System.getProperty("user.home");
		// Pointing user.home at the temporary folder lets the alias resolve there. The finally
		// block restores the old value for the other tests.
		System.setProperty("user.home", folder.getRoot().getPath());
		try {
			stored.put("GeneralPreferences_RenderedImageCachePathPref", "@user.home/MelleNo/rendered");
			File expected = new File(folder.getRoot(), "MelleNo/rendered");
			assertEquals(expected.getPath(), settingsManager().getRenderedImageCachePath());
			// Reading the path has also created the folder.
			assertTrue(expected.isDirectory());
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}
}
