/*
 * The sort keys a LibraryNavSpec can hold; the spec's sort type stays null until set.
 */
package org.melleno.client.ui.library.navspec;

public enum SortType
{
    Relevance, DateCreated, ImageName, Rating, DateLastEdited
}
