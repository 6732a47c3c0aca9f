package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PairInputDialog$2 implements ModifyListener
{
	private PairInputDialog owner;

	PairInputDialog$2(PairInputDialog dialog)
	{
		this.owner = dialog;
	}

	public void modifyText(ModifyEvent e)
	{
		if (!owner.secondText.isDisposed())
		{
			owner.secondValue = owner.secondText.getText();
		}

		owner.validateInput();
	}
};
