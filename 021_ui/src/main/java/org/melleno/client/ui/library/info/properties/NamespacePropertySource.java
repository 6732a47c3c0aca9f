package org.melleno.client.ui.library.info.properties;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.property.IImageProperty;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NamespacePropertySource implements IPropertySource {

    private IPropertyDescriptor descriptors[];
    
    private Logger logger = LoggerFactory.getLogger(NamespacePropertySource.class);

    public NamespacePropertySource(IImagePropertyNamespace namespace) {
        try {
            populateDescriptors(namespace);
        }
        catch (Exception e) {
            logger.error("Failed to create image property descriptors for namespace: " + namespace, e);
            descriptors = new IPropertyDescriptor[] {};
        }
    }

    private void populateDescriptors(IImagePropertyNamespace namespace) {
        PGAssert.assertNotNull("Image property namespace cannot be null",
                namespace);

        IImageProperty properties[] = namespace.getProperties();
        PGAssert.assertNotNull(
                "Image property namespace's properties cannot be null",
                properties);

        // Now that we have some, let's convert them into property
        // descriptors.
        List<IPropertyDescriptor> descriptorList = new LinkedList<IPropertyDescriptor>();

        for (IImageProperty property : properties) {
            // Create the property descriptor.
            TextPropertyDescriptor d = new TextPropertyDescriptor(property,
                    property.getName());
            // Set the namespace as the category.
            d.setCategory(namespace.getNamespaceId());

            // Set this as an expert field so that it won't show up
            // unless the user has switched to 'show all' mode
            // (meaning include expert fields).
            d.setFilterFlags(new String[] { IPropertySheetEntry.FILTER_ID_EXPERT });

            // Prevent the cell editing from taking place. We want the property
            // sheets to be readonly, so we prevent editing.
            d.setAlwaysIncompatible(true);

            descriptorList.add(d);
        }

        descriptors = descriptorList.toArray(new IPropertyDescriptor[] {});
    }

    public final Object getEditableValue() {
        return null;
    }

    public final IPropertyDescriptor[] getPropertyDescriptors() {
        return descriptors;
    }

    public final Object getPropertyValue(Object id) {
        IImageProperty property = (IImageProperty) id;
        String value = property.getValue();
        return value;
    }

    public final boolean isPropertySet(Object id) {
        return true;
    }

    public final void resetPropertyValue(Object id) {
    }

    public final void setPropertyValue(Object id, Object value) {
    }
}
