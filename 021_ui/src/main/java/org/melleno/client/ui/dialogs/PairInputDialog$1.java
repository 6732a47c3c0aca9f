package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PairInputDialog$1 implements ModifyListener
{
	private PairInputDialog owner;

	PairInputDialog$1(PairInputDialog dialog)
	{
		this.owner = dialog;
	}

	public void modifyText(ModifyEvent e)
	{
		if (!owner.firstText.isDisposed())
		{
			owner.firstValue = owner.firstText.getText();
		}

		owner.validateInput();
	}
};
