package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ExportSelectedImagesDialog$3 extends FocusAdapter
{
	private ExportSelectedImagesDialog owner;

	ExportSelectedImagesDialog$3(ExportSelectedImagesDialog dialog)
	{
		this.owner = dialog;

	}

	@Override
	public void focusGained(FocusEvent arg0)
	{
		if (owner.pathText.isDisposed())
		{
			return;
		}

		owner.pathText.selectAll();
	}
}
