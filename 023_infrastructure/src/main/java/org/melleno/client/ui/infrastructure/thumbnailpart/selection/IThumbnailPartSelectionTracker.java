package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

/**
 * Knows the current selection of a thumbnail part (stored as widget data on
 * the thumbnail widgets, read e.g. when a drag starts).
 */
public interface IThumbnailPartSelectionTracker {

	IThumbnailPartSelection getCurrentSelection();
}
