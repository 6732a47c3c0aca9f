/*
 * Hibernate pre-update listener whose onPreUpdate always returns false, which under Hibernate's
 * listener contract means the update is not vetoed.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PreUpdateEvent;
import org.hibernate.event.PreUpdateEventListener;

public class PGPreUpdateEventListener
  extends PGPreEventListenerBase
  implements PreUpdateEventListener
{
  private static final long serialVersionUID = 6288287628823332811L;
  
  public boolean onPreUpdate(PreUpdateEvent event)
  {
    return false;
  }
}
