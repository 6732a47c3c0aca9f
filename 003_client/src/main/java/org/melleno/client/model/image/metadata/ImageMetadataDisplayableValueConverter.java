/*
 * Turns a tag's stored value into display text. It uses the raw value from the metadata and
 * substitutes an empty string for a missing one, so callers never receive null.
 */
package org.melleno.client.model.image.metadata;

import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMetadataDisplayableValueConverter {
	private Logger log = LoggerFactory.getLogger(getClass());

	public String getDisplayableValue(IImageMetadata metadata,
			IImageMetadataTag tag) {
		String rawValue = metadata.getTagRawValue(tag);
		if (rawValue == null) {
			rawValue = "";
		}
		return rawValue;
	}

}
