/*
 * Something the import UI can list: a display name plus the nestable item that browsing starts
 * from.
 */
package org.melleno.client.ui.importsources;

import org.melleno.client.model.netstableitem.INestableItem;

public interface ImportSource {
	
	public String getName();
	public INestableItem getItem();

}
