/*
 * Declares an add-on type extending IAddOn and fixes its identifier string in ID.
 */
package org.melleno.client.ui.library;

import org.melleno.client.addon.IAddOn;

public interface ILibrarySortByDateLastEditedAddOn extends IAddOn
{
    public static final String ID = "org.melleno.addon.library.sort.DateLastEdited"; //$NON-NLS-1$
}
