/*
 * View holding the film strip. createPartControl builds a gray container, and the first
 * switchContentProvider call builds a StripGalleryToolkit inside it and links its selection
 * handler with the library controller's selection sync in both directions. Later calls only swap
 * the content provider. The background color belongs to the view and is released in dispose.
 */
package org.melleno.client.ui.strip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartSelectionHandler;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;

/**
 * The film strip: one row of thumbnails of the gallery's content, below the main pane.
 * Its selection follows the gallery's.
 */
public class StripView extends ViewPart {

	public static final String ID = "org.melleno.client.ui.strip.StripView";

	private StripGalleryToolkit contentPart;

	private Composite contentComposite;

	private Color backgroundColor;

	public StripView() {
		super();

		// Display.getCurrent() is only non-null on the UI thread, so the view must be constructed
		// there.
		backgroundColor = new Color(Display.getCurrent(), new RGB(103, 103, 103));
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());

		contentComposite = new Composite(parent, SWT.NONE);
		contentComposite.setBackground(backgroundColor);
		contentComposite.setLayout(new FillLayout());
		// An empty tab list keeps keyboard traversal out of the strip.
		contentComposite.setTabList(new Control[0]);
	}

	/**
	 * contentComposite must exist, so createPartControl has to run before the first call.
	 */
	public void switchContentProvider(IGalleryContentProvider contentProvider) {
		if (contentPart == null) {
			contentPart = new StripGalleryToolkit(contentComposite, this, contentProvider);
			contentPart.init();

			ThumbnailPartSelectionSync selectionSyncHub = PGUI.getInstance().getLibraryController().getSelectionSync();
			ThumbnailPartSelectionHandler selectionHandler = contentPart.getSelectionHandler();

			// Registration goes both ways: the handler publishes its selection to the hub, and the
			// hub pushes other views' selections to the handler.
			selectionHandler.registerSelectionSync(selectionSyncHub);
			selectionSyncHub.registerParticipant(selectionHandler);
		} else {
			contentPart.switchContentProvider(contentProvider);
		}

		// Relayout so the new or refilled strip is sized to the container.
		contentComposite.layout(true);
	}

	public void dispose() {
		super.dispose();

		if (contentPart != null) {
			contentPart.dispose();
		}

		backgroundColor.dispose();
	}

	public void setFocus() {
		// Before the first content provider there is nothing to focus.
		if (contentPart != null && contentPart.getCompositeManager() != null) {
			contentPart.getCompositeManager().setFocus();
		}
	}
}
