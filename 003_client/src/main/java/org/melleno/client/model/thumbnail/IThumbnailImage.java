package org.melleno.client.model.thumbnail;

/**
 * A thumbnail as handed to the UI: either the actual thumbnail image or a placeholder
 * shown while the thumbnail is loading.
 */
public interface IThumbnailImage {
}
