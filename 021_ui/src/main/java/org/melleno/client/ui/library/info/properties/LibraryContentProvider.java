/*
 * Gives the rows of the "Library" tab: the "Library" namespace descriptors of the active image.
 * When these are empty, it uses five fixed library property names shown as name-only rows.
 */
package org.melleno.client.ui.library.info.properties;

public final class LibraryContentProvider extends TabContentProvider
{

    public LibraryContentProvider() {
        super("Library");
    }

    @Override
    public final Object[] getElements(Object inputElement) {
        Object elements[] = super.getElements(inputElement);

        if ((elements == null) || (elements.length == 0)) {
            // Fall back to a fixed list of library property names.
            elements = new String[] { "Rating", "Album", "Import", "File path",
                    "File size" };
        }

        return elements;
    }
}
