/*
 * Reacts to loaded image data by finding the property namespace that matches namespaceId and
 * asking the owning InfoViewSection to refresh. The namespace found last time is kept in a field,
 * so with a non-null id a refresh happens only when the match is a different object. The Display
 * goes to the ImageDataCallback base, and onDataLoaded and onDataFailed override its hooks.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.imaging.imageservice.IImageData;

final class PropertyNamespaceListener extends ImageDataCallback {
    /**
     * Last namespace found; it starts null, so the first non-null match always triggers a refresh.
     */
    private IImagePropertyNamespace namespace;
    private String                  namespaceId;

    public PropertyNamespaceListener(InfoViewSection owner,
            String namespaceId, Display display) {
        super(display);

        this.owner = owner;
        this.namespaceId = namespaceId;
    }

    private InfoViewSection owner;

    @Override
    protected final void onDataLoaded(IImageData data) {
        IImagePropertyNamespace[] allNamespaces = data
                .getImagePropertyNamespaces();
        if (allNamespaces == null)
            return;

        IImagePropertyNamespace[] imagePropertyNamespaces = data
                .getImagePropertyNamespaces();
        IImagePropertyNamespace propertyNamespace = owner.namespaceHelper
                .findPropertyNamespace(namespaceId, imagePropertyNamespaces);
        // With a non-null id, this stops when nothing matches or the match is the same object as
        // before. With a null id, every load stores the result and refreshes.
        if (((namespaceId != null) && (propertyNamespace == null))
                || ((namespaceId != null) && (namespace == propertyNamespace))) {
            return;
        }

        namespace = propertyNamespace;
        // The namespace is stored before the refresh, so a repeat load of the same namespace is
        // ignored.
        owner.refreshContent();
    }

    @Override
    protected final void onDataFailed(IImageData data) {
        IImagePropertyNamespace imagePropertyNamespaces[] = data
                .getImagePropertyNamespaces();
        if (imagePropertyNamespaces == null)
            return;

        // TODO: We should probably display some sort of error indicator.
    }
}
