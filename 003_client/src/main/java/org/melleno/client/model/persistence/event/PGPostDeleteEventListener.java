/*
 * Receives Hibernate post-delete events; onPostDelete has an empty body, so a delete triggers no
 * extra work here.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;

public class PGPostDeleteEventListener implements PostDeleteEventListener {
	
	private static final long serialVersionUID = -4976368569956476511L;

	public void onPostDelete(PostDeleteEvent event) {
	}
}
