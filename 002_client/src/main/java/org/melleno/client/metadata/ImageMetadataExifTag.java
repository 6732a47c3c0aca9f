/*
 * Defines the known EXIF tags, each with a display name, a field name, a numeric EXIF id and the
 * value type used when parsing it. A static block runs after all the constants exist and indexes
 * them by id and by lowercased field name, so lookups by either key are single map reads, and the
 * field-name lookup ignores case. parseValue turns raw text into the tag's typed value according
 * to that value type.
 */
package org.melleno.client.metadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.melleno.client.common.PGStringUtility;

public enum ImageMetadataExifTag implements IImageMetadataTag {

		/**
		 * Only this constant uses DATE; every other constant uses STRING, so parseValue returns
		 * their raw text unchanged.
		 */
		DATE_TIME_ORIGINAL("Date Time Original", "DateTimeOriginal", 0x9003, ImageMetadataTagValueType.DATE),
		
		EXPOSURE_TIME("Exposure Time", "ExposureTime", 0x829a, ImageMetadataTagValueType.STRING),
		
		F_NUMBER("F Number", "FNumber", 0x829d, ImageMetadataTagValueType.STRING),
		EXPOSURE_PROGRAM("Exposure Program", "ExposureProgram", 0x8822, ImageMetadataTagValueType.STRING),
		ISO_SPEED_RATINGS("Iso Speed Rating", "ISOSpeedRatings", 0x8827, ImageMetadataTagValueType.STRING),
		SHUTTER_SPEED_VALUE("Shutter Speed Value", "ShutterSpeedValue", 0x9201, ImageMetadataTagValueType.STRING),
		APERTURE_VALUE("Aperture Value", "ApertureValue", 0x9202, ImageMetadataTagValueType.STRING),
		EXPOSURE_BIAS_VALUE("Exposure Bias Value", "ExposureBiasValue", 0x9204, ImageMetadataTagValueType.STRING),
		METERING_MODE("Metering Mode", "MeteringMode", 0x9207, ImageMetadataTagValueType.STRING),
		
		FLASH("Flash", "Flash", 0x9209, ImageMetadataTagValueType.STRING),
		FOCAL_LENGTH("Focal length", "FocalLength", 0x920a, ImageMetadataTagValueType.STRING),
		EXPOSURE_MODE("Exposure mode", "ExposureMode", 0xA402, ImageMetadataTagValueType.STRING),
		WHITE_BALANCE("White balance", "WhiteBalance", 0xA403, ImageMetadataTagValueType.STRING),
		FOCAL_LENGTH_IN_35MM_FILM("Focal length in 35mm film", "FocalLengthIn35mmFilm", 0xA405, ImageMetadataTagValueType.STRING),
		SCENE_CAPTURE_TYPE("Scene capture type", "SceneCaptureType", 0xA406, ImageMetadataTagValueType.STRING),
		
		MAKER_NOTE("Maker Note", "MakerNote", 0x927c, ImageMetadataTagValueType.STRING),
		
		MAKE("Make", "Make", 0x010f, ImageMetadataTagValueType.STRING),
		
		MODEL("Model", "Model", 0x0110, ImageMetadataTagValueType.STRING),
		
		ORIENTATION("Orientation", "Orientation", 0x0112, ImageMetadataTagValueType.STRING);
		
		private long id;
		private ImageMetadataTagValueType type;
		private String tagName;
		private String fieldName;
		
		/**
		 * Ids and field names are distinct across all constants, so no entry in either map
		 * overwrites another.
		 */
		private static HashMap<Long, ImageMetadataExifTag> tagIdToTagMap = new HashMap<Long, ImageMetadataExifTag>();
		private static HashMap<String, ImageMetadataExifTag> tagLowercaseFieldToTagMap
				= new HashMap<String, ImageMetadataExifTag>();
		static {
			for (ImageMetadataExifTag tag : ImageMetadataExifTag.values()) {
				tagIdToTagMap.put(tag.getId(), tag);
				tagLowercaseFieldToTagMap.put(tag.getFieldName().toLowerCase(), tag);
			}
		}
		
		private ImageMetadataExifTag(String tagName, String fieldName, long tagExifId, ImageMetadataTagValueType valueType) {
			this.tagName = tagName;
			this.fieldName = fieldName;
			// The id holds the EXIF tag number, which is the value findTagById matches.
			this.id = tagExifId;
			this.type = valueType;
		}
		
		public long getId() {
			return this.id;
		}
		
		public ImageMetadataTagValueType getValueType() {
			return this.type;
		}
		
		public IImageMetadataNamespace getNamespace() {
			return ImageMetadataNamespace.EXIF;
		}
		
		public static ImageMetadataExifTag findTagById(long id) {
			ImageMetadataExifTag tag = tagIdToTagMap.get(id);
			return tag;
		}

		public static ImageMetadataExifTag findTagByFieldName(String exifFieldName) {
			// An empty name returns null before lowercasing; otherwise "datetimeoriginal",
			// "DateTimeOriginal" and "DATETIMEORIGINAL" all find DATE_TIME_ORIGINAL.
			if (PGStringUtility.isEmptyString(exifFieldName)) {
				return null;
			}
			
			String lowercaseName = exifFieldName.toLowerCase();
			ImageMetadataExifTag tag = tagLowercaseFieldToTagMap.get(lowercaseName);
			return tag;
		}

		public String getName() {
			return this.tagName;
		}

		public String getFieldName() {
			return this.fieldName;
		}

		/**
		 * STRING returns the input unchanged, DATE parses it into a Date, and LONG and BOOLEAN
		 * throw ParseException at offset 0.
		 */
		public Object parseValue(String rawValue) throws ParseException {
			
			if (this.type == ImageMetadataTagValueType.STRING) {
				return rawValue;
				
			} else if (this.type == ImageMetadataTagValueType.LONG) {
				throw new ParseException("Parsing raw metadata of type long not yet implemented.", 0);
				
			} else if (this.type == ImageMetadataTagValueType.DATE) {
				// "yyyy:MM:dd HH:mm:ss"
				SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				// The pattern puts colons between the date parts, so text in the form "yyyy:MM:dd
				// HH:mm:ss" with digits filled in will parse, while text with dashes makes parse
				// throw ParseException.
				Date date = df.parse(rawValue);
				return date;
						
			} else if (this.type == ImageMetadataTagValueType.BOOLEAN) {
				throw new ParseException("Parsing raw metadata of type boolean not yet implemented.", 0);
				
			}
			
			return null;
		}
}
