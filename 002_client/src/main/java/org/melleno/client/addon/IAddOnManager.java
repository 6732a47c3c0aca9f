/*
 * Contract for asking whether the add-on with a given id is enabled.
 */
package org.melleno.client.addon;

public interface IAddOnManager
{
    public boolean isEnabled( String addOnId );
}
