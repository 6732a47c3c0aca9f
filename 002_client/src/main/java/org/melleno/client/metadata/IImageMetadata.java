/*
 * Read-only view of an image's metadata: tags can be listed, checked and looked up by tag or by
 * numeric id, and their values read as raw text or in typed form.
 */
package org.melleno.client.metadata;

import java.util.Date;

public interface IImageMetadata {
	
	IImageMetadataTag[] listTags();
	
	boolean containsTag(IImageMetadataTag tag);
	boolean containsTag(long tagId);
	IImageMetadataTag[] listTags(long tagId);
	
	String getTagRawValue(IImageMetadataTag tag);
	Date getTagDateValue(IImageMetadataTag tag);
	Long getTagLongValue(IImageMetadataTag tag);
	String getTagStringValue(IImageMetadataTag tag);
	Object getTagObjectValue(IImageMetadataTag tag);

}
