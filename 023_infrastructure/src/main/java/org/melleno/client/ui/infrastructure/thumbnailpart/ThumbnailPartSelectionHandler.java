/*
 * Tracks the current thumbnail selection of a gallery part, turns mouse clicks, key presses and
 * image removals into new selections, and publishes them to JFace listeners, the widget manager
 * and a registered selection sync. Each input goes through the subclass-supplied
 * ThumbnailPartSelectionProcessor, which computes a new selection from the current one.
 * changeSelection then stores the result, repaints the affected widgets and pushes it to the sync.
 * Listener notification is deferred and coalesced on the SWT display timer, and it happens only
 * while the owning part is active, or always when there is no part. The constructor registers the
 * handler with the part site and the content provider, and dispose undoes both registrations.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.IDisposable;
import org.melleno.client.common.PGException;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.content.delta.ImageRemovedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelectionSyncParticipant;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionProcessor;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the selection of a thumbnail part, driven by mouse and keyboard
 * input, and provides it to the workbench and to synchronized parts.
 */
public abstract class ThumbnailPartSelectionHandler
	implements ISelectionProvider, IDisposable, IThumbnailPartSelectionSyncParticipant {

	Logger logger = LoggerFactory.getLogger(this.getClass());

	ThumbnailPartToolkit toolkit;

	private IWorkbenchPart workbenchPart;

	/**
	 * Starts as an empty selection assigned directly, so no listener is notified for the initial
	 * state; later changes go through setSelection.
	 */
	IThumbnailPartSelection currentSelection = new ThumbnailPartSelection();

	ThumbnailPartSelectionProcessor selectionProcessor;

	/**
	 * Holds ISelectionChangedListener instances; ArrayList keeps duplicates, so a listener added
	 * twice is notified twice.
	 */
	private List listeners = new ArrayList();

	/**
	 * The notification runnable currently scheduled on the display timer, kept so the next fire
	 * can cancel it before it runs.
	 */
	private Runnable deferredNotification;

	/**
	 * Debounce window: a scheduled notification runs only if no newer selection is fired within
	 * these milliseconds.
	 */
	private static final int DELAY_MS = 300;

	private IAction selectAllAction;

	private IGalleryContentChangeListener contentChangeListener;

	private ThumbnailPartSelectionSync selectionSync;

	/**
	 * Precondition: toolkit and its content provider are non-null. The processor is created before
	 * the content listener is registered, so a removal delta always finds a processor. The
	 * abstract createSelectionProcessor runs here, before the subclass's own field initializers
	 * and constructor body.
	 */
	public ThumbnailPartSelectionHandler(ThumbnailPartToolkit toolkit, IWorkbenchPart workbenchPart) {
		this.toolkit = toolkit;
		this.workbenchPart = workbenchPart;
		if (workbenchPart != null) {
			workbenchPart.getSite().setSelectionProvider(this);
		}

		IGalleryContentProvider contentProvider = toolkit.getContentProvider();
		this.selectionProcessor = createSelectionProcessor(contentProvider);

		recreateSelectAllAction();

		this.contentChangeListener = new ContentChangeListener(this);
		contentProvider.addContentChangeListener(this.contentChangeListener);
	}

	final void resetSelection() {
		initSelection();
	}

	/**
	 * Builds a fresh processor from the toolkit's current content provider, then resets to an
	 * empty selection through changeSelection, so widgets, sync and listeners follow.
	 */
	final void recreateSelectionProcessor() {
		this.selectionProcessor = createSelectionProcessor(toolkit.getContentProvider());
		initSelection();
	}

	/**
	 * The default clears to an empty selection, which still triggers widget updates, the sync and
	 * a deferred notification.
	 */
	protected void initSelection() {
		changeSelection(new ThumbnailPartSelection());
	}

	protected abstract ThumbnailPartSelectionProcessor createSelectionProcessor(
			IGalleryContentProvider contentProvider);

	@Override
	public void registerSelectionSync(ThumbnailPartSelectionSync sync) {
		this.selectionSync = sync;
	}

	/**
	 * previousSelection must be captured before setSelection overwrites currentSelection, or the
	 * widget manager could not tell which thumbnails to unmark. The sync is told last, after this
	 * part's own state and widgets agree.
	 */
	protected void changeSelection(IThumbnailPartSelection selection) {
		IThumbnailPartSelection previousSelection = this.currentSelection;
		setSelection(selection);
		toolkit.getWidgetManager().updateSelection(previousSelection, selection);
		if (selectionSync != null) {
			selectionSync.syncSelectionFrom(this);
		}
	}

	@Override
	public void syncSelectionTo(IThumbnailPartSelection selection) {
		logger.trace("syncSelectionTo() with {}.", selection);
		IThumbnailPartSelection previousSelection = this.currentSelection;
		setSelection(selection);
		toolkit.getWidgetManager().updateSelection(previousSelection, selection);
		toolkit.getCompositeManager().showActiveWidget();
	}

	private void recreateSelectAllAction() {
		this.selectAllAction = new Action() {
			public void run() {
				selectAll();
			}
		};
	}

	public IAction getSelectAllAction() {
		return this.selectAllAction;
	}

	/**
	 * Coalesces notifications: any pending runnable is cancelled (timerExec with a negative delay)
	 * and a new one is scheduled DELAY_MS later. Example: selections fired at t=0 ms and t=100 ms
	 * cancel the first run, and listeners receive only the second selection at about t=400 ms. SWT
	 * requires timerExec to be called on the UI thread.
	 */
	private void fireSelectionChanged(final ISelection selection) {
		final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);

		// Snapshot taken now, so listeners added or removed before the timer fires do not affect
		// this delivery.
		Object[] listeners = this.listeners.toArray();
		logger.trace("Firing selection changed to {} listeners in deferred fashion.", listeners.length);
		Display display = PlatformUI.getWorkbench().getDisplay();

		if (this.deferredNotification != null) {
			display.timerExec(-1, this.deferredNotification);
		}

		final Object[] _listeners = listeners;
		this.deferredNotification = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < _listeners.length; i++) {
					final ISelectionChangedListener listener = (ISelectionChangedListener) _listeners[i];
					// SafeRunner isolates each listener, so an exception from one is reported and
					// the remaining listeners are still notified.
					SafeRunner.run(new SafeRunnable() {
						public void run() {
							listener.selectionChanged(event);
						}
					});
				}
			}
		};

		display.timerExec(DELAY_MS, this.deferredNotification);
	}

	// ================================================================================
	//
	// ISelectionProvider implementation.
	//
	// ================================================================================

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		// A null listener is ignored here; add performs no such check.
		if (listener == null) {
			return;
		}
		listeners.remove(listener);
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(final ISelection selection) {

		logger.trace("setSelection: [ {} ].", selection);

		// Null also fails this check, so a null selection raises PGException with null in place of
		// the class name.
		if (!(selection instanceof IThumbnailPartSelection)) {
			throw new PGException("Invalid selection type: "
				+ (selection != null ? selection.getClass().toString() : null));
		}

		// Stored before the active-part check, so getSelection returns the new value even when no
		// notification is fired.
		this.currentSelection = (IThumbnailPartSelection) selection;

		/*
		 * Check for active part. If not, don't fire.
		 */
		boolean fire = false;
		// Without a workbench part there is no activity to check, so listeners are always
		// notified.
		if (this.workbenchPart == null) {
			fire = true;
		} else {
			fire = WorkbenchUtil.isPartActive(this.workbenchPart);
		}
		if (fire) {
			fireSelectionChanged(selection);
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	@Override
	public IThumbnailPartSelection getSelection() {
		return this.currentSelection;
	}

	private boolean isPartActive() {
		if (this.workbenchPart == null) {
			return true;
		}
		return WorkbenchUtil.isPartActive(this.workbenchPart);
	}

	public void selectAll() {
		// Routed through the processor and changeSelection like any other change, so widgets, sync
		// and listeners all update.
		changeSelection(this.selectionProcessor.processSelectAll(this.currentSelection));
	}

	public void selectNone() {
		changeSelection(this.selectionProcessor.processSelectNone(this.currentSelection));
	}

	final void attachMouseListener(ThumbnailWidget widget) {
		// Each thumbnail widget gets its own listener instance, all reading and writing this
		// handler's shared selection state.
		widget.addMouseListener(new ThumbnailWidgetMouseListener(this));
	}

	private void attachMouseListener2(ThumbnailWidget widget) {
		widget.addMouseListener(new ThumbnailWidgetMouseListener(this));
	}

	/**
	 * Adds keyboard handling (opening the active image and moving the selection)
	 * to the composite.
	 * 
	 * @param composite
	 */
	public void hookStationaryCompositeKeyListener(Composite composite) {
		// Keys are read from the composite, not the thumbnail widgets, so the composite must hold
		// focus; mouseDown gives it focus.
		composite.addKeyListener(new StationaryCompositeKeyListener(this));
	}

	protected abstract void openImage(IImageHandle imageHandle);

	/**
	 * Unregisters this handler as the part's selection provider and removes the
	 * content change listener from the content provider.
	 */
	public void dispose() {
		if (this.workbenchPart != null) {
			workbenchPart.getSite().setSelectionProvider(null);
		}
		this.toolkit.getContentProvider().removeContentChangeListener(this.contentChangeListener);
	}

	// ================================================================================
	//
	// Listeners.
	//
	// ================================================================================

	class ThumbnailWidgetMouseListener extends MouseAdapter {

		private ThumbnailPartSelectionHandler handler;

		ThumbnailWidgetMouseListener(ThumbnailPartSelectionHandler handler) {
			super();
			this.handler = handler;
		}

		/**
		 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseDoubleClick(MouseEvent event) {
			handler.logger.trace("Mouse double click");
			// Only the left button (1) opens the image; any other button is ignored.
			if (event.button != 1) {
				return;
			}
			// The cast relies on this listener being attached only to ThumbnailWidget instances,
			// as attachMouseListener does.
			final ThumbnailWidget thumbnailWidget = (ThumbnailWidget) event.widget;
			IImageHandle imageHandle = thumbnailWidget.getImageHandle();
			handler.openImage(imageHandle);
		}

		/**
		 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseUp(MouseEvent event) {
			handler.logger.trace("Mouse up");
			final ThumbnailWidget thumbnailWidget = (ThumbnailWidget) event.widget;
			IImageHandle imageHandle = thumbnailWidget.getImageHandle();
			IThumbnailPartSelection selection = null;
			// The right button (3) uses the same processing as a plain left mouseDown; a result
			// equal to the current selection causes no update and no notification.
			if (event.button == 3) {
				selection = handler.selectionProcessor.processClickWithCurrentSelection(
					handler.currentSelection, imageHandle);
				if (selection.equals(handler.currentSelection)) {
					return;
				}
			} else if (event.button == 1) {
				// SHIFT is tested before CTRL, so SHIFT+CTRL acts as a shift-click. Modifier
				// clicks are applied even when the result equals the current selection.
				if ((event.stateMask & SWT.SHIFT) != 0) {
					selection = handler.selectionProcessor.processShiftClick(
						handler.currentSelection, imageHandle);
				} else if ((event.stateMask & SWT.CTRL) != 0) {
					selection = handler.selectionProcessor.processCtrlClick(
						handler.currentSelection, imageHandle);
				} else {
					// A plain left click was already processed in mouseDown with the current
					// selection taken into account; here it is processed again ignoring that
					// selection, and only a differing result triggers a change.
					selection = handler.selectionProcessor.processClickIgnoreCurrentSelection(
						handler.currentSelection, imageHandle);
					if (selection.equals(handler.currentSelection)) {
						return;
					}
				}
			} else {
				// Middle and other buttons change nothing.
				return;
			}

			// Update selection.
			handler.changeSelection(selection);

			// Set focus on active image.
			handler.toolkit.getCompositeManager().showActiveWidget();
		}

		/**
		 * Focuses the composite and, for a left click without SHIFT or CTRL,
		 * applies the click to the current selection. Clicks with modifiers are
		 * handled on mouse up.
		 * 
		 * @param event
		 */
		public void mouseDown(MouseEvent event) {

			handler.logger.trace("Mouse down");

			// Set focus on container.
			handler.toolkit.getCompositeManager().setFocus();

			final ThumbnailWidget thumbnailWidget = (ThumbnailWidget) event.widget;
			IImageHandle imageHandle = thumbnailWidget.getImageHandle();
			IThumbnailPartSelection selection = null;
			// Only an unmodified left press is applied on mouse down; modifier clicks and the
			// right button are applied in mouseUp.
			if (event.button == 1) {
				if ((event.stateMask & SWT.SHIFT) != 0) {
					// Do nothing on mouse down.
					return;
				} else if ((event.stateMask & SWT.CTRL) != 0) {
					// Do nothing on mouse down.
					return;
				} else {
					selection = handler.selectionProcessor.processClickWithCurrentSelection(
						handler.currentSelection, imageHandle);
					// Equal selections skip changeSelection, so there is no repaint, sync or
					// notification.
					if (selection.equals(handler.currentSelection)) {
						// Nothing to do.
						return;
					}
				}
			} else {
				return;
			}

			// Update selection.
			handler.changeSelection(selection);

			// Set focus on active image.
			handler.toolkit.getCompositeManager().showActiveWidget();
		}
	}

	/**
	 * Keyboard navigation for the thumbnail composite. Enter opens the active image, while arrow,
	 * Home and End keys, with or without SHIFT, ask the processor for a new selection. Up and down
	 * also pass the layout's column count, since vertical movement depends on how many thumbnails
	 * form a row.
	 */
	class StationaryCompositeKeyListener extends KeyAdapter {

		private ThumbnailPartSelectionHandler handler;

		StationaryCompositeKeyListener(ThumbnailPartSelectionHandler handler) {
			super();
			this.handler = handler;
		}

		public void keyPressed(KeyEvent event) {
			IThumbnailPartSelection selection = null;

			// Enter is matched by character and all other keys by keyCode, since arrow, Home and
			// End keys carry no character.
			switch (event.character) {
			case '\r':

				/*
				 * Fire with the active image.
				 */
				IImageHandle activeImageHandle = handler.currentSelection.getActive();
				// The active image opens only when it is also selected; an active but deselected
				// image is ignored.
				if (activeImageHandle != null && handler.currentSelection.isSelected(activeImageHandle)) {
					handler.openImage(activeImageHandle);
				}
				break;
			default:
				switch (event.keyCode) {
				case SWT.ARROW_UP:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftUpArrow(handler.currentSelection,
							handler.toolkit.getCompositeManager().getNumColumns());
					} else {
						selection = handler.selectionProcessor.processUpArrow(handler.currentSelection,
							handler.toolkit.getCompositeManager().getNumColumns());
					}
					break;
				case SWT.ARROW_DOWN:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftDownArrow(handler.currentSelection,
							handler.toolkit.getCompositeManager().getNumColumns());
					} else {
						selection = handler.selectionProcessor.processDownArrow(handler.currentSelection,
							handler.toolkit.getCompositeManager().getNumColumns());
					}
					break;
				case SWT.ARROW_LEFT:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftLeftArrow(handler.currentSelection);
					} else {
						selection = handler.selectionProcessor.processLeftArrow(handler.currentSelection);
					}
					break;
				case SWT.ARROW_RIGHT:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftRightArrow(handler.currentSelection);
					} else {
						selection = handler.selectionProcessor.processRightArrow(handler.currentSelection);
					}
					break;
				case SWT.HOME:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftHome(handler.currentSelection);
					} else {
						selection = handler.selectionProcessor.processHome(handler.currentSelection);
					}
					break;
				case SWT.END:
					if ((event.stateMask & SWT.SHIFT) != 0) {
						selection = handler.selectionProcessor.processShiftEnd(handler.currentSelection);
					} else {
						selection = handler.selectionProcessor.processEnd(handler.currentSelection);
					}
					break;
				// Other keys leave selection null, so nothing changes.
				default:
					break;
				}
				// a key the display filter consumed (doit false) has moved the viewer, which the selection follows
				if (selection != null && event.doit) {

					// Update selection.
					handler.changeSelection(selection);

					// Show active image.
					handler.toolkit.getCompositeManager().showActiveWidget();
				}
			}
		}
	}

	/**
	 * Keeps the selection consistent with the gallery: removed images are passed to the processor
	 * and the result is applied through changeSelection. Other delta types, including additions,
	 * are ignored.
	 */
	class ContentChangeListener implements IGalleryContentChangeListener {

		private ThumbnailPartSelectionHandler handler;

		ContentChangeListener(ThumbnailPartSelectionHandler handler) {
			super();
			this.handler = handler;
		}

		public void onContentChanged(IGalleryContentDelta deltas) {
			if (deltas instanceof ImageRemovedContentDelta) {
				ImageRemovedContentDelta delta = (ImageRemovedContentDelta) deltas;
				IImageHandle imageHandle = delta.getImageHandle();
				IThumbnailPartSelection newSelection = this.handler.selectionProcessor.processImageRemoved(
					this.handler.currentSelection, imageHandle);
				this.handler.changeSelection(newSelection);
				return;
			}
			if (deltas instanceof MultiImagesRemovedContentDelta) {
				MultiImagesRemovedContentDelta delta = (MultiImagesRemovedContentDelta) deltas;
				IImageHandle[] imageHandles = delta.getImageHandles();
				// A null or empty removal list is skipped, so no change is applied or fired for
				// it.
				if (imageHandles == null || imageHandles.length == 0) {
					return;
				}
				IThumbnailPartSelection newSelection = this.handler.selectionProcessor.processImagesRemoved(
					this.handler.currentSelection, imageHandles);
				this.handler.changeSelection(newSelection);
				return;
			}
		}
	}
}
