/*
 * Turns image metadata into a fixed, readable "Capture" summary. The constructor reads Exif and
 * ExifTool composite tags through ImageMetadataDisplayableValueConverter, merges some of them into
 * combined exposure, camera and lens strings, formats the original capture date, and stores the
 * entries as an array. The array is built once, and getProperties hands back that same array.
 * Whether a Lens entry appears depends on the add-on manager at construction time. The private
 * static helpers compute the same exposure, camera, lens and date strings as the inline blocks of
 * loadProperties.
 */
package org.melleno.client.model.image.property;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.melleno.client.PGRuntime;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataExifToolCompositeTag;
import org.melleno.client.model.image.metadata.ImageMetadataDisplayableValueConverter;

public class CaptureImagePropertyNamespace implements IImagePropertyNamespace {
    public static final String ID = "Capture";

    private IImageProperty[] properties;

    public CaptureImagePropertyNamespace(IImageMetadata metadata) {
        loadProperties(metadata);
    }

    /**
     * Fills properties in a fixed order, creating every entry even when its value is empty, so the
     * entry count depends only on the lens add-on check.
     */
    private void loadProperties(IImageMetadata metadata) {
        // Exposure
        ImageMetadataDisplayableValueConverter exposureConverter = new ImageMetadataDisplayableValueConverter();
        String exposureTime = exposureConverter.getDisplayableValue(metadata, ImageMetadataExifTag.EXPOSURE_TIME);
        String fNumber = exposureConverter.getDisplayableValue(metadata, ImageMetadataExifTag.F_NUMBER);
        String exposureBias = exposureConverter.getDisplayableValue(metadata, ImageMetadataExifTag.EXPOSURE_BIAS_VALUE);

        // The exposure entry stays empty only when all three tags are empty; if any one of them is
        // present, the missing time or f-number shows as "?".
        boolean skipExposureData = PGStringUtility.isEmptyString(exposureTime)
                && PGStringUtility.isEmptyString(fNumber)
                && PGStringUtility.isEmptyString(exposureBias);
        String exposure = "";
        if (!skipExposureData) {
            if (PGStringUtility.isEmptyString(exposureTime)) {
                exposureTime = "?";
            }
            if (PGStringUtility.isEmptyString(fNumber)) {
                fNumber = "?";
            }
            // For example, 1/200, 5.6 and +0.7 give "1/200 sec at f / 5.6, +0.7 EV", and with only
            // a bias present the text starts "? sec at f / ?".
            exposure = exposureTime + " sec at f / " + fNumber;
            // A zero bias written as "0", "0EV" or "0 EV" is left out, so 1/200 and 5.6 with bias
            // "0 EV" give just "1/200 sec at f / 5.6".
            if (!PGStringUtility.isEmptyString(exposureBias)
                    && !"0".equals(exposureBias)
                    && !"0EV".equals(exposureBias)
                    && !"0 EV".equals(exposureBias)) {
                exposure += ", " + exposureBias + " EV";
            }
        }

        ImageMetadataDisplayableValueConverter converter = new ImageMetadataDisplayableValueConverter();

        // Focal length
        String focalLength = converter.getDisplayableValue(metadata, ImageMetadataExifTag.FOCAL_LENGTH);

        // ISO
        String isoSpeed = converter.getDisplayableValue(metadata, ImageMetadataExifTag.ISO_SPEED_RATINGS);

        // Flash
        String flash = converter.getDisplayableValue(metadata, ImageMetadataExifTag.FLASH);

        // Exposure program
        String exposureProgram = converter.getDisplayableValue(metadata, ImageMetadataExifTag.EXPOSURE_PROGRAM);

        // Metering mode
        String meteringMode = converter.getDisplayableValue(metadata, ImageMetadataExifTag.METERING_MODE);

        // Camera
        ImageMetadataDisplayableValueConverter cameraConverter = new ImageMetadataDisplayableValueConverter();
        String cameraName = "";
        String make = cameraConverter.getDisplayableValue(metadata, ImageMetadataExifTag.MAKE);
        String model = cameraConverter.getDisplayableValue(metadata, ImageMetadataExifTag.MODEL);
        // Camera stays empty unless both make and model are non-null; an empty make still passes,
        // and because every string contains "" the model alone is then used.
        if (make != null && model != null) {
            // Maker strings are shortened to a brand name by case-insensitive substring match,
            // e.g. "NIKON CORPORATION" becomes "Nikon"; any other make is kept as it is.
            if (make.toLowerCase().contains("nikon")) {
                make = "Nikon";
            } else if (make.toLowerCase().contains("olympus")) {
                make = "Olympus";
            } else if (make.toLowerCase().contains("pentax")) {
                make = "Pentax";
            }

            // Avoids repeating the brand: make "Nikon" with model "NIKON Model 7" yields "NIKON
            // Model 7", while make "Nikon" with model "Model 7" yields "Nikon Model 7".
            if (model.toLowerCase().contains(make.toLowerCase())) {
                cameraName = model;
            } else {
                cameraName = make + " " + model;
            }
        }

        // Lens
        ImageMetadataDisplayableValueConverter lensConverter = new ImageMetadataDisplayableValueConverter();
        String lensName = "";
        String lensID = lensConverter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS_ID);
        String lensSpec = lensConverter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS_SPEC);
        String lens = lensConverter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS);
        // Lens name preference is the composite lens ID unless it is empty or contains "unknown"
        // in any case, then the lens spec, then the plain lens tag, otherwise an empty string.
        if (PGStringUtility.isNonEmptyString(lensID)
                && !lensID.toLowerCase().contains("unknown")) {
            lensName = lensID;
        } else if (PGStringUtility.isNonEmptyString(lensSpec)) {
            lensName = lensSpec;
        } else if (PGStringUtility.isNonEmptyString(lens)) {
            lensName = lens;
        }

        // Date taken
        Date dateTakenDate = metadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
        String dateTaken;
        // A missing original capture date gives an empty entry rather than no entry.
        if (dateTakenDate == null) {
            dateTaken = "";
        } else {
            // The pattern gives the full month name, an unpadded day, the year and 24-hour time,
            // with month names from the default locale; a new formatter is created for each call.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d yyyy 'at' H:mm:ss");
            dateTaken = dateFormat.format(dateTakenDate);
        }

        List<IImageProperty> navigationPropertiesList = new ArrayList<IImageProperty>();
        navigationPropertiesList.add(new DbImageProperty(this, "Exposure", exposure));
        navigationPropertiesList.add(new DbImageProperty(this, "Focal length", focalLength));
        navigationPropertiesList.add(new DbImageProperty(this, "ISO speed", isoSpeed));
        navigationPropertiesList.add(new DbImageProperty(this, "Flash", flash));
        navigationPropertiesList.add(new DbImageProperty(this, "Exposure program", exposureProgram));
        navigationPropertiesList.add(new DbImageProperty(this, "Metering mode", meteringMode));
        navigationPropertiesList.add(new DbImageProperty(this, "Camera", cameraName));

        // The lens value is always computed, but the Lens entry is added only when the lens
        // metadata add-on is enabled; without it, Date taken moves up one slot.
        if (PGRuntime.getInstance().getAddOnManager().isEnabled(ILensMetadataAddOn.ID)) {
            navigationPropertiesList.add(new DbImageProperty(this, "Lens", lensName));
        }
        navigationPropertiesList.add(new DbImageProperty(this, "Date taken", dateTaken));

        // The list is copied into a right-sized array, which becomes the state returned by
        // getProperties.
        properties = navigationPropertiesList.toArray(new IImageProperty[navigationPropertiesList.size()]);

    }

    /**
     * Gives the same result as the date block in loadProperties: an empty string when
     * DATE_TIME_ORIGINAL has no date value, otherwise the formatted date.
     */
    private static String getDateTaken(IImageMetadata metadata) {
        String dateTaken;
        Date dateTakenDate = metadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
        if (dateTakenDate == null) {
            dateTaken = "";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d yyyy 'at' H:mm:ss");
            dateTaken = dateFormat.format(dateTakenDate);
        }
        return dateTaken;
    }

    /**
     * Applies the same lens preference order as loadProperties and returns an empty string when
     * none of the three tags qualifies.
     */
    private static String getLensName(IImageMetadata metadata) {
        ImageMetadataDisplayableValueConverter converter = new ImageMetadataDisplayableValueConverter();
        String lensName = "";
        String lensID = converter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS_ID);
        String lensSpec = converter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS_SPEC);
        String lens = converter.getDisplayableValue(metadata, ImageMetadataExifToolCompositeTag.LENS);
        if (PGStringUtility.isNonEmptyString(lensID)
                && !lensID.toLowerCase().contains("unknown")) {
            lensName = lensID;
        } else if (PGStringUtility.isNonEmptyString(lensSpec)) {
            lensName = lensSpec;
        } else if (PGStringUtility.isNonEmptyString(lens)) {
            lensName = lens;
        }
        return lensName;
    }

    /**
     * Applies the same brand shortening and make/model merge as loadProperties and returns an
     * empty string if make or model is null.
     */
    private static String getCameraName(IImageMetadata metadata) {
        ImageMetadataDisplayableValueConverter converter = new ImageMetadataDisplayableValueConverter();
        String cameraName = "";
        String make = converter.getDisplayableValue(metadata, ImageMetadataExifTag.MAKE);
        String model = converter.getDisplayableValue(metadata, ImageMetadataExifTag.MODEL);
        if (make != null && model != null) {
            if (make.toLowerCase().contains("nikon")) {
                make = "Nikon";
            } else if (make.toLowerCase().contains("olympus")) {
                make = "Olympus";
            } else if (make.toLowerCase().contains("pentax")) {
                make = "Pentax";
            }

            if (model.toLowerCase().contains(make.toLowerCase())) {
                cameraName = model;
            } else {
                cameraName = make + " " + model;
            }
        }
        return cameraName;
    }

    /**
     * Builds the same exposure summary as loadProperties, e.g. "? sec at f / 8" when only the
     * f-number is known, or an empty string when all three tags are empty.
     */
    private static String getExposureSummary(IImageMetadata metadata) {
        // Create 'Exposure' summary from multiple metadata tags
        ImageMetadataDisplayableValueConverter converter = new ImageMetadataDisplayableValueConverter();
        String exposureTime = converter.getDisplayableValue(metadata, ImageMetadataExifTag.EXPOSURE_TIME);
        String fNumber = converter.getDisplayableValue(metadata, ImageMetadataExifTag.F_NUMBER);
        String exposureBias = converter.getDisplayableValue(metadata, ImageMetadataExifTag.EXPOSURE_BIAS_VALUE);

        boolean skipExposureData = PGStringUtility.isEmptyString(exposureTime)
                && PGStringUtility.isEmptyString(fNumber)
                && PGStringUtility.isEmptyString(exposureBias);
        String exposure = "";
        if (!skipExposureData) {
            if (PGStringUtility.isEmptyString(exposureTime)) {
                exposureTime = "?";
            }
            if (PGStringUtility.isEmptyString(fNumber)) {
                fNumber = "?";
            }
            exposure = exposureTime + " sec at f / " + fNumber;
            if (!PGStringUtility.isEmptyString(exposureBias)
                    && !"0".equals(exposureBias)
                    && !"0EV".equals(exposureBias)
                    && !"0 EV".equals(exposureBias)) {
                exposure += ", " + exposureBias + " EV";
            }
        }
        return exposure;
    }

    @Override
    public String getNamespaceId() {
        return ID;
    }

    @Override
    public IImageProperty[] getProperties() {
        // Returns the stored array itself rather than a copy, so all callers share it.
        return properties;
    }
}
