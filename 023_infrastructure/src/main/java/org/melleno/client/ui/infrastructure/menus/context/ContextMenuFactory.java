/*
 * Builds JFace context menus for SWT controls and, for table and tree viewers, registers them with
 * a workbench part site so that contributed actions can appear. Both viewer overloads delegate to
 * the control overload, then register the manager it returns.
 */
package org.melleno.client.ui.infrastructure.menus.context;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;

public class ContextMenuFactory {


	public MenuManager createContextMenu(String menuManagerText, Control control) {
		MenuManager menuManager = new MenuManager(menuManagerText);
		Menu menu = control.getMenu();
		// A menu already on the control is kept as is; the new manager then creates no menu and
		// gets no additions group.
		if (menu == null) {
			menu = menuManager.createContextMenu(control);			
			// This group is required for adding Contributions to the Context Menu.
			menuManager.add(new Separator("additions"));
		}
		control.setMenu(menu);
		// Other code can fetch this manager from the control under the key
		// MenuManager.class.toString().
		control.setData(MenuManager.class.toString(), menuManager);
		return menuManager;
	}


	public MenuManager createContextMenu(String menuManagerText, TableViewer tableViewer, IWorkbenchPartSite site) {
		MenuManager menuManager = createContextMenu(menuManagerText, tableViewer.getControl());
	    site.registerContextMenu(menuManager, tableViewer);
	    return menuManager;
	}


	public MenuManager createContextMenu(String menuManagerText, TreeViewer treeViewer, IWorkbenchPartSite site) {
		MenuManager menuManager = createContextMenu(menuManagerText, treeViewer.getControl());
		site.registerContextMenu(menuManager, treeViewer);
		return menuManager;
	}	

}
