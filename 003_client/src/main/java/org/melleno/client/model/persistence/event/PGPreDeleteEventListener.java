/*
 * Hibernate pre-delete listener whose onPreDelete always returns false, which under Hibernate's
 * listener contract means the delete is not vetoed.
 */
package org.melleno.client.model.persistence.event;

import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;

public class PGPreDeleteEventListener
  extends PGPreEventListenerBase
  implements PreDeleteEventListener
{
  private static final long serialVersionUID = -2860902900424210663L;
  
  public boolean onPreDelete(PreDeleteEvent event)
  {
    return false;
  }
}
