/*
 * Describes a publish job as its target service name, read-only here, plus image handles and
 * resize settings that callers can get and replace.
 */
package org.melleno.client.service.publishing.core.job;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;

/**
 * Base interface for posted job specifications.
 * 
 */
public interface IPublishJobSpec {
	public String getServiceName();
	
	public IImageHandle[] getImageHandles();
	public void setImageHandles(IImageHandle[] images);
	
	public ResizeSpec getResizeSpec();
	public void setResizeSpec(ResizeSpec resizeSpec);
}
