/*
 * Bridges the extension processor's per-element callback to a ResourceExtensionReader, pairing
 * each configuration element with the resource manager fixed at construction; handle only forwards
 * the call.
 */
package org.melleno.client.model.persistence;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.melleno.client.extensions.ExtensionProcessor;
import org.melleno.client.preferences.IContributedResourceManager;

class ResourceConfigurationHandler implements ExtensionProcessor.IConfigurationElementHandler
  {
  private ResourceExtensionReader reader;

  private final IContributedResourceManager resourceManager;

  /**
   * @param reader
   * @param resourceManager
   */
  ResourceConfigurationHandler(ResourceExtensionReader reader, IContributedResourceManager resourceManager)
    {
    this.reader = reader;

    this.resourceManager = resourceManager;
    }

  /**
   * Each call passes the same resourceManager instance along with the extension and its element to
   * the reader.
   */
  public void handle(IExtension extension, IConfigurationElement ex)
    {
    reader.processConfigurationElement(resourceManager, extension, ex);
    }

  }
