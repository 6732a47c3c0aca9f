/*
 * Builds the image property namespaces for the image named by the load parameter and stores them
 * as this work's image data. A library namespace is created from the image handle alone. Metadata
 * is then fetched through the image service with a separate metadata load parameter for the same
 * handle. If metadata is found, capture, EXIF, IPTC and all-metadata namespaces are built from it.
 * Any namespace the factory returns as null is skipped. The work ends with an ImageData that
 * carries only the namespaces, or with null image data when none were produced.
 */
package org.melleno.client.service.imaging.imageservice.work;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.PGCore;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.AllMetadataImagePropertyNamespace;
import org.melleno.client.model.image.property.CaptureImagePropertyNamespace;
import org.melleno.client.model.image.property.ExifImagePropertyNamespace;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.model.image.property.ImagePropertyNamespaceFactory;
import org.melleno.client.model.image.property.IptcImagePropertyNamespace;
import org.melleno.client.model.image.property.LibraryImagePropertyNamespace;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.ImageData;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;

/**
 * Load image data.
 * <ul>
 *   <li>Metadata</li>
 *   <li>Populate namespaces.</li>
 * </ul>
 */
public final class ImagePropertyNamespaceWork extends AbstractImageWork {

    /**
     * Create image loader.
     * @param loadParam
     */
    public ImagePropertyNamespaceWork(ILoadImageParameter loadParam) {
        // The base class keeps the load parameter; run reads it back through getLoadParameter.
        super(loadParam);
    }

    @Override
    public final void run(IProgressMonitor monitor) {
        // The monitor is stored in the inherited field; run does not report progress on it itself.
        this.progressMonitor = monitor;

        // work through namespace providers
        ImagePropertyNamespaceFactory namespaceProvider = new ImagePropertyNamespaceFactory();
        // The handle is read once and shared by every namespace the factory creates below.
        IImageHandle imageHandle = this.getLoadParameter().getImageHandle();
        List<IImagePropertyNamespace> listOfNamespaces = new ArrayList<IImagePropertyNamespace>();
        // The library namespace needs only the handle, so it can exist even when no metadata is
        // found.
        LibraryImagePropertyNamespace libraryImagePropertyNamespace = namespaceProvider.createLibraryImagePropertyNamespace(imageHandle);
        if (libraryImagePropertyNamespace != null) {
            listOfNamespaces.add(libraryImagePropertyNamespace);
        }
        IImageService imageService = PGCore.getInstance().getImageService();
        // Metadata is requested with its own parameter for the same handle rather than with this
        // work's parameter, so the image service is asked specifically for metadata.
        ILoadImageParameterMutable loadMetadataParameter = imageService.getLoadImageParameterFactory().createLoadMetadataParameterBlocking(this.getLoadParameter().getImageHandle());
        IImageContainer imageContainer = imageService.getImageContainer(loadMetadataParameter);
        IImageMetadata imageMetadata = null;
        if (imageContainer != null) {
            imageMetadata = imageContainer.getImageMetadata();
        }
        // A null container and a container without metadata both end up in the else branch, which
        // only logs.
        if (imageMetadata != null) {
            CaptureImagePropertyNamespace captureImagePropertyNamespace = namespaceProvider.createCaptureImagePropertyNamespace(imageHandle, imageMetadata);
            if (captureImagePropertyNamespace != null) {
                listOfNamespaces.add(captureImagePropertyNamespace);
            }
            ExifImagePropertyNamespace exifImageProperties = namespaceProvider.createExifImagePropertyNamespace(imageHandle, imageMetadata);
            if (exifImageProperties != null) {
                listOfNamespaces.add(exifImageProperties);
            }
            IptcImagePropertyNamespace iptcImageProperties = namespaceProvider.createIptcImagePropertyNamespace(imageHandle, imageMetadata);
            if (iptcImageProperties != null) {
                listOfNamespaces.add(iptcImageProperties);
            }
            AllMetadataImagePropertyNamespace allMetadataImageProperties = namespaceProvider.createAllMetadataImagePropertyNamespace(imageHandle, imageMetadata);
            if (allMetadataImageProperties != null) {
                listOfNamespaces.add(allMetadataImageProperties);
            }
        } else {
            logger.debug("Unable to load metadata data for: " + imageHandle);
        }

        // An empty list gives null image data rather than an ImageData with an empty array.
        // Example: no library namespace and no metadata leaves zero namespaces, so null is set.
        if (listOfNamespaces.size() > 0) {
            // The array order follows the adds above: library, capture, EXIF, IPTC, all-metadata,
            // with any null entries left out.
            IImagePropertyNamespace[] namespaces = listOfNamespaces.toArray(new IImagePropertyNamespace[0]);
            ImageData imageData = new ImageData(imageHandle);
            // Only the namespaces are set on this ImageData; no image container is attached.
            imageData.setImagePropertyNamespaces(namespaces);
            this.setImageData(imageData);
        } else {
            this.setImageData((IImageData) null);
        }
    }

    @Override
    public final String toString() {
        return "[ImagePropertyNamespaceWork: getLoadParam()=" + this.getLoadParameter() + "]";
    }

}
