package org.melleno.client.model.persistence;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.extensions.ExtensionProcessor;
import org.melleno.client.preferences.IContributedResourceManager;
import org.melleno.client.preferences.MappingResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads resource contributions from an extension point, using an ExtensionProcessor
 * to process the extensions.
 */
public abstract class ResourceExtensionReader
  {
  private Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Helper object used to process extensions in RCP environment
   */
  protected ExtensionProcessor extensionProcessor = new ExtensionProcessor();

  /**
   * Name of the element that describes a single resource.
   */
  public static final String ResourceElement = "resource";

  /**
   * Attribute of the resource element whose value is the path of the resource.
   * Contributions with a blank path are ignored.
   */
  public static final String PathAttribute = "path";

  /**
   * Reads all pertinent resource information from the plugin registry,
   * assuming an Eclipse runtime is present (e.g. for plugin-based dbimplementations)
   * and adding it to the resource manager passed in
   *
   * @param resourceManager reader will add resources to this manager
   */
  public void addResourcesFromExtensions(IContributedResourceManager resourceManager)
    {
    // extension based registry
    if (!extensionProcessor.isExtensionRegistryAvailable())
      {
      logger.debug("Skipping adding Hibernate mapping resources from extension points because extension registry is null.");
      return;
      }
    IExtensionPoint extensionPoint = extensionProcessor.getExtensionPoint(getExtensionPointId());

    extensionProcessor.processExtensions(extensionPoint, new ResourceConfigurationHandler(this, resourceManager));
    }

  /**
   * Adds the resource described by the given element to the resource manager.
   *
   * @param resourceManager manages the contributed resources.
   * @param extension       extension the element belongs to
   * @param element         configuration element to read
   */
  protected void processConfigurationElement(IContributedResourceManager resourceManager, IExtension extension, IConfigurationElement element)
    {
    try
      {

      if (!getResourceElement().equals(element.getName()))
        {
        return; // just ignore
        }

      String contributorNamespace = element.getContributor().getName();
      String pathValue = element.getAttribute(getPathAttribute());

      if (!PGStringUtility.isNonEmptyString(pathValue))
        {
        logger.debug("Ignored contribution from: " + contributorNamespace + " due to invalid " + getPathAttribute() + ": " + pathValue);
        return;
        }

      MappingResource mappingResource = new MappingResource(contributorNamespace, pathValue);
      resourceManager.addResource(mappingResource);
      }
    catch (Exception e)
      {
      throw new PGException(e);
      }
    }

  /**
   * Subclasses must override to specify the extension point that
   * they are reading resources from.
   *
   * @return id for the resource extension point
   */
  protected abstract String getExtensionPointId();

  /**
   * @return name of the resource element
   */
  protected String getResourceElement()
    {
    return ResourceElement;
    }

  /**
   * @return name of the path attribute
   */
  protected String getPathAttribute()
    {
    return PathAttribute;
    }

  }
