package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ExportSelectedImagesDialog$2 implements ModifyListener
{
	private ExportSelectedImagesDialog owner;

	ExportSelectedImagesDialog$2(ExportSelectedImagesDialog dialog)
	{
		this.owner = dialog;
	}

	@Override
	public void modifyText(ModifyEvent arg0)
	{
		if (owner.pathText.isDisposed())
		{
			return;
		}

		owner.updateOkButton();
	}
}
