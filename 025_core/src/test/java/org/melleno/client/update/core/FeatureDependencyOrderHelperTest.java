/*
 * Checks both ordering methods on unordered ISiteFeatureReference proxies. Main comes before
 * publishing, unknown features come last in either direction, and only the known ones are swapped
 * by the reverse order.
 */
package org.melleno.client.update.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.junit.Test;

/**
 * UpdateJob installs the features of an update site in dependency order: main before publishing, features the
 * order does not know last.
 */
public class FeatureDependencyOrderHelperTest {

	@Test
	public void installOrderIsMainThenPublishingThenUnknownFeatures() {
		// The input lists are in mixed order, so the result cannot simply keep the input order.
		ISiteFeatureReference other = feature("org.example.other.feature");
		ISiteFeatureReference publishing = feature(FeatureDependencyOrder.PublishingFeatureId);
		ISiteFeatureReference main = feature(FeatureDependencyOrder.MainFeatureId);
		FeatureDependencyOrderHelper helper = new FeatureDependencyOrderHelper();

		assertEquals(Arrays.asList(main, publishing, other),
				helper.createFeatureReferenceListDependencyOrdered(Arrays.asList(other, publishing, main)));
		// In reverse order, publishing moves ahead of main, while the unknown feature stays last.
		assertEquals(Arrays.asList(publishing, main, other),
				helper.createFeatureReferenceListReverseDependencyOrdered(Arrays.asList(main, other, publishing)));
	}

	private static ISiteFeatureReference feature(final String id) {
		return (ISiteFeatureReference) Proxy.newProxyInstance(FeatureDependencyOrderHelperTest.class.getClassLoader(),
				new Class<?>[] { ISiteFeatureReference.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						// equals is identity, and hashCode is the id's hash; any other call, such
						// as toString, returns the id.
						return name.equals("getVersionedIdentifier") ? new VersionedIdentifier(id, "1.0.1")
								: name.equals("equals") ? Boolean.valueOf(proxy == args[0])
										: name.equals("hashCode") ? Integer.valueOf(id.hashCode()) : id;
					}
				});
	}
}
