package org.melleno.client.model.persistence;

/**
 * Reads resource contributions to PG's extension point for spring resources....
 */
public class SpringContextResourcesExtensionReader extends ResourceExtensionReader
  {

  public static final String SpringResourceExtensionPointId = "org.melleno.client.core.springContextResources";

  /**
   * Reads resources from the Spring context resource extension point
   * defined in plugin.xml
   *
   * @return The EP from which resources are read...
   */
  @Override
  protected String getExtensionPointId()
    {
    return SpringResourceExtensionPointId;
    }

  }
