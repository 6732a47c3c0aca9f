/*
 * Replaces the PGBootstrap singleton with one whose preferences helper reads from and writes to
 * one shared map. One FeatureDataManager records features, and a fresh one then reads them back.
 * The tests also cover clearing, parsing of a raw stored value, and what PGInstallHandler records.
 */
package org.melleno.client.update.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.VersionedIdentifier;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;

/**
 * FeatureDataManager keeps the features of an update in progress in the preferences (through the PGBootstrap
 * singleton, here swapped for one whose preferences live in a map).
 */
public class FeatureDataManagerTest {

	/**
	 * The key under which the installed features are stored, so a test can write a raw value into
	 * the map itself.
	 */
	private static final String InstalledFeaturesPreference = FeatureDataManager.class.getCanonicalName()
			+ ".installed_features";

	/**
	 * Shared by the service's reads and the node's writes, so a new manager sees what an earlier
	 * one wrote.
	 */
	private final Map<String, String> stored = new HashMap<String, String>();

	@Before
	public void preferencesInMap() {
		// Handles getString(qualifier, key, default, contexts): it checks the qualifier and
		// returns the stored value, or the default when the key is absent.
		final IPreferencesService service = proxy(IPreferencesService.class, new InvocationHandler() {
			public Object invoke(Object p, Method method, Object[] args) {
				// getString(qualifier, key, default, contexts)
				assertEquals("org.melleno.client", args[0]);
				String value = stored.get(args[1]);
				return value != null ? value : args[2];
			}
		});
		// Only put is stored; every other node call returns null.
		final IEclipsePreferences node = proxy(IEclipsePreferences.class, new InvocationHandler() {
			public Object invoke(Object p, Method method, Object[] args) {
				if (method.getName().equals("put")) {
					stored.put((String) args[0], (String) args[1]);
				}
				return null;
			}
		});
		// Any scope lookup yields the same node.
		final IScopeContext scope = proxy(IScopeContext.class, new InvocationHandler() {
			public Object invoke(Object p, Method method, Object[] args) {
				return node;
			}
		});
		PGBootstrap bootstrap = new PGBootstrap() {
			@Override
			public PGPreferencesHelper createPreferencesHelper() {
				PGPreferencesHelper helper = new PGPreferencesHelper(service);
				helper.setScopeContext(scope);
				return helper;
			}
		};
		// Installs this bootstrap as the static instance that the code under test reads.
		bootstrap.createInnerTestHelper().resetStaticInstance(bootstrap);
	}

	@Test
	public void recordedFeaturesAreReadBackInDependencyOrder() {
		FeatureDataManager manager = new FeatureDataManager();
		FeatureData newPublishing = new FeatureData(FeatureDependencyOrder.PublishingFeatureId, "1.1.0");
		FeatureData newMain = new FeatureData(FeatureDependencyOrder.MainFeatureId, "1.1.0");
		FeatureData oldMain = new FeatureData(FeatureDependencyOrder.MainFeatureId, "1.0.0");
		manager.addInstalledFeatureData(newPublishing);
		manager.addInstalledFeatureData(newMain);
		manager.addUnconfiguredFeatureData(oldMain);

		// A second manager, so the values really come back through the map.
		FeatureDataManager reader = new FeatureDataManager();
		assertTrue(reader.isUpdateInProgress());
		FeatureDependencyOrderHelper orderHelper = new FeatureDependencyOrderHelper();
		// Main comes before publishing even though publishing was added first; the reverse order
		// swaps them.
		assertEquals(Arrays.asList(newMain, newPublishing),
				orderHelper.createListDependencyOrdered(reader.getInstalledFeatureData()));
		assertEquals(Arrays.asList(newPublishing, newMain),
				orderHelper.createListReverseDependencyOrdered(reader.getInstalledFeatureData()));
		assertEquals(Collections.singleton(oldMain), reader.getUnconfiguredFeatureData());
	}

	@Test
	public void clearingEndsTheUpdateAndForgetsTheFeatures() {
		FeatureDataManager manager = new FeatureDataManager();
		manager.addInstalledFeatureData(new FeatureData(FeatureDependencyOrder.MainFeatureId, "1.1.0"));
		manager.clearFeatureData();

		assertFalse(manager.isUpdateInProgress());
		assertTrue(manager.getInstalledFeatureData().isEmpty());
		assertTrue(manager.getUnconfiguredFeatureData().isEmpty());
	}

	@Test
	public void storedPartsWithoutIdOrVersionAreSkipped() {
		// Entries are split by ';' into id and version at ','. "broken", ",3.0.0", "org.other,"
		// and the trailing empty entry lack an id or a version, so only the first entry remains.
		stored.put(InstalledFeaturesPreference, "org.example.feature,2.0.0;broken;,3.0.0;org.other,;");

		assertEquals(Collections.singleton(new FeatureData("org.example.feature", "2.0.0")),
				new FeatureDataManager().getInstalledFeatureData());
	}

	@Test
	public void installHandlerRecordsOnlySuccessfulSteps() throws Exception {
		// FeatureData's constructor may call only getVersionedIdentifier on this feature.
		IFeature feature = proxy(IFeature.class, new InvocationHandler() {
			public Object invoke(Object p, Method method, Object[] args) {
				assertEquals("getVersionedIdentifier", method.getName());
				return new VersionedIdentifier(FeatureDependencyOrder.PublishingFeatureId, "1.2.0");
			}
		});
		PGInstallHandler handler = new PGInstallHandler();
		handler.initialize(0, feature, null, null);
		// The install succeeded, so it is recorded; the failed unconfigure adds nothing, as the
		// empty unconfigured set shows.
		handler.installCompleted(true);
		handler.unconfigureCompleted(false);

		FeatureDataManager reader = new FeatureDataManager();
		assertEquals(Collections.singleton(new FeatureData(FeatureDependencyOrder.PublishingFeatureId, "1.2.0")),
				reader.getInstalledFeatureData());
		assertTrue(reader.getUnconfiguredFeatureData().isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(FeatureDataManagerTest.class.getClassLoader(), new Class<?>[] { type },
				handler);
	}
}
