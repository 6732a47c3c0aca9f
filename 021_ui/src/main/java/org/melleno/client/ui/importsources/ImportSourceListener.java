/*
 * Callbacks with no arguments, so a listener learns only that some source was added or removed.
 */
package org.melleno.client.ui.importsources;

public interface ImportSourceListener {
	
	public void onAdded();
	public void onRemoved();

}
