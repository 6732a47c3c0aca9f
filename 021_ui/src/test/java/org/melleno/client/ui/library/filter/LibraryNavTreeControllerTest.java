/*
 * Tests the library navigation tree: its top nodes, the nested albums under the collections node,
 * the import nodes and the quick-find filter. The setup creates Travel > (Italy > Rome, Spain) and
 * Family plus one import in a transaction. It then builds a TreeViewer on the shared shell, wires
 * the controller to the two content providers and calls init, and only after that sets the
 * combined content provider and the input. The tests read the tree back through the viewer's
 * content provider, finding albums by name and comparing sorted name lists.
 */
package org.melleno.client.ui.library.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.library.filter.providers.ImportsContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryImportTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.library.filter.providers.ShootsContentProvider;

public class LibraryNavTreeControllerTest extends CoreTestSupport {

	private TreeViewer viewer;
	private LibraryNavTreeController controller;
	/**
	 * Id of the single import made in the setup, compared with the id held by the import node.
	 */
	private long importId;

	@Before
	public void buildLibraryAndTree() {
		// Travel > (Italy > Rome, Spain), Family; one import
		importId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				IShootManager shoots = model.getShootManager();
				// A null parent makes a top-level album.
				IShoot travel = shoots.createShoot(null, "Travel");
				// The inner call makes Italy under Travel, and the outer one makes Rome under
				// Italy.
				shoots.createShoot(shoots.createShoot(travel, "Italy"), "Rome");
				shoots.createShoot(travel, "Spain");
				shoots.createShoot(null, "Family");
				return model.getImportManager().createImport("an import").getId();
			}
		});

		viewer = new TreeViewer(shell);
		ShootsContentProvider shootsProvider = new ShootsContentProvider();
		ImportsContentProvider importsProvider = new ImportsContentProvider();
		controller = new LibraryNavTreeController(viewer, shootsProvider, importsProvider);
		controller.init();
		viewer.setContentProvider(new LibraryNavTreeContentProvider(shootsProvider, importsProvider));
		// The test object itself is the tree input, and the tests pass it again to getElements.
		viewer.setInput(this);
	}

	@Test
	public void theTreeHoldsTheNestedAlbumsAndTheImports() {
		// The top level holds exactly the LibraryNavTreeNode constants, in their declaration
		// order.
		assertArrayEquals(LibraryNavTreeNode.values(), provider().getElements(this));
		assertEquals("[Family, Travel]", names(provider().getChildren(LibraryNavTreeNode.COLLECTIONS)).toString());
		LibraryShootTreeNode travel = album(LibraryNavTreeNode.COLLECTIONS, "Travel");
		assertEquals("[Italy, Spain]", names(provider().getChildren(travel)).toString());
		LibraryShootTreeNode italy = album(travel, "Italy");
		assertEquals("[Rome]", names(provider().getChildren(italy)).toString());
		assertEquals(LibraryNavTreeNode.COLLECTIONS, provider().getParent(travel));
		assertEquals(travel, provider().getParent(italy));

		Object[] imports = provider().getChildren(LibraryNavTreeNode.IMPORTS);
		assertEquals(1, imports.length);
		// getImportId returns a boxed Long, so the primitive id is boxed before the comparison.
		assertEquals(Long.valueOf(importId), ((LibraryImportTreeNode) imports[0]).getImportId());
	}

	@Test
	public void quickFindKeepsTheMatchingAlbumsAndTheirParents() {
		// "rom" matches only Rome, so Travel and Italy stay as its ancestors without being hits,
		// and Family and Spain drop out.
		controller.filter("rom");

		assertEquals("[Travel]", names(provider().getChildren(LibraryNavTreeNode.COLLECTIONS)).toString());
		LibraryShootTreeNode travel = album(LibraryNavTreeNode.COLLECTIONS, "Travel");
		assertEquals("[Italy]", names(provider().getChildren(travel)).toString());
		LibraryShootTreeNode rome = album(album(travel, "Italy"), "Rome");
		assertTrue(rome.isHit());
		assertFalse(travel.isHit());
		// The filter expands the ancestors of a hit in the viewer.
		assertTrue(viewer.getExpandedState(travel));

		// Clearing brings back the whole tree, Family and Spain included.
		controller.clearFilter();
		assertEquals("[Family, Travel]", names(provider().getChildren(LibraryNavTreeNode.COLLECTIONS)).toString());
		assertEquals("[Italy, Spain]", names(provider().getChildren(album(LibraryNavTreeNode.COLLECTIONS, "Travel"))).toString());
	}

	@Test
	public void quickFindKeepsTheAlbumsNestedInAMatchAndNeedsEveryTerm() {
		// "ita" matches Italy, and Rome stays because it lies inside a match.
		controller.filter("ita");
		LibraryShootTreeNode travel = album(LibraryNavTreeNode.COLLECTIONS, "Travel");
		assertEquals("[Italy]", names(provider().getChildren(travel)).toString());
		assertEquals("[Rome]", names(provider().getChildren(album(travel, "Italy"))).toString());

		// no album has a word starting with "ita" and one starting with "rom"
		controller.filter("ita rom");
		assertEquals("[]", names(provider().getChildren(LibraryNavTreeNode.COLLECTIONS)).toString());
	}

	private ITreeContentProvider provider() {
		return (ITreeContentProvider) viewer.getContentProvider();
	}

	/**
	 * Returns the child with exactly this name, or fails the test with an AssertionError. Every
	 * child of the parent must be a shoot node, or the cast throws.
	 */
	private LibraryShootTreeNode album(Object parent, String name) {
		for (Object child : provider().getChildren(parent)) {
			if (((LibraryShootTreeNode) child).getShootName().equals(name)) {
				return (LibraryShootTreeNode) child;
			}
		}
		throw new AssertionError("no album " + name + " under " + parent);
	}

	/**
	 * Casts each node to a shoot node, so it only works on album children, not on the top level or
	 * the imports. Sorting makes the comparisons independent of child order.
	 */
	private static List<String> names(Object[] nodes) {
		List<String> names = new ArrayList<String>();
		for (Object node : nodes) {
			names.add(((LibraryShootTreeNode) node).getShootName());
		}
		Collections.sort(names);
		return names;
	}
}
