/*
 * A LibraryNavSpec that also carries a list of import ids. The caller's list reference is stored
 * and returned as it is.
 */
package org.melleno.client.ui.library.navspec;

import java.util.List;

public class LibraryImportsNavSpec extends LibraryNavSpec
{
    public LibraryImportsNavSpec(List importIdList) {
        this.importIdList = importIdList;
    }

    public List getImportIds() {
        return importIdList;
    }

    private List importIdList;
}
