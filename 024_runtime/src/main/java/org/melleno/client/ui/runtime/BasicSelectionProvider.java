/*
 * Holds one selection and a set of listeners for JFace selection changes. Setting the selection
 * only stores it; listeners are told only when fireSelectionChanged is called, so callers set the
 * selection first and then fire.
 */
package org.melleno.client.ui.runtime;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicSelectionProvider implements ISelectionProvider {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	private ISelection selection;
	/**
	 * Being a set, the same listener added twice is registered once; null listeners are ignored on
	 * add and remove.
	 */
	private HashSet<ISelectionChangedListener> listeners = new HashSet<ISelectionChangedListener>();

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {		
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public ISelection getSelection() {		
		return selection;
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}

	@Override
	public void setSelection(ISelection selection) {
		this.selection = selection;		
	}
	
	public void fireSelectionChanged() {		
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without breaking this loop.
		HashSet<ISelectionChangedListener> listenersCopy = (HashSet<ISelectionChangedListener>) listeners.clone();
		for (ISelectionChangedListener listener : listenersCopy) {
			try {
				// Each listener gets its own event carrying the current selection; an exception
				// from one is logged and the rest are still notified.
				SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
				listener.selectionChanged(event);				
			} catch (Exception e) {
				log.error(getClass().getSimpleName() + " Failed to fire selection changed listener: " + listener + "  for selection: " + selection + " due to exception in selection listener. Cause: ", e);
			}
		}
	}

}
