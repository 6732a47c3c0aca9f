/*
 * Builds the containers of the import thumbnail part: a VirtualCompositeVertical whose inner
 * content composite arranges thumbnails in a wrapping horizontal row layout.
 */
package org.melleno.client.ui.importthumbnail;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.VirtualCompositeVertical;

public final class ImportThumbnailCompositeManager extends
		ThumbnailCompositeManager {
	public ImportThumbnailCompositeManager(ThumbnailPartToolkit toolkit, Composite container) {
		super(toolkit, container);
	}

	@Override
	protected final void createComposites(Composite container) {
		RowLayout rowLayout = getContentCompositeLayout();
		// The virtual composite owns the content composite, so contentComposite is read from it
		// after construction; both fields are inherited from the base manager.
		virtualComposite = new VirtualCompositeVertical(toolkit, container, rowLayout);
		contentComposite = virtualComposite.getContentComposite();
	}
	
	protected final RowLayout getContentCompositeLayout() {
		// Thumbnails flow left to right and wrap onto new rows. They keep their preferred size,
		// sit 10 pixels apart and stay 5 pixels from each edge.
		RowLayout layout = new RowLayout();
		layout.wrap = true;
		layout.pack = true;
		layout.justify = false;
		layout.type = SWT.HORIZONTAL;
		layout.marginLeft = 5;
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginBottom = 5;
		layout.spacing = 10;
		return layout;
	}
}
