/*
 * Receives Hibernate post-insert events; onPostInsert has an empty body, so an insert triggers no
 * extra work here.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;

public class PGPostInsertEventListener implements PostInsertEventListener {

	private static final long serialVersionUID = 6474332968154681031L;

	public void onPostInsert(PostInsertEvent event) {
	}
}
