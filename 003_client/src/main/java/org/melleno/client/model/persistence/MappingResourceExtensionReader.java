package org.melleno.client.model.persistence;

public class MappingResourceExtensionReader extends ResourceExtensionReader
  {
  /**
   * Extension point id for resources used with the local Hibernate
   * configuration. Contributions use the ResourceElement and PathAttribute,
   * such as:
   * <p>
   * &lt;resource path="..."/&gt;
   */
  public static final String MappingResourceExtensionPointId = "org.melleno.client.core.mappingResource";

  @Override
  protected String getExtensionPointId()
    {
    return MappingResourceExtensionPointId;
    }

  }
