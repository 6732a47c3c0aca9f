/*
 * Loads only an image file's metadata, by handing the file to ImageMetadataExtractor and wrapping
 * the result in a new container. Its timeout is the general library load/save timeout.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;

import org.melleno.client.common.PGException;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.metadata.ImageMetadataExtractor;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;

public class MetadataExtractorLoadImageStrategy implements ILoadImageStrategy {

    public MetadataExtractorLoadImageStrategy() {
        ;
    }

    @Override
    public IImageContainer loadImage(File imageFile, String fileExtension, ILoadImageParameter imageLoadParameter,
            ImageIoSettings imageIOSettings) {
        // Any request without the metadata flag fails, even one that also asks for other parts.
        if (!imageLoadParameter.isLoadingMetadata()) {
            throw new PGException("This strategy can only load metadata.");
        }

        ImageMetadataExtractor metadataExtractor = new ImageMetadataExtractor();
        IImageMetadata iMetadata = metadataExtractor.extractMetadata(imageFile);

        // The container carries only the metadata; no image path or pixels are set here.
        ImageContainer imageContainer = new ImageContainer();
        imageContainer.setImageMetadata(iMetadata);
        return imageContainer;
    }

    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts) {
        // The same library timeout is returned whatever the load parameters ask for.
        return imageRwTimeouts.getLibraryTimeouts().getGeneralLoadSaveImageTimeout();
    }

}
