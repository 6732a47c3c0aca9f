/*
 * Narrows MultiImagesErrorPopup to publish jobs, passing the display, title, message, button
 * labels, default button index and failing job unchanged to the superclass.
 */
package org.melleno.client.service.publishing.ui.popups;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.service.publishing.core.job.PublishJob;
import org.melleno.client.ui.notification.MultiImagesErrorPopup;

public class PublishingErrorPopup extends MultiImagesErrorPopup 
{

	public PublishingErrorPopup(Display display, String titleText,
			String message, String[] buttons, int defaultButtonIndex,
			PublishJob errorJob) 
	{
		super(display, titleText, message, buttons, defaultButtonIndex, errorJob);
	}

}
