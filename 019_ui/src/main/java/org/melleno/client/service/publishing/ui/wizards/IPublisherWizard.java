package org.melleno.client.service.publishing.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.melleno.client.service.publishing.core.job.IPublishJobSpec;

/**
 * 
 * Interface for a Photo Goodness publishing service wizard. 
 * Used to add additional service wizard pages to publish photos.
 * 
 */
public interface IPublisherWizard extends IWizard
{
	/**
	 * Returns the service-specific publish object.
	 */
	public IPublishJobSpec getPublishJobSpec();
	
	/**
	 * Returns the name of the publish service for the wizard.
	 */
	public String getName();
}
