package org.melleno.client.service.publishing.core.job;

import org.melleno.client.jobs.MultiImagesJob;

/**
 * Base class for job families which upload images.
 *
 */
public abstract class PublishJob extends MultiImagesJob {

	public PublishJob(String label) {
		super(label);
	}

	public abstract IPublishJobSpec getJobSpec();
}
