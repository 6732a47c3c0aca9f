package org.melleno.client.ui.imaging.imageeditor.editmode;

/**
 * A marker interface.
 */
public interface EditModeTag {
}
