package org.melleno.client.preferences;

/**
 * A resource (a Hibernate mapping or a Spring context file) on the class path of the
 * plug-in that contributes it. Two resources are the same when plug-in and path agree,
 * so a {@link ContributedResourceManager} keeps each only once.
 */
public class MappingResource implements IContributedResource
{
	private final String requestingPluginId;
	private final String resourcePath;

	public MappingResource(String requestingPluginId, String resourcePath)
	{
		this.requestingPluginId = requestingPluginId;
		this.resourcePath = resourcePath;
	}

	@Override
	public String getRequestingPluginId()
	{
		return requestingPluginId;
	}

	@Override
	public String getResourcePath()
	{
		return resourcePath;
	}

	@Override
	public int hashCode()
	{
		// A null field hashes to 0. This matches equals, where two null fields count as equal.
		int result = (requestingPluginId == null) ? 0 : requestingPluginId.hashCode();
		// For example, plug-in "a" with a null path gives 31 * "a".hashCode() + 0.
		return 31 * result + ((resourcePath == null) ? 0 : resourcePath.hashCode());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// This uses instanceof rather than a class comparison, so an instance of a subclass can
		// equal a MappingResource when both fields agree.
		if (!(obj instanceof MappingResource))
			return false;
		MappingResource other = (MappingResource) obj;
		return (requestingPluginId == null ? other.requestingPluginId == null : requestingPluginId.equals(other.requestingPluginId))
				&& (resourcePath == null ? other.resourcePath == null : resourcePath.equals(other.resourcePath));
	}
}
