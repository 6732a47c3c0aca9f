/*
 * Keeps contributed resources in a HashSet, so a resource equal to one already added is stored
 * once, and getResources returns them in no defined order.
 */
package org.melleno.client.preferences;

import java.util.HashSet;
import java.util.Set;

public class ContributedResourceManager implements IContributedResourceManager
{
	private Set<IContributedResource> mappingResources = new HashSet<IContributedResource>();

	@Override
	public void addResource(IContributedResource resource)
	{
		mappingResources.add(resource);
	}

	@Override
	public IContributedResource[] getResources()
	{
		// Returns a fresh array on each call, empty rather than null when nothing is registered;
		// changing the array does not change the set.
		return mappingResources.toArray(new IContributedResource[0]);
	}

	@Override
	public void removeResource(IContributedResource resource)
	{
		mappingResources.remove(resource);
	}

}
