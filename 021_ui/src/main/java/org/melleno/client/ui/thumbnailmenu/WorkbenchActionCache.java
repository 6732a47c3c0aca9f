/*
 * Creates workbench actions on demand by reflection and keeps one instance per action class for
 * its owning menu factory. Each action is built with the workbench window that the owner reports
 * when the action is first requested, and is reused on later requests.
 */
package org.melleno.client.ui.thumbnailmenu;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class WorkbenchActionCache {

	private ThumbnailContextMenuFactory owner;

	/**
	 * Maps an action class to the single instance created for it.
	 */
	private Hashtable actionsByClass;

	private Logger logger;

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************

	WorkbenchActionCache(ThumbnailContextMenuFactory owner) {

		this.owner = owner;
		this.logger = LoggerFactory.getLogger(getClass());
		this.actionsByClass = new Hashtable();
	}

	// **************************************************************************
	// PUBLIC INSTANCE METHODS
	// **************************************************************************

	public final IWorkbenchAction getAction(Class clazz) {

		IWorkbenchAction action = (IWorkbenchAction) this.actionsByClass.get(clazz);
		// A cache miss triggers construction; a hit returns the stored instance without asking for
		// the window again.
		if (action == null) {

			// Get the active workbench window
			IWorkbenchWindow window = this.owner.getWorkbenchWindow();

			// Instantiate action
			try {

				Constructor constructor = clazz.getConstructor(new Class[] { IWorkbenchWindow.class });
				Object o = constructor.newInstance(new Object[] { window });
				// The cast is inside the try, so a class that is not an IWorkbenchAction is logged
				// like any other construction failure and yields null.
				action = (IWorkbenchAction) o;
			}

			catch (Exception e) {

				this.logger.error("Couldn't instantiate action of class {}. Cause: {}", clazz, e);
			}

			// Save action for future retrieval
			if (action != null) {

				this.actionsByClass.put(clazz, action);
			}
		}

		return action;
	}
}
