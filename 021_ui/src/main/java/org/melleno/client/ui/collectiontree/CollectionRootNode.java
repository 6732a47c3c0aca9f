package org.melleno.client.ui.collectiontree;

/**
 * Placeholder for the root of the collection tree. Useful only for some
 * convenience triggers in label/content providers.
 * 
 */
public final class CollectionRootNode {
}
