package org.melleno.client.model.thumbnail;

/**
 * Placeholder for a thumbnail that is not in the memory or disk cache yet.
 */
public class LoadingThumbnailImage implements IThumbnailImage {
}
