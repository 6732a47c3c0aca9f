/*
 * Hibernate pre-insert listener whose onPreInsert always returns false, which under Hibernate's
 * listener contract means the insert is not vetoed.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PreInsertEvent;
import org.hibernate.event.PreInsertEventListener;

public class PGPreInsertEventListener
  extends PGPreEventListenerBase
  implements PreInsertEventListener
{
  private static final long serialVersionUID = -1409348142164070535L;
  
  public boolean onPreInsert(PreInsertEvent event)
  {
    return false;
  }
}
