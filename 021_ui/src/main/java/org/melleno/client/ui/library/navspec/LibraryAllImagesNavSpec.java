/*
 * A concrete LibraryNavSpec that adds nothing and carries only the inherited rating and sort
 * settings.
 */
package org.melleno.client.ui.library.navspec;

public class LibraryAllImagesNavSpec extends LibraryNavSpec
{

}
