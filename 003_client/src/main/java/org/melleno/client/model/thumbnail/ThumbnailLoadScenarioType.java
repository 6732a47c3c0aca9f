package org.melleno.client.model.thumbnail;

/**
 * Where a thumbnail is requested from; decides how a missing thumbnail is generated.
 */
public enum ThumbnailLoadScenarioType {
	/** The library gallery: images in the library, with their edits. */
	LibraryGallery,

	/** The import dialog: image files not yet imported. */
	ImportGallery
}
