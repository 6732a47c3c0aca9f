/*
 * The two sort orders a LibraryNavSpec can hold; the spec's direction stays null until set.
 */
package org.melleno.client.ui.library.navspec;

public enum SortDirection
{
    Ascending, Descending
}
