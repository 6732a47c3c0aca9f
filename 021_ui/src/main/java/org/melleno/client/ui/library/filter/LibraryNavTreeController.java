package org.melleno.client.ui.library.filter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.IShootModelDelta;
import org.melleno.client.model.delta.ShootCreatedModelDelta;
import org.melleno.client.model.delta.ShootDeletedModelDelta;
import org.melleno.client.model.delta.ShootMovedModelDelta;
import org.melleno.client.model.delta.ShootRenamedModelDelta;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.ui.library.filter.providers.ImportsContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryImportTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.library.filter.providers.ShootsContentProvider;
import org.melleno.client.ui.library.navspec.LibraryAllImagesNavSpec;
import org.melleno.client.ui.library.navspec.LibraryImportsNavSpec;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;
import org.melleno.client.ui.runtime.DisplayRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryNavTreeController
{
	Logger logger = LoggerFactory.getLogger(getClass());
	
	/*
	 * Set once init() has built the full tree.
	 */
	private boolean initialized;
	
	private String currentFilter;
	
	NodeTree fullTree;

	NodeTree filteredTree;
	
	private Set matchedNodes = new HashSet();
	
	private Pattern whitespacePattern = Pattern.compile("\\s");
	
	private PGStringUtility stringUtility = new PGStringUtility();
	
	/*
	 * Controlled objects
	 */
	TreeViewer viewer;
	private ShootsContentProvider shootsProvider;
	private ImportsContentProvider importsProvider;
	
	public LibraryNavTreeController(
		TreeViewer viewer, ShootsContentProvider shootsProvider, ImportsContentProvider importsProvider)
	{
		this.viewer = viewer;
		this.shootsProvider = shootsProvider;

		IModel model = PGCore.getInstance().getModel();
		model.addChangeListener(new ModelListener());
	}

	public void init()
	{
		PGAssert.assertFalse("", initialized);
		
		this.fullTree = new FullNodeTreeBuilder().createFullTree();
		this.shootsProvider.setContent(fullTree.topLevelNodes);
		
		this.initialized = true;
	}
	
	public void filter(String filter)
	{
		PGAssert.assertTrue("", initialized);
		PGAssert.assertNotNullParameter("", filter);
		
		filter = filter.trim();
		
		/*
		 * No change in filter; nothing more to do.
		 */
		if (filter.equalsIgnoreCase(this.currentFilter)) return;
		
		currentFilter = filter;
		
		/*
		 * If the new filter is empty, clear.
		 */
		if (currentFilter.isEmpty())
		{
			clearFilter();
			return;
		}
		
		logger.debug("Filtering nav tree by : [ \"{}\" ]", currentFilter);
		
		/*
		 * Collect the set of nodes that match the filter terms. 
		 */
		Set newMatchedNodes = new HashSet();
		String[] filterTerms;
		
		if ((filterTerms = splitFilter(currentFilter)) != null && filterTerms.length > 0)
		{
			LibraryNavTreeController$TreeNodeMatcher matcher = new LibraryNavTreeController$TreeNodeMatcher(this);
			newMatchedNodes = matcher.findStrictlyMatchingNodes(filterTerms);
		}
		
		/*
		 * If the found set of nodes to match is equal to the last set found,
		 * nothing more to do.
		 */
		if (newMatchedNodes.equals(matchedNodes)) return;
		
		/*
		 * Apply the filter.
		 */
		FilteredNodeTreeBuilder treeBuilder = new FilteredNodeTreeBuilder(fullTree);
		this.filteredTree = treeBuilder.createFilteredTree(newMatchedNodes);
		
		/*
		 * Show it.
		 */
		showTree(filteredTree);
		
		/*
		 * Expand the nodes to a reasonable level.
		 */
		expandAncestors(newMatchedNodes);
		
		/*
		 * Save the current filter matches.
		 */
		this.matchedNodes = newMatchedNodes;
	}
	
	public void clearFilter()
	{
		PGAssert.assertTrue("", initialized);
		
		logger.debug("Clearing nav tree filter.");
		
		this.currentFilter = null;
		this.matchedNodes = null;
		this.filteredTree = null;
		
		/*
		 * Show it.
		 */
		this.shootsProvider.setContent(fullTree.topLevelNodes);
		
		/*
		 * Refresh tree.
		 */
		this.viewer.refresh();
		
		/*
		 * Expanded the Collections node by default.
		 */
		this.viewer.setExpandedElements(
			new Object[] {
				LibraryNavTreeNode.COLLECTIONS});
	}

	/*
	 * Refresh the tree to reflect the given node set.
	 */
	private void showTree(NodeTree tree)
	{
		/*
		 * Show it.
		 */
		this.shootsProvider.setContent(tree.topLevelNodes);
		
		/*
		 * Refresh tree.
		 */
		this.viewer.refresh();
	}
	
	/*
	 * Split up the filter string by whitespace, and remove empties.
	 */
	String[] splitFilter(String filter)
	{
		String[] terms;
		
		terms = this.stringUtility.split(filter, whitespacePattern, false);
		
		return terms;
	}
	
	/*
	 * Expand ancestors of all the search hit nodes.
	 */
	private void expandAncestors(Set nodes)
	{
		Set selected = nodes;
		Set ancestors = new HashSet();
		
		/*
		 * Find the ancestors of all the selected nodes.
		 */
		LibraryShootTreeNode node;
		for (Iterator i = selected.iterator(); i.hasNext(); )
		{
			/*
			 * TODO Casting this is gross.
			 */
			LibraryShootTreeNode parent; 
			node = (LibraryShootTreeNode) i.next();
			
			/*
			 * Visit the ancestors.
			 */
			for (
				parent = (LibraryShootTreeNode) node.getParent();
				parent != null;
				parent = (LibraryShootTreeNode) parent.getParent())
			{
				ancestors.add(parent);
			}
		}
		
		/*
		 * Make sure we expand the 'Collections' node.
		 */
		Set expandSet;		
		expandSet = new HashSet(ancestors);
		expandSet.add(LibraryNavTreeNode.COLLECTIONS);
		
		/*
		 * Set the expanded nodes.
		 */
		this.viewer.setExpandedElements(expandSet.toArray());
	}
	
	public void applyNavSpec(LibraryNavSpec navSpec)
	{
		try
		{
			if (navSpec instanceof LibraryShootNavSpec)
			{
				/*
				 * Get the shoot id of the nav spec.
				 */
				Long shootId = ((LibraryShootNavSpec) navSpec).getShootId();
				PGAssert.assertNotNull("shootId", shootId);
	
				/*
				 * Find the node in the current tree that matches the nav spec's shoot id.
				 */
				LibraryShootTreeNode node;
				if (currentFilter != null)
				{
					PGAssert.assertNotNull("", this.filteredTree);
					node = (LibraryShootTreeNode) this.filteredTree.idToNodeMap.get(shootId);
				}
				else
				{
					node = (LibraryShootTreeNode) this.fullTree.idToNodeMap.get(shootId);
				}
				
				if (node == null)
				{
					/*
					 * If the node wasn't found, then something is wrong, since the nav spec is
					 * pointing to a node that doesn't exist in the current document.
					 */
					logger.warn("Couldn't find shoot node with id [ {} ] while applying nav spec.", shootId);
			
					return;
				}
				else
				{
					/*
					 * The node was found; now make sure that it's expanded, and then select it.
					 */
					StructuredSelection selection;
					
					selection = new StructuredSelection(new LibraryShootTreeNode[] {node});
					
					/*
					 * Select the node.  With reveal = true, we should get the node's parent
					 * expanded also.
					 */
					this.viewer.expandToLevel(node, 0);
					this.viewer.setSelection(selection, true);
				}
			}
			else if (navSpec instanceof LibraryImportsNavSpec)
			{
				List importIds = ((LibraryImportsNavSpec) navSpec).getImportIds();
				PGAssert.assertTrue("", importIds != null && importIds.size() >= 0);
				
				Long importId = (Long) importIds.get(0);
				
				/*
				 * To select the import by id, we are _NOT_ finding the import node(again?)
				 */
				LibraryImportTreeNode node;
				
				node = new LibraryImportTreeNode(importId, null);
				
				/*
				 * Make sure that it's expanded, and then select it.
				 */
				StructuredSelection selection;
				
				selection = new StructuredSelection(new LibraryImportTreeNode[] {node});
					
				/*
				 * Select the node.
				 */
				this.viewer.expandToLevel(node, 0);
				this.viewer.setSelection(selection, true);
			}
			else if (navSpec instanceof LibraryAllImagesNavSpec)
			{
				/*
				 * Select the 'All Images' node.
				 */
				StructuredSelection selection;
				
				selection = new StructuredSelection(new Object[] {LibraryNavTreeNode.ENTIRE_LIBRARY});
					
				/*
				 * Select the node.
				 */
				this.viewer.setSelection(selection, true);
			}
			else
			{
				return;
			}
		}
		catch (Exception ex)
		{
			logger.warn(
				"Exceptions happened while applying nav spec " + navSpec + ". Cause is: " + ex.getMessage(), ex);
		}
	}
	
	static class NodeTree
	{
		public Set topLevelNodes = new HashSet();
		public Map idToNodeMap = new HashMap();
		
		public void moveNode(long shootId, long newParentId)
		{
			LibraryShootTreeNode node = (LibraryShootTreeNode) this.idToNodeMap.get(shootId);
			LibraryShootTreeNode newParent = (LibraryShootTreeNode) this.idToNodeMap.get(newParentId);
			
			if (node != null)
			{
				LibraryShootTreeNode parent;
				
				if ((parent = (LibraryShootTreeNode) node.getParent()) != null)
				{
					parent.removeChild(node);
				}
				else
				{
					this.topLevelNodes.remove(node);
				}
				
				node.setParent(newParent);
				if (newParent != null)
				{
					newParent.addChild(node);
					return;
				}
				else
				{
					this.topLevelNodes.add(node);
				}
			}
		}
		
		public void renameNode(long shootId, String name)
		{
			LibraryShootTreeNode node;
			
			if ((node = (LibraryShootTreeNode) this.idToNodeMap.get(shootId)) != null)
			{
				node.setShootName(name);
			}
		}
		
		public void deleteNode(long shootId)
		{
			LibraryShootTreeNode node;
			
			if ((node = (LibraryShootTreeNode) this.idToNodeMap.get(shootId)) != null)
			{
				LibraryShootTreeNode parent;
				
				if ((parent = (LibraryShootTreeNode) node.getParent()) != null)
				{
					parent.removeChild(node);
				}
				else
				{
					this.topLevelNodes.remove(node);
				}
				
				this.idToNodeMap.remove(new Long(shootId));
			}
		}
		
		public void createNode(long shootId, String name, Long parentShootId)
		{
			LibraryShootTreeNode node = new LibraryShootTreeNode(shootId, name);
			
			if (parentShootId != null)
			{
				LibraryShootTreeNode parent;
				
				if ((parent = (LibraryShootTreeNode) this.idToNodeMap.get(parentShootId)) != null)
				{
					parent.addChild(node);
					node.setParent(parent);
					this.idToNodeMap.put(shootId, node);
				}
			}
			else
			{
				this.topLevelNodes.add(node);
				this.idToNodeMap.put(shootId, node);
			}
		}
	}
	
	private static class FullNodeTreeBuilder
	{
		NodeTree tree = new NodeTree();
		
		public NodeTree createFullTree()
		{
			/*
			 * We need to fetch all shoots; start the transaction.
			 */
			PGCore.getInstance().getModel().doInTransaction(
				new ITransactionalWorkVoid()
				{
					public void doInTransaction(IModel model)
					{
						IShootManager shootManager;
						shootManager = model.getShootManager();
						IShoot[] topShoots = shootManager.listTopLevelShoots();
						Set nodes = buildNodes(null, topShoots);
						tree.topLevelNodes = nodes;
					}
				});
			
			return tree;
		}
		
		/*
		 * Recursively build a set of library nodes from a set of shoots.
		 */
		final Set buildNodes(LibraryShootTreeNode parent, IShoot[] shoots)
		{
			Set nodes = new HashSet(shoots.length);
	
			for (int i = 0; i < shoots.length; i++)
			{
				IShoot shoot = shoots[i];
				LibraryShootTreeNode nextNode;
				
				nextNode = new LibraryShootTreeNode(shoot.getId(), shoot.getName());
				tree.idToNodeMap.put(shoot.getId(), nextNode);
				nextNode.setParent(parent);
				IShoot[] childShoots;
				childShoots = shoot.listChildShoots();
				Set childNodes = buildNodes(nextNode, childShoots);
				nextNode.setChildren(
					(LibraryShootTreeNode[]) childNodes.toArray(new LibraryShootTreeNode[] {}));
				
				nodes.add(nextNode);
			}
			
			return nodes;
		}
	}

	private static class FilteredNodeTreeBuilder
	{
		private final NodeTree fullTree;
		private Set topLevelNodes = new HashSet();
		private Map nodeById = new HashMap();
		
		public FilteredNodeTreeBuilder(NodeTree fullTree)
		{
			this.fullTree = fullTree;
		}
		
		/**
		 * This action re-creates node-parent hierarchy for the full tree
		 * with the top-level nodes of matched nodes as roots. 
		 * 
		 * @param matchedNodes
		 */
		public NodeTree createFilteredTree(Set matchedNodes)
		{
			/*
			 * For each matched node, add the node as a root, and populate its parents.
			 */		
			for (Iterator i = matchedNodes.iterator(); i.hasNext(); )
			{
				LibraryShootTreeNode matchedNode = (LibraryShootTreeNode) i.next();
				LibraryShootTreeNode lastNode;
				
				/*
				 * Check if we've already seen this node, since different matched siblings 
				 * will result in the same parent up the tree.
				 */
				lastNode = (LibraryShootTreeNode) this.nodeById.get(matchedNode.getShootId());
				
				if (lastNode != null)
				{
					/*
					 * Since we already have this leaf, it means it's a shoot directly matched;
					 * mark it as a hit.
					 */
					lastNode.setHit(true);
					continue;
				}
				else
				{
					/*
					 * This leaf is brand new; create a copy to put into the filtered tree.
					 */
					lastNode = new LibraryShootTreeNode(
						matchedNode.getShootId().longValue(),
						matchedNode.getShootName(),
						true);
					
					/*
					 * Remember.
					 */
					this.nodeById.put(matchedNode.getShootId(), lastNode);
				}
				
				/*
				 * Since we are not at a directly matched shoot, create the parents.
				 */
				for (
					LibraryShootTreeNode parent = (LibraryShootTreeNode) matchedNode.getParent();
					parent != null;
					parent = (LibraryShootTreeNode) parent.getParent())
				{
					LibraryShootTreeNode parentCopy;
					parentCopy = (LibraryShootTreeNode) this.nodeById.get(parent.getShootId());
					
					if (parentCopy == null)
					{
						parentCopy = new LibraryShootTreeNode(
							parent.getShootId().longValue(), parent.getShootName(), false);
						
						this.nodeById.put(parent.getShootId(), parentCopy);
					}
					
					/*
					 * Populate the link between parent and child.
					 */
					parentCopy.addChild(lastNode);
					lastNode.setParent(parentCopy);
					lastNode = parentCopy;
				}
				
				/*
				 * By this point, we should be at the root; register it with the tree.
				 */
				this.topLevelNodes.add(lastNode);
			}
			
			/*
			 * Assemble all the nodes with children from the full tree.
			 */
			LibraryShootTreeNode[] topNodes;
			topNodes = (LibraryShootTreeNode[])
				this.topLevelNodes.toArray(
					new LibraryShootTreeNode[this.topLevelNodes.size()]);
			
			pruneNodes(topNodes);
			
			NodeTree filteredTree = new NodeTree();
			filteredTree.topLevelNodes = this.topLevelNodes;
			filteredTree.idToNodeMap = this.nodeById;
			
			return filteredTree;
		}
		
		private void pruneNodes(LibraryShootTreeNode[] nodes)
		{
			for (int i = 0; i < nodes.length; i++)
			{
				pruneNode(nodes[i]);
			}
		}
		
		private void pruneNode(LibraryShootTreeNode node)
		{
			/*
			 * If the current node doesn't have children in the full tree,
			 * we are done prunning.
			 */
			LibraryShootTreeNode fullNode;
			
			fullNode = (LibraryShootTreeNode) this.fullTree.idToNodeMap.get(node.getShootId());
			
			LibraryShootTreeNode[] children = (LibraryShootTreeNode[]) fullNode.getChildren();
			if (children == null || children.length == 0) return;
			
			/*
			 * Now, for each child of the full node, check if there is a corresponding node in the
			 * current filtered tree.  If so, use that.  If not, graft the entire full node tree
			 * onto this node.
			 */
			LibraryShootTreeNode[] nodeChildren = (LibraryShootTreeNode[]) node.getChildren();
			
			/*
			 * If we're at a hit, then we want to ensure that the entire hit's subtree
			 * is copied.  If we're not at a hit, then we are just filling out a path
			 * between a hit and the root; we don't need to copy the entire subtree.
			 */
			if (node.isHit())
			{
				for (int i = 0; i < children.length; i++)
				{
					LibraryShootTreeNode fullChild = children[i];
					if (node.hasChild(fullChild))
					{
						/*
						 * Trim it.
						 */
						LibraryShootTreeNode match = null;
						
						for (int j = 0; j < nodeChildren.length; j++)
						{
							if (!nodeChildren[j].equals(fullChild)) continue;
							
							match = nodeChildren[j];
							break;
						}
						
						pruneNode(match);
					}
					else
					{
						LibraryShootTreeNode copy;
						copy = copySubtree(fullChild);
						copy.setParent(node);
						node.addChild(copy);
					}
				}
			}
			else
			{
				/*
				 * If we're not at a hit, keep recursing.
				 */
				for (int i = 0; i < nodeChildren.length; i++)
				{
					pruneNode(nodeChildren[i]);
				}
			}
		}
		
		private LibraryShootTreeNode copySubtree(LibraryShootTreeNode fullSubtree)
		{
			LibraryShootTreeNode copy =
				new LibraryShootTreeNode(fullSubtree.getShootId().longValue(), fullSubtree.getShootName());
			this.nodeById.put(copy.getShootId(), copy);
			
			LibraryShootTreeNode[] children =
				(LibraryShootTreeNode[]) fullSubtree.getChildren();
			
			/*
			 * Leaf; just clone it;
			 */
			if (children == null || children.length == 0)
			{
				return copy;
			}
			else
			{
				for (int i = 0; i < children.length; i++)
				{
					LibraryShootTreeNode child = copySubtree(children[i]);
					child.setParent(copy);
					copy.addChild(child);
				}
				
				return copy;
			}
		}
	}

	private class ModelListener implements IModelChangeListener
	{
		public void onModelChanged(IModelDelta delta)
		{
			ModelDeltaProcessor deltaProcessor;
			deltaProcessor = new ModelDeltaProcessor();
			
			boolean isRefreshNeeded = false;
			if (deltaProcessor.isShootModelDelta(delta))
			{
				for (Iterator i = deltaProcessor.getShootModelDeltas(delta).iterator(); i.hasNext(); )
				{
					IShootModelDelta shootDelta = (IShootModelDelta) i.next();
					IShootModelDelta next = shootDelta;
					
					if (next instanceof ShootRenamedModelDelta)
					{
						renameShoot((ShootRenamedModelDelta) next);
						isRefreshNeeded = true;
					}
					else if (next instanceof ShootMovedModelDelta)
					{
						moveShoot((ShootMovedModelDelta) next);
						isRefreshNeeded = true;
					}
					else if (next instanceof ShootDeletedModelDelta)
					{
						deleteShoot((ShootDeletedModelDelta) next);
						isRefreshNeeded = true;
					}
					else if (next instanceof ShootCreatedModelDelta)
					{
						createShoot((ShootCreatedModelDelta) next);
						isRefreshNeeded = true;
					}
				}
			}
			else if (deltaProcessor.isImportCreatedModelDelta(delta))
			{
				isRefreshNeeded = true;
			}
			
			if (isRefreshNeeded)
			{
				DisplayRunner.asyncExec(
					new Runnable()
					{
						public void run()
						{
							viewer.refresh();
						}
					});
			}
		}
		
		private void renameShoot(ShootRenamedModelDelta delta)
		{
			final long shootId;
			shootId = delta.getShootId();
			
			/*
			 * Fetch the shoot from the model.
			 */
			IModel model = PGCore.getInstance().getModel();
			
			String newName = (String) model.doInTransaction(
				new ITransactionalWorkTyped()
				{
					public String doInTransaction(IModel model)
					{
						IShoot shoot;
						
						shoot = model.getShootManager().findShoot(shootId);
						
						return shoot.getName();
					}
				});
	
			fullTree.renameNode(shootId, newName);
			if (filteredTree != null) filteredTree.renameNode(shootId, newName);
		}
		private void moveShoot(ShootMovedModelDelta delta)
		{
			/*
			 * Fetch shoot and new parent id;
			 */
			long shootId;
			long newParentId;
			
			shootId = delta.getShootId();
			newParentId = delta.getNewParentId();
	
			fullTree.moveNode(shootId, newParentId);
			if (filteredTree != null) filteredTree.moveNode(shootId, newParentId);
		}
		
		private void deleteShoot(ShootDeletedModelDelta delta)
		{
			long shootId;
			shootId = delta.getShootId();
	
			fullTree.deleteNode(shootId);
			if (filteredTree != null) filteredTree.deleteNode(shootId);
		}
		
		private void createShoot(ShootCreatedModelDelta delta)
		{
			final long shootId;
			shootId = delta.getShootId();
			
			Long parentShootId = (Long) delta.getParentShootId();
			
			/*
			 * Fetch the shoot from the model.
			 */
			IModel model = PGCore.getInstance().getModel();
			
			String newName = (String) model.doInTransaction(
				new ITransactionalWorkTyped()
				{
					public String doInTransaction(IModel model)
					{
						IShoot shoot;
						
						shoot = model.getShootManager().findShoot(shootId);
						if (shoot == null) return null;
						
						return shoot.getName();
					}
				});
			
			if (newName == null) return;
	
			fullTree.createNode(shootId, newName, parentShootId);
			if (filteredTree != null) filteredTree.createNode(shootId, newName, parentShootId);
		}
	}
	
	private class ShootSearchMatcher
	{
		public Set findStrictlyMatchingNodes(String[] filterTerms)
		{
			/*
			 * No filter; nothing to do.
			 */
			if (filterTerms == null || filterTerms.length <= 0) return new HashSet();
			
			Set matchedNodes = findStrictlyMatchedNodesRecursive(filterTerms);
			
			return matchedNodes;
		}
		
		private Set findStrictlyMatchedNodesRecursive(String[] filterTerms)
		{
			Set matchedNodes = null;
			
			final String nextTerm = filterTerms[0];
			
			logger.debug("Matching nav tree on term : [ \"{}\" ]", nextTerm);
			
			IModel model = PGCore.getInstance().getModel();
			
			matchedNodes = (Set) model.doInTransaction(
				new ITransactionalWorkTyped()
				{
					public Set doInTransaction(IModel model)
					{
						ShootSearch search;
						search = new ShootSearch(nextTerm);
						
						search.filterBy(ShootSearch.FILTER_BY_ALL);
						
						IShoot[] shoots;
						shoots = search.listMatchedShoots();
						
						logger.debug("Matched [ {} ] nodes.", shoots.length);
						
						/*
						 * Convert shoot model domain into nav tree shoot entities.
						 */
						Set nodes = new HashSet();
						IShoot shoot;
						for (int i = 0; i < shoots.length; i++)
						{
							shoot = shoots[i];
						
							nodes.add(
								new LibraryShootTreeNode(
									shoot.getId(), shoot.getName(), true));
						}
						
						return nodes;
					}
				});
			
			/*
			 * When we visited the last term, break;
			 */
			if (filterTerms.length == 1) return matchedNodes;
			
			/*
			 * If the current term matched anything, continue with the remaining terms.
			 */
			if (matchedNodes != null && matchedNodes.size() > 0)
			{
				String[] subTerms = new String[filterTerms.length - 1];
				System.arraycopy(filterTerms, 1, subTerms, 0, subTerms.length);
				
				logger.debug("Term [ {} ] narrowed down to [ {} ] nodes; now using terms [ {} ]",
					new Object[] {
						nextTerm, new Integer(matchedNodes.size()), PGStringUtility.join(subTerms, ", ")});
				return findStrictlyMatchedNodesRecursive(subTerms);
			}
			else
			{
				logger.debug("No nodes found at term [ {} ]; returning empty set.", nextTerm);
				
				/*
				 * We found nothing; match nothing.
				 */
				return new HashSet(0);
			}
		}
	}
}
