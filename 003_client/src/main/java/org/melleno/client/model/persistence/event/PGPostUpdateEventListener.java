/*
 * Receives Hibernate post-update events; onPostUpdate has an empty body, so an update triggers no
 * extra work here.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;

public class PGPostUpdateEventListener implements PostUpdateEventListener {

	private static final long serialVersionUID = -4321911588342059249L;

	public void onPostUpdate(PostUpdateEvent event) {
	}
}
