package org.melleno.client.common;

import org.melleno.client.preferences.IContributedResource;

/*
 * Exception that allows a mapping resource type to be associated with an exception
 * thrown within a mapping resource context.
 *
 */
public class PGMappingResourceException extends PGException
{
	private static final long serialVersionUID = 6788294856566430642L;
	private IContributedResource mappingResource;

	public PGMappingResourceException(IContributedResource mappingResource, String msg)
	{
		super(msg);
		this.mappingResource = mappingResource;
	}
	
	public PGMappingResourceException(IContributedResource mappingResource, String msg, Throwable cause)
	{
		super(msg, cause);
		this.mappingResource = mappingResource;
	}
	
	public IContributedResource getMappingResource() 
	{
		return mappingResource;
	}
}
