/*
 * Turns dcraw's text metadata output into an ImageMetadata by reading it line by line, splitting
 * each line that has a colon followed by spaces into a field name and a raw value, and keeping
 * only names found in a fixed map to EXIF tags. Each kept value is first cleaned of units, then
 * typed: Timestamp uses a date format, and everything else goes through the tag's own parseValue.
 * A line that fails to parse or add is logged, and parsing carries on with the next line.
 */
package org.melleno.client.service.dcraw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parse the metadata output from dcraw.
 */
public class DcrawMetadataParser {
    private Logger log = LoggerFactory.getLogger(this.getClass());
    
    private PGStringUtility stringUtil = new PGStringUtility();
    
    /**
     * Keys are the trimmed field names exactly as dcraw prints them, filled once by the
     * constructor; the HashMap lookup is case-sensitive, so "ISO speed" must match character for
     * character.
     */
    private Map<String, IImageMetadataTag> nameToTagMap = new HashMap<String, IImageMetadataTag>();
    
    /**
     * These exact strings serve both as map keys and to pick the value conversions in
     * convertToParseableValue and convertToTypedValue.
     */
    private static class DcrawTagNames {
        public static final String Timestamp = "Timestamp";
        public static final String Camera = "Camera";
        public static final String ISOSpeed = "ISO speed";
        public static final String Shutter = "Shutter";
        public static final String Aperture = "Aperture";
        public static final String FocalLength = "Focal length";
    }
    
    public DcrawMetadataParser() {
        createNameToTagMap();
    }
    
    private void createNameToTagMap() {
        nameToTagMap.put(DcrawTagNames.Timestamp, ImageMetadataExifTag.DATE_TIME_ORIGINAL);
        nameToTagMap.put(DcrawTagNames.Camera, ImageMetadataExifTag.MODEL);
        nameToTagMap.put(DcrawTagNames.ISOSpeed, ImageMetadataExifTag.ISO_SPEED_RATINGS);
        nameToTagMap.put(DcrawTagNames.Shutter, ImageMetadataExifTag.SHUTTER_SPEED_VALUE);
        nameToTagMap.put(DcrawTagNames.Aperture, ImageMetadataExifTag.APERTURE_VALUE);
        nameToTagMap.put(DcrawTagNames.FocalLength, ImageMetadataExifTag.FOCAL_LENGTH);
    }

    /**
     * Parse the metadata output from dcraw.
     */
    public IImageMetadata parseMetadata(String metadataAsString) throws IOException {
        // Empty input throws instead of returning empty metadata.
        if (PGStringUtility.isEmptyString(metadataAsString)) {
            throw new PGException("No metadata found from dcraw output.");
        }
        BufferedReader reader = new BufferedReader(new StringReader(metadataAsString));
        // At least one space must follow the colon, so "Timestamp: Tue Jun 07 22:57:18 2011" is
        // matched at "Timestamp: " while the time's own colons, having no space after them, are
        // not.
        Pattern nameValueSeparatorPattern = Pattern.compile(": +");
        ImageMetadata metadata = new ImageMetadata();
        try {
            String line;
            reader = new BufferedReader(new StringReader(metadataAsString));
            line = reader.readLine();
            while (line != null) {
                // Example: Shutter: 1/160.0 sec
                Matcher matcher = nameValueSeparatorPattern.matcher(line);
                // Lines without a colon-plus-space separator are ignored.
                if (matcher.find()) {
                    String[] nameAndValue = stringUtil.splitInTwo(nameValueSeparatorPattern, line);
                    String fieldName = nameAndValue[0];
                    if (fieldName != null) {
                        fieldName = fieldName.trim();
                    }
                    String tagRawValue = nameAndValue[1];
                    // A null value skips cleaning, but a known tag is still passed on with it.
                    if (tagRawValue != null) {
                        // we'd like to convert them to simple parseable form
                        tagRawValue = convertToParseableValue(fieldName, tagRawValue);
                        // also trim remaining whitespace
                        tagRawValue = tagRawValue.trim();
                    }
                    IImageMetadataTag tag = null;
                    // Names missing from the map leave tag null, so the line is dropped.
                    if (nameToTagMap.containsKey(fieldName)) {
                        tag = nameToTagMap.get(fieldName);
                    }
                    if (tag != null) {
                        Object typedValue = null;
                        try {
                            // Only Timestamp yields a non-null result here, so every other tag,
                            // and a Timestamp whose date parse failed, falls through to
                            // tag.parseValue.
                            typedValue = convertToTypedValue(fieldName, tagRawValue);
                        }
                        catch (Exception anyException) {
                            log.error("Failed to parse tag to metadata for: " + fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
                        }
                        if (typedValue == null) {
                            // Just try using the exif tag to parse the value.
                            try {
                                typedValue = tag.parseValue(tagRawValue);
                            }
                            catch (Exception anyException) {
                                log.warn("Failed to parse tag to metadata for: " + fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
                            }
                        }
                        try {
                            // The raw string is stored alongside the typed value, which is null if
                            // both parse attempts failed.
                            metadata.add(tag, tagRawValue, typedValue);
                        }
                        catch (Exception anyException) {
                            log.error("Failed to add metadata tag to metadata for: " + fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
                        }
                    }
                }
                line = reader.readLine();
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return metadata;
    }
    
    private Object convertToTypedValue(String dcrawTagName, String rawValue) throws ParseException {
        Object rval = null;
        if (DcrawTagNames.Timestamp.equals(dcrawTagName)) {
            // ie Tue Jun 07 22:57:18 2011
            SimpleDateFormat df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
            Date date = df.parse(rawValue);
            rval = date;
        }
        return rval;
    }

    private String convertToParseableValue(String dcrawTagName, String rawValue) {
        // Empty values are returned unchanged, before any trimming.
        if (PGStringUtility.isEmptyString(rawValue)) {
            return rawValue;
        }
        String val = rawValue.trim();
        // The trailing unit text is removed here but any space left before it is not; the caller
        // trims afterwards, so "79.0 mm" becomes "79.0 " and then "79.0".
        if (DcrawTagNames.Aperture.equals(dcrawTagName)) {
            // f/22.0
            val = val.replace("f/", "");
        }
        else if (DcrawTagNames.Shutter.equals(dcrawTagName)) {
            // 1/160.0 sec
            val = val.replace("sec", "");
            // Only fractions lose ".0": "1/160.0 sec" becomes "1/160" after the caller's trim,
            // while "0.5 sec" keeps its decimal as "0.5"; String.replace removes every ".0"
            // occurrence in the value.
            if (val.indexOf("/") >= 0) {
                val = val.replace(".0", "");
            }
        }
        else if (DcrawTagNames.FocalLength.equals(dcrawTagName)) {
            // 79.0 mm
            val = val.replace("mm", "");
        }
        return val;
    }
    
}
