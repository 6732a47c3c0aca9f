package org.melleno.client.ui.library.filter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.library.filter.providers.LibraryImportTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

/**
 * Controls sort order for the Tree viewer for Library navigation.
 * Sort is by tree level, and in each level goes like this:
 * 
 * 1. LibraryNavTreeNode items in a fixed order.
 * 2. LibraryShootTreeNode items by name, ignoring case.
 * 3. LibraryImportTreeNode items by import date, newest first.
 */
public class LibraryNavTreeViewerComparator extends ViewerComparator {

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static final List navNodeOrder = 
      Arrays.asList(
          LibraryNavTreeNode.ENTIRE_LIBRARY,
          LibraryNavTreeNode.LAST_IMPORT,
          LibraryNavTreeNode.ADDON_STORE,
          LibraryNavTreeNode.COLLECTIONS,
          LibraryNavTreeNode.IMPORTS);
          

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public int compare(Viewer viewer, Object e1, Object e2) {
    if (e1 instanceof LibraryNavTreeNode) {
      // Must be only one set of root elements in tree
      PGAssert.assertTrue("", e2 instanceof LibraryNavTreeNode);
  
      int index1 = navNodeOrder.indexOf(e1);
      PGAssert.assertTrue("", index1 >= 0);
      
      int index2 = navNodeOrder.indexOf(e2);
      PGAssert.assertTrue("", index2 >= 0);
      
      return index1 - index2;
    } else if (e1 instanceof LibraryShootTreeNode) {
      PGAssert.assertTrue("", e2 instanceof LibraryShootTreeNode);
      
      LibraryShootTreeNode item1 = (LibraryShootTreeNode) e1;
      LibraryShootTreeNode item2 = (LibraryShootTreeNode) e2;
      return String.CASE_INSENSITIVE_ORDER.compare(item1.getShootName(), item2.getShootName());
    } else {
      LibraryImportTreeNode item1 = (LibraryImportTreeNode) e1;
      LibraryImportTreeNode item2 = (LibraryImportTreeNode) e2;
      return item2.getImportDate().compareTo(item1.getImportDate());
    }
  }
}
