/*
 * Add-on type for the add-on store, adding only its identifier constant.
 */
package org.melleno.client.ui.addonstore;

import org.melleno.client.addon.IAddOn;

public interface AddOnStore 
extends IAddOn {
	
	final static String ID = "org.melleno.addon.AddOnStore";

}
