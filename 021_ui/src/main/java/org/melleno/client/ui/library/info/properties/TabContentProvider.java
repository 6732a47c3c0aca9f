/*
 * Builds property table rows from a viewer input. For a thumbnail selection with an active image,
 * it asks the image service for that image's namespaces. It then picks the one named namespaceName
 * and returns its property descriptors through a NamespacePropertySource. Every other path gives
 * an empty array, never null, and subclasses treat that as the cue for their fallback lists.
 * dispose and inputChanged do nothing, so apart from the name and helper no state is kept between
 * calls.
 */
package org.melleno.client.ui.library.info.properties;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.model.image.property.ImagePropertyNamespaceHelper;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

public class TabContentProvider implements IStructuredContentProvider {

    private ImagePropertyNamespaceHelper namespaceHelper   = new ImagePropertyNamespaceHelper();
    private String                       namespaceName;

    public TabContentProvider(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    public void dispose() {
    }

    /**
     * The result is empty for four inputs: one that is not a selection (null included, since
     * instanceof fails), a selection with no active image, a null namespace array from the
     * service, or no namespace with the matching name.
     */
    public Object[] getElements(Object inputElement) {
        Object elements[] = null;

        if (!(inputElement instanceof IThumbnailPartSelection)) {
            elements = new Object[] {};
        } else {
            IThumbnailPartSelection selection = (IThumbnailPartSelection) inputElement;
            IImageHandle activeImage = selection.getActive();
            if (activeImage != null) {
                // The service is looked up on each call through the PGCore singleton, so each
                // refresh reads the current properties.
                IImageService imageService = PGCore.getInstance()
                        .getImageService();
                IImagePropertyNamespace namespaces[] = imageService
                        .getImagePropertyNamespaces(activeImage);
                if (namespaces == null) {
                    elements = new Object[] {};
                } else {
                    IImagePropertyNamespace namespace = namespaceHelper
                            .findPropertyNamespace(namespaceName, namespaces);
                    if (namespace == null) {
                        elements = new Object[] {};
                    } else {
                        NamespacePropertySource source = new NamespacePropertySource(
                                namespace);
                        // TabLabelProvider casts each descriptor's id to IImageProperty to fill
                        // the value column.
                        elements = source.getPropertyDescriptors();
                    }
                }
            } else {
                elements = new Object[] {};
            }
        }
        return elements;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
