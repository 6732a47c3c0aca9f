/*
 * Shows the publish error popup for a job. publishErrorNotificationPopup only queues the work
 * through PGUI's asyncExec and returns. The queued runnable later builds a PublishingErrorPopup
 * with a single Ok button and opens it.
 */
package org.melleno.client.service.publishing.ui.popups;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.notification.NotificationPopupHelper;

/**
 * 
 * A helper class to make publish notification popups.
 *
 */
public class PublishNotificationPopupHelper extends NotificationPopupHelper 
{
	/**
	 * Passed as the popup's title text.
	 */
	public static final String NOTIFICATION_IMAGE = "Photo Publishing";
	
	public PublishNotificationPopupHelper()
	{
		
	}
	
	
	public void publishErrorNotificationPopup(final String message, final  PublishJob publishJob)
	{
		PGUI.getInstance().asyncExec(new Runnable()
		{			
			@Override
			public void run()
			{
				createPublishErrorNotificationPopup(message, publishJob);
			}
		});		
	}

	
	/**
	 * Display.getCurrent() is null off an SWT UI thread, so this is called only from the runnable
	 * queued above.
	 */
	private void createPublishErrorNotificationPopup(String message, PublishJob publishJob)
	{
		PublishingErrorPopup publishErrorPopup = new PublishingErrorPopup(
				Display.getCurrent(), 
				NOTIFICATION_IMAGE, 
				message, 
				new String[]{"Ok"}, 
				0,
				publishJob);
		publishErrorPopup.open();
	}
}
