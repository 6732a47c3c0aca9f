/*
 * Attaches a done listener to a publish job and, once the job finishes while the workbench is
 * still running, picks one of three notification popups. The choice depends on the status severity
 * and the job's failed-images map. OK shows a count message built from the job spec. INFO with at
 * least one failed image opens the error popup holding the job. Any other case is logged at debug
 * and shows a generic failure message.
 */
package org.melleno.client.service.publishing.ui;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.core.job.IPublishJobSpec;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.service.publishing.ui.popups.PublishNotificationPopupHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishJobNotificationUtil 
{
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	
	public void addPublishJobChangeListener(final PublishJob publishJob)
	{
		publishJob.addJobChangeListener(new JobChangeAdapter() 
		{
            public void done(IJobChangeEvent event) 
            {
            	jobDoneImpl(event, publishJob);
            }

        });
		
	}


	private void jobDoneImpl(IJobChangeEvent event, final PublishJob publishJob)
	{
		// With no running workbench there is nothing to show a popup in, so the result is ignored.
		if (!PlatformUI.isWorkbenchRunning())
			return;

		IStatus result = event.getResult();
		int resultCode = result.getSeverity();

		Map<IImageHandle, Exception> failedImagesMap = publishJob.getFailedImagesMap();
		Set<IImageHandle> failedToPublishImages = failedImagesMap.keySet();

		PublishNotificationPopupHelper popupUtil = new PublishNotificationPopupHelper();

		if (resultCode == IStatus.OK)
		{
			IPublishJobSpec jobSpec = publishJob.getJobSpec();
			// The count is the number of handles in the job spec, so with 3 handles and service
			// name S the message reads "Published 3 photos to S.", and with 1 handle it reads
			// "photo".
			int numPublished = jobSpec.getImageHandles().length;
			String serviceName = jobSpec.getServiceName();
			String notificationMsg = "Published " + numPublished + (numPublished == 1 ? " photo to " : " photos to ") + serviceName + ".";
  		  	popupUtil.simpleNotificationPopup("Photo Publishing", notificationMsg);
		}
		else if (resultCode == IStatus.INFO && failedToPublishImages != null && failedToPublishImages.size() > 0)
		{
			String publishErrorMsg = "Some of your photos failed to publish.";
			// The job is passed along so the popup can show which images failed.
			popupUtil.publishErrorNotificationPopup(publishErrorMsg, publishJob);
		}
		else
		{
			// Reached for WARNING, ERROR or CANCEL severities, and also for INFO when the
			// failed-images map is empty.
			log.debug("Error happened in ImagePublish job. ResultCode is [ {} ].", resultCode);
			popupUtil.simpleNotificationPopup("Photo Publishing", "Could not publish photos.");
		}
	}
	
	
}
