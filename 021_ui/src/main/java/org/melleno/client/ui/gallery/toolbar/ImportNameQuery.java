/*
 * Runs inside a model transaction to turn an import id into a display name. When the import exists
 * and has a date, the name is the formatted date; otherwise it is the fallback "Import" and a log
 * entry is written. Logging goes through the controller's logger, and the nav spec is kept only
 * for the warning message.
 */
package org.melleno.client.ui.gallery.toolbar;

import java.util.Date;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.property.ImportDisplayableNameFormatter;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;

/**
 * Transactional work piece used to look up and format
 * an import's name.
 * 
 */
final class ImportNameQuery implements ITransactionalWorkTyped {
	private NavToolbarController controller;
	
	private final long importId;
	
	private final LibraryNavSpec navSpec;

	ImportNameQuery(NavToolbarController controller, long importId, LibraryNavSpec navSpec) {
		this.controller = controller;
		this.importId = importId;
		this.navSpec = navSpec;
	}

	/**
	 * A missing import is logged as a warning and an import without a date as an error. Both cases
	 * return the same fallback text instead of failing.
	 */
	private String lookupImportName(IModel model) {
		IImport imp = model.getImportManager().findImport(importId);
		
		String importName;
		if (imp != null) {
			Date date = imp.getDate();
			if (date != null) {
				importName = ImportDisplayableNameFormatter.format(date);
			} else {
				importName = "Import";
				controller.logger.error("null date on import {}.", imp);
			}
			
		} else {
			importName = "Import";
			controller.logger.warn("Couldn find import with id [ {} ] while applying nav spec {}.", importId, navSpec);
		}
		
		return importName;
	}

	/**
	 * Returns the name as an Object; NavToolbarController casts it to String.
	 */
	public Object doInTransaction(IModel model) {
		return lookupImportName(model);
	}
}
