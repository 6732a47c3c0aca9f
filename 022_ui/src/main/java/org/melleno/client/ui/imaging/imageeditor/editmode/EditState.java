package org.melleno.client.ui.imaging.imageeditor.editmode;

/**
 * A marker interface identifying a particular edit state.
 */
public interface EditState {
}
