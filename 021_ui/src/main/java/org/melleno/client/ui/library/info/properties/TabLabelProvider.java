/*
 * Turns tab rows into two-column text, with the name in column 0 and the value in column 1. A
 * property descriptor gives its display name and the value of the IImageProperty held as its id. A
 * plain String from a fallback list fills only the name column. Any other element, or any other
 * column, gives an empty string, and no column ever has an image.
 */
package org.melleno.client.ui.library.info.properties;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.melleno.client.model.image.property.IImageProperty;

public final class TabLabelProvider extends LabelProvider implements
        ITableLabelProvider {

    private static final int NAME_COLUMN  = 0;

    private static final int VALUE_COLUMN = 1;

    /**
     * No images are associated with the properties.
     */
    public final Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public final String getColumnText(Object element, int columnIndex) {
        String text = "";
        if (element instanceof IPropertyDescriptor) {
            IPropertyDescriptor desc = (IPropertyDescriptor) element;
            if (columnIndex == NAME_COLUMN) {
                text = desc.getDisplayName();
            } else if (columnIndex == VALUE_COLUMN) {
                // The cast requires descriptor ids to be IImageProperty, or a ClassCastException
                // is thrown. A null value is returned as it is.
                IImageProperty p = (IImageProperty) desc.getId();
                String value = p.getValue();
                text = value;
            }
        } else if (element instanceof String) {
            if (columnIndex == NAME_COLUMN) {
                text = (String) element;
            }
        }
        return text;
    }

}
