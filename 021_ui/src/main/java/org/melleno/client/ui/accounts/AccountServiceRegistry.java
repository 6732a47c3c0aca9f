/*
 * A lazily created singleton that, when it is first built, loads IAccountService implementations
 * from the publisher extension point into an insertion-ordered map. Each key is the contributing
 * namespace plus a space plus the service's name. Lookups take a service type, but only Publisher
 * is supported, and any other type throws PGException. When no extension registry is available,
 * the map stays empty and every lookup finds nothing.
 */
package org.melleno.client.ui.accounts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.extensions.ExtensionProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that tracks all IAccountService plugins in the system.
 */
public class AccountServiceRegistry {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    /**
     * Joins the contributing namespace and the service name into the registry key.
     */
    private static final String separator = " ";

    //  Maps IAccountService plugins for publishing to their plugin id
    private Map servicesById;
    
    private ExtensionProcessor extensionProcessor;
    
    public static AccountServiceRegistry getInstance() {
        return Singleton.instance;
    }
    
    /**
     * The holder class is initialised on the first getInstance call, and class initialisation runs
     * only once, so the registry and its extension loading are created a single time.
     */
    private static class Singleton {
        public static AccountServiceRegistry instance = new AccountServiceRegistry();          
    }
    
    private AccountServiceRegistry() {
        // Insertion order is kept, so the plugin id list and the service list follow the order in
        // which extensions were loaded.
        this.servicesById = new LinkedHashMap();
        this.extensionProcessor = new ExtensionProcessor();
        this.loadFromExtensionPoints();
    }
    
    private void loadFromExtensionPoints() {
        if (!extensionProcessor.isExtensionRegistryAvailable()) {
            logger.debug("Skipping adding account service from extension points because extension point registry is null.");
            return;
        }
        
        // Copied into a final local so the anonymous handler below can capture it.
        final Map servicesById = this.servicesById;
        String extensionPointId = AccountServiceConstants.PublisherAccountServiceExtensionPointId;
        IExtensionPoint extensionPoint =
            extensionProcessor.getExtensionPoint(extensionPointId);
        extensionProcessor.processExtensions(extensionPoint, 
            new ExtensionProcessor.IConfigurationElementHandler() {
                public void handle(IExtension extension, 
                    IConfigurationElement element
                ) {
                    addServiceFromExtension(extension, element, servicesById);
                }
            }
        );        
    }
    
    /**
     * Loads services from any given extension point into the given map, using the same handler as
     * the publisher load.
     */
    private void loadFromExtensionPoint(String extensionPointId, final Map map) {
        IExtensionPoint extensionPoint =
            extensionProcessor.getExtensionPoint(extensionPointId);
        extensionProcessor.processExtensions(extensionPoint, 
            new ExtensionProcessor.IConfigurationElementHandler() {
                public void handle(IExtension extension, 
                    IConfigurationElement element
                ) {
                    addServiceFromExtension(extension, element, map);
                }
            }
        );        
    }
    
    /**
     * @return The list of available plugin ids
     */
    public List getAccountServicePluginIds(AccountServiceType serviceType) {
        List list = new ArrayList();
        Map map = getServiceMap(serviceType);
        if (map == null) {
            return list;
        }
        // Returns a new list, so callers can change it without touching the registry.
        Iterator i = map.keySet().iterator();
        while (i.hasNext()) {
            String k = (String)i.next();
            list.add(k);
        }
        return list;
    }
    
    private static void addServiceFromExtension(IExtension extension, 
        IConfigurationElement element, Map map) 
    {
        try {
            // Instantiates the class named by the implementation-class attribute of the
            // configuration element.
            Object o = element.createExecutableExtension(AccountServiceConstants.AccountServiceImplClassElement);
            if (o == null) {
                throw new PGException("Extension point was defined but was missing element: " + AccountServiceConstants.AccountServiceImplClassElement);
            }
            IAccountService service = (IAccountService)o;
            // For namespace "org.example.pub" and service name "Foo" the key is "org.example.pub
            // Foo". A second service with the same key replaces the first.
            String pluginId = extension.getNamespaceIdentifier() + separator + service.getName();
            map.put(pluginId, service);
        }
        catch (Exception e) {
            // Any failure, including a class that is not an IAccountService, is rethrown as
            // PGException.
            throw new PGException(e);
        }
    }
    
    private Map getServiceMap(AccountServiceType serviceType) {
        // Only Publisher has a map. Every other type throws.
        if (serviceType == AccountServiceType.Publisher) {
            return this.servicesById;
        }
        else {
            throw new PGException("Unsupported service type: " + serviceType);
        }        
    }
    
    /**
     * Returns null for an empty id or an unknown id. The type is checked only when the id is
     * non-empty, so an unsupported type with an empty id returns null instead of throwing.
     */
    public IAccountService getAccountService(AccountServiceType serviceType,
        String pluginId) {
        IAccountService svc = null;
        Map map = null;
        
        if (PGStringUtility.isNonEmptyString(pluginId)) {
            map = this.getServiceMap(serviceType);
            if (map != null && map.containsKey(pluginId)) {
                svc = (IAccountService)map.get(pluginId);
            }
        }
        return svc;
    }
    
    public List getAccountServices(AccountServiceType serviceType) {
        List list = new ArrayList();
        List pluginIds = getAccountServicePluginIds(serviceType);
        Map map = getServiceMap(serviceType);
    
        if (map == null) {
            return list;
        }
        
        // Looks up each id in the same map the ids came from, so the services come back in
        // registration order.
        Iterator i = pluginIds.iterator();
        while (i.hasNext()) {
            String pluginId = (String)i.next();            
            IAccountService svc = (IAccountService)map.get(pluginId);            
            list.add(svc);            
        }

        return list;
    }
   
}
