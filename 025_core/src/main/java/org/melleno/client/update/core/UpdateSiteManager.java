/*
 * Supplies the update site URLs: two built-in defaults, or only the value of a system property
 * when that property is set and non-empty.
 */
package org.melleno.client.update.core;

import org.melleno.client.common.PGStringUtility;

public class UpdateSiteManager {

	private static final String UpdateSiteOverrideProperty = "org.melleno.client.update.core.update_site";
	private String[] updateSites = {
			"https://update.example/updates",
			"https://update2.example/updates"
	};

	public UpdateSiteManager() {
		String override = System.getProperty(UpdateSiteOverrideProperty);

		if (PGStringUtility.isNonEmptyString(override)) {
			// The override replaces both defaults rather than being added to them.
			updateSites = new String[1];
			updateSites[0] = override;
		}
	}

	public String[] getUpdateSites() {
		return updateSites;
	}
}
