package org.melleno.client.ui.importthumbnail;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetFactory;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

public final class ImportThumbnailWidgetFactory extends ThumbnailWidgetFactory {
	public ImportThumbnailWidgetFactory(ThumbnailPartToolkit toolkit) {
		super(toolkit);
	}

	/**
	 * Create new widget in the given composite and hook selection handling.
	 */
	@Override
	protected final ThumbnailWidget createWidget(Composite content) {
		ThumbnailWidget result = new ThumbnailWidget(content, false);
		hookSelection(result);
		return result;
	}
	
	/**
	 * No context menu is attached to import thumbnails.
	 */
	@Override
	protected final void hookContextMenu(ThumbnailWidget widget) {
	}
	
	/**
	 * No context menu entries for import thumbnails.
	 */
	@Override
	protected final void populateContextMenu(MenuManager menuMgr) {
	}
}
