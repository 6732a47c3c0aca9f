package org.melleno.client.addon;

public class AddOnManager implements IAddOnManager
{
    public boolean isEnabled( String addOnId )
    {
        boolean rv = false;
        
        // by default, the add-on is disabled unless it is
        // explicitly enabled through a system property.
        String property = System.getProperty( addOnId );
        if ( property != null )
        {
            if ( property.equalsIgnoreCase( "enabled" ) ||
                 property.equalsIgnoreCase( "enable" ) ||
                 property.equalsIgnoreCase( "true" ) )
            {
                rv = true;
            }
        }
        
        // force enable known production add-ons:
        if ( "org.melleno.addon.library.sort.DateLastEdited".equals( addOnId ) )
        {
            rv = true;
        }
        // Force the lens add-on to always be enabled.
        else if ( "org.melleno.addon.metadata.Lens".equals( addOnId ) )
        {
            rv = true;
        }
        else if ( "org.melleno.addon.imaging.adjustment.splittoning.MixIn".equals( addOnId ) )
        {
            rv = true;
        }
        else if ( "org.melleno.addon.imaging.adjustment.splittoning.Balance".equals( addOnId ) )
        {
            rv = true;
        }
        
        return rv;
    }
}
