package org.melleno.client.preferences;

/**
 * Interface for a global contributed resource manager.
 * It basically just allows resources to be added to it and retrieved.  
 * 
 */
public interface IContributedResourceManager
{

	public IContributedResource[] getResources();
	public void addResource(IContributedResource resource);
	public void removeResource(IContributedResource resource);
}
