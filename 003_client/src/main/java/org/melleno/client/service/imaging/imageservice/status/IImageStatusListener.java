/*
 * Callback that receives image status updates, one per call.
 */
package org.melleno.client.service.imaging.imageservice.status;

public interface IImageStatusListener
{
	void onStatusUpdate(IImageStatus status);
}
