/*
 * Tags image handles that the RAW filename helper recognises with a single RAW marker id and gives
 * every other image no markers.
 */
package org.melleno.client.ui.imagemarker;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.ui.infrastructure.markers.IImageMarkerProvider;

public final class RawImageMarkerProvider implements IImageMarkerProvider {

	private RawFilenameHelper rawFilenameHelper;

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************

	public RawImageMarkerProvider() {

		this.rawFilenameHelper = new RawFilenameHelper();
	}

	// **************************************************************************
	// PUBLIC INSTANCE METHODS
	// **************************************************************************

	public final String[] getMarkerIds(IImageHandle image) {

		// An empty array, never null, is returned for non-RAW images, so callers can iterate the
		// result without a null check.
		String[] rawImageMarkerIds = new String[0];

		/* Check if the image handle is a RAW image */
		if (this.rawFilenameHelper.isRaw(image) == true) {

			// Exactly one marker id is reported for a RAW image.
			rawImageMarkerIds = new String[] { "org.melleno.client.ui.imagemarker.RawImage" };
		}

		return rawImageMarkerIds;
	}
}
