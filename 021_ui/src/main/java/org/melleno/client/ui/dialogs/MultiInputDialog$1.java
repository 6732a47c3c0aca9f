package org.melleno.client.ui.dialogs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class MultiInputDialog$1 implements ModifyListener
{
	private MultiInputDialog owner;

	MultiInputDialog$1(MultiInputDialog dialog)
	{
		this.owner = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e)
	{
		if (!owner.thirdText.isDisposed())
		{
			owner.thirdValue = owner.thirdText.getText();
		}

		owner.validateInput();
	}
};
