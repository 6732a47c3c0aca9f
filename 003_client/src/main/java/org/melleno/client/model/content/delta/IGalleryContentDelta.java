/*
 * Describes one change to gallery content: the provider it belongs to and, for single-image
 * changes, the affected image handle.
 */
package org.melleno.client.model.content.delta;

import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

public interface IGalleryContentDelta {

	public IImageHandle getImageHandle();
	public IGalleryContentProvider getContentProvider();
}
