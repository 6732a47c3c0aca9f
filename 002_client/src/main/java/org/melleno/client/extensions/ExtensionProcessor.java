/*
 * Finds an extension point in the platform extension registry and passes every configuration
 * element of its extensions to a handler that the caller supplies. getExtensionPoint returns the
 * point that processExtensions then walks. Callers can check isExtensionRegistryAvailable first,
 * because getExtensionPoint throws PGException when there is no registry.
 */
package org.melleno.client.extensions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.melleno.client.common.PGException;

public class ExtensionProcessor
{
    /**
     * Called once for each non-null configuration element, together with the extension that
     * declares it.
     */
    public interface IConfigurationElementHandler
    {
        void handle(IExtension extension,
                IConfigurationElement configElement);
    }

    public boolean isExtensionRegistryAvailable()
    {
        if (Platform.getExtensionRegistry() != null)
        {
            return true;
        }

        return false;
    }

    public IExtensionPoint getExtensionPoint(String extensionPointId)
    {
        IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
        if (extensionRegistry == null)
        {
            throw new PGException("Extension registry was null");
        }

        IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(extensionPointId);
        // A null result for an unknown ID becomes a PGException, so this method never returns
        // null.
        if (extensionPoint == null)
        {
            throw new PGException("Failed to find extension point with ID: " + extensionPointId);
        }

        return extensionPoint;
    }

    public void processExtensions(IExtensionPoint extensionPoint,
            IConfigurationElementHandler handler)
    {
        IExtension[] allExtensions = extensionPoint.getExtensions();
        // A null extension array, a null element array or a null element is skipped without
        // calling the handler.
        if (allExtensions == null)
        {
            return;
        }
        for (IExtension extension : allExtensions)
        {
            IConfigurationElement[] configElements = extension.getConfigurationElements();
            if (configElements != null)
            {
                for (IConfigurationElement configElement : configElements)
                {
                    if (configElement != null)
                    {
                        handler.handle(extension, configElement);
                    }
                }
            }
        }
    }
}
