/*
 * A LibraryNavSpec that also holds a shoot id, set once in the constructor; as a boxed Long it may
 * be null.
 */
package org.melleno.client.ui.library.navspec;

public class LibraryShootNavSpec extends LibraryNavSpec
{
    public LibraryShootNavSpec(Long shootId) {
        this.shootId = shootId;
    }

    public Long getShootId() {
        return shootId;
    }

    private Long shootId;
}
