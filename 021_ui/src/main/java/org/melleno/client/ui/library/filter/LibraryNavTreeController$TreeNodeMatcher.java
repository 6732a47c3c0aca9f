/*
 * Finds the nodes in the controller's full tree whose shoot name matches a set of filter terms.
 * The public method copies the top-level nodes into an array and passes them to a recursive walk.
 * The walk trims each node's name, splits it with the controller's splitFilter, tests the pieces
 * against the terms, then descends into the node's children and merges every match into one set. A
 * node matches when each term is a case-insensitive prefix of at least one piece.
 */
package org.melleno.client.ui.library.filter;

import java.util.HashSet;
import java.util.Set;

import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

/**
 * Traverses the tree nodes and finds all matching nodes according to the criteria.
 *
 */
class LibraryNavTreeController$TreeNodeMatcher {

  private LibraryNavTreeController controller;

  LibraryNavTreeController$TreeNodeMatcher(LibraryNavTreeController controller) {
    this.controller = controller;
  }
  
  /**
   * Returns a set of matching nodes. 
   */
  public Set findStrictlyMatchingNodes(String[] strictMatch) {
    // The walk starts at the top-level nodes and gathers matches from every depth. Parents and
    // children are tested independently, so a node and its descendants can all be in the result.
    Set result = 
      doFindStrictlyMatchingNodes(strictMatch, (LibraryShootTreeNode[]) controller.fullTree.topLevelNodes.toArray(new LibraryShootTreeNode[controller.fullTree.topLevelNodes.size()]));
    controller.logger.debug("Matched {} nodes.", Integer.valueOf(result.size()));
    return result;
  }
  
  private Set doFindStrictlyMatchingNodes(String[] strictMatch, LibraryShootTreeNode[] treeNodes) {
    Set result = new HashSet();
    
    for (int i = 0; i < treeNodes.length; i++) {
      LibraryShootTreeNode node = treeNodes[i];
      String nodeLabel = node.getShootName();
      nodeLabel = nodeLabel.trim();
      String[] splitNodeLabel = controller.splitFilter(nodeLabel);

      if (allTermsMatch(strictMatch, splitNodeLabel)) {
        result.add(node);
      }
      
      // Children are searched whether or not the parent matched, and a null child array ends that
      // branch.
      LibraryShootTreeNode[] children = (LibraryShootTreeNode[]) node.getChildren();
      if (children != null) {
        Set directChildren = doFindStrictlyMatchingNodes(strictMatch, children);
        result.addAll(directChildren);
      }
    }
    
    return result;
  }
  
  /**
   * Example: terms {"be","sum"} match pieces {"Beach","Summer"} because each term prefixes some
   * piece. An empty terms array matches every node. An empty pieces array matches only when terms
   * is also empty.
   */
  private static boolean allTermsMatch(String[] terms, String[] compareStrings) {
    for (String strictMatch : terms) {
      boolean strictMatchFound = false;
      for (String compareString : compareStrings) {
        if (compareString.toLowerCase().startsWith(strictMatch.toLowerCase())) {
          strictMatchFound = true;
          break;
        }
      }
      if (!strictMatchFound) {
        return false;
      }
    }
    return true;
  }
}
