/*
 * Provides one process-wide runtime object, reached through getInstance, that owns the add-on
 * manager.
 */
package org.melleno.client;

import org.melleno.client.addon.AddOnManager;
import org.melleno.client.addon.IAddOnManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PGRuntime
{
    private Logger log = LoggerFactory.getLogger( this.getClass() );
    
    /**
     * The JVM initializes this holder, and so builds the instance, on the first getInstance call;
     * class initialization makes that thread safe.
     */
    private static class Singleton
    {
        public static PGRuntime instance = new PGRuntime();
    }
    
    public static PGRuntime getInstance()
    {
        return Singleton.instance;
    }
    
    private PGRuntime()
    {
        // enforce singleton.
    }
    
    private IAddOnManager addOnManager = new AddOnManager();
    
    public IAddOnManager getAddOnManager()
    {
        return addOnManager;
    }
    
    
}
