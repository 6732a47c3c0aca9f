/*
 * Stores an image's metadata as a raw string plus an optional parsed object for each tag. add
 * fills two structures that are kept in step: a map from each tag to its value pair, and an
 * aggregate that groups tags by numeric id, so tags from different namespaces that share an id are
 * listed together. The typed getters share one lookup that returns the object only when it has the
 * requested class.
 */
package org.melleno.client.metadata;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.melleno.client.common.PGException;

public class ImageMetadata implements IImageMetadata {

	/**
	 * The pair kept for each tag is the raw text as given and its parsed form, which may be null.
	 */
	private static class MetadataTagValue {
		
		private String rawValue;
		private Object objectValue;
		
		public String getRawValue() {
			return this.rawValue;
		}
		
		public void setRawValue(String value) {
			this.rawValue = value;
		}
		
		public Object getObjectValue() {
			return this.objectValue;
		}
		
		public void setObjectValue(Object value) {
			this.objectValue = value;
		}
	}
	
	private static class TagAggregate {
		
		/**
		 * Each set keeps insertion order and holds every tag added under that id; adding an equal
		 * tag twice leaves one entry.
		 */
		private Map<Long, Set<IImageMetadataTag>> tagIdToTags = new HashMap<Long, Set<IImageMetadataTag>>();
		
		public boolean contains(long tagId) {
			return this.tagIdToTags.containsKey(tagId);
		}
		
		public void add(IImageMetadataTag tag) {
			long tagId = tag.getId();
			Set<IImageMetadataTag> tagSet = this.tagIdToTags.get(tagId);
			if (tagSet == null) {
				tagSet = new LinkedHashSet<IImageMetadataTag>();
				this.tagIdToTags.put(tagId, tagSet);
			}
			tagSet.add(tag);
		}
		
		public IImageMetadataTag[] getTags(long tagId) {
			// Stays null, not an empty array, when no tag with this id was added.
			IImageMetadataTag[] rval = null;
			Set<IImageMetadataTag> tagSet = this.tagIdToTags.get(tagId);
			if (tagSet != null) {
				rval = tagSet.toArray(new IImageMetadataTag[0]);
			}
			
			return rval;
		}
	}
	
	private HashMap<IImageMetadataTag, MetadataTagValue> tagToValueMap
			= new HashMap<IImageMetadataTag, MetadataTagValue>();
	private TagAggregate tagAggregate = new TagAggregate();
	
	public IImageMetadataTag[] listTags() {
		IImageMetadataTag rv[] = this.tagToValueMap.keySet().toArray(new IImageMetadataTag[ 0 ]);
		return rv;
	}
	
	public boolean containsTag(IImageMetadataTag tag) {
		boolean rv = this.tagToValueMap.containsKey(tag);
		return rv;
	}

	public Date getTagDateValue(IImageMetadataTag tag) {
		return getTagTypedValue(tag, Date.class);
	}

	/**
	 * Yields null when the tag is absent, when its object is null, or when the object is not an
	 * instance of expectedType; that check also guards the unchecked cast. So a stored Date gives
	 * null from getTagLongValue, while Object.class accepts any non-null object.
	 */
	private <T> T getTagTypedValue(IImageMetadataTag tag, Class<T> expectedType) {
		MetadataTagValue tagValue = this.tagToValueMap.get(tag);
		T rval = null;
		if (tagValue != null) {
			Object objValue = tagValue.getObjectValue();
			if (objValue != null) {
				if (expectedType.isAssignableFrom(objValue.getClass())) {
					rval = (T) objValue;
				}
			}
		}
		return rval;
	}

	public Long getTagLongValue(IImageMetadataTag tag) {
		return getTagTypedValue(tag, Long.class);
	}

	public String getTagRawValue(IImageMetadataTag tag) {
		
		MetadataTagValue tagValue = this.tagToValueMap.get(tag);
		String rv = null;
		if (tagValue != null) {
			rv = tagValue.getRawValue();
		}
		return rv;
	}
	
	public String getTagStringValue(IImageMetadataTag tag) {
		return getTagTypedValue(tag, String.class);
	}
	
	public Object getTagObjectValue(IImageMetadataTag tag) {
		return getTagTypedValue(tag, Object.class);
	}
	
	public void add(IImageMetadataTag tag, String rawValue, Object typedValue) {
	
		// The check runs before anything is stored, so a failed add leaves both maps unchanged;
		// adding the same tag again replaces its value.
		if (rawValue == null) {
			throw new PGException("Raw value cannot be null for tag: " + tag);
		}
		
		MetadataTagValue tagValue = new MetadataTagValue();
		tagValue.setRawValue(rawValue);
		tagValue.setObjectValue(typedValue);
		this.tagToValueMap.put(tag, tagValue);
		this.tagAggregate.add(tag);
	}

	public boolean containsTag(long tagId) {
		return this.tagAggregate.contains(tagId);
	}

	public IImageMetadataTag[] listTags(long tagId) {
		IImageMetadataTag[] rval = this.tagAggregate.getTags(tagId);
		return rval;
	}
}
