/*
 * Lowercases the term once in the constructor and each candidate text at match time, both with the
 * English locale, so matching ignores case and does not depend on the default locale.
 * listMatchedShoots scans every shoot of the model and, by its MANDATORY propagation, must run
 * inside an existing transaction.
 */
package org.melleno.client.ui.library.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.shoot.IShoot;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Album quick-find: finds the albums whose name (or, filtering by all, whose description)
 * contains a term, ignoring case.
 */
public class ShootSearch {

	public static final int FILTER_BY_ALL = 1;

	private final String term;

	private boolean filterByAll;

	public ShootSearch(String term) {
		PGAssert.assertNotNullParameter("term", term);
		this.term = term.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Any value other than FILTER_BY_ALL goes back to matching names only.
	 */
	public void filterBy(int filter) {
		this.filterByAll = filter == FILTER_BY_ALL;
	}

	@Transactional(propagation = Propagation.MANDATORY)
	public IShoot[] listMatchedShoots() {
		List<IShoot> matched = new ArrayList<IShoot>();
		for (IShoot shoot : PGCore.getInstance().getModel().getShootManager().listAllShoots()) {
			// The description is looked at only when filterByAll is set; the term "beach" matches
			// a shoot named "Beach Trip" either way.
			if (contains(shoot.getName()) || (filterByAll && contains(shoot.getDescription()))) {
				matched.add(shoot);
			}
		}
		return matched.toArray(new IShoot[matched.size()]);
	}

	/**
	 * Null text never matches.
	 */
	private boolean contains(String text) {
		return text != null && text.toLowerCase(Locale.ENGLISH).contains(term);
	}
}
