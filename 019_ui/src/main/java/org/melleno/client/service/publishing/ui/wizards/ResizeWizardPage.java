/*
 * Lets the user choose the size photos are published at. createControl builds one radio button per
 * option, with each button holding its ResizeSpec, or null for actual size, as widget data. A
 * selection listener copies the chosen button's spec into resizeSpec, which the wizard reads
 * through getResizeSpec.
 */
package org.melleno.client.service.publishing.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.service.publishing.ResizeSpec;

public class ResizeWizardPage extends WizardPage
{
	/**
	 * Null until a sized option is selected, and null again after Actual size is picked.
	 */
	private ResizeSpec resizeSpec;

	public ResizeWizardPage()
	{
		super("Resize page");
		setTitle("Resize before upload");
		setDescription("Choose the size at which to publish the photos.");
	}

	public void createControl(Composite parent)
	{
		Composite contentComposite = new Composite(parent, SWT.BORDER);
		setControl(contentComposite);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10;
		contentComposite.setLayout(layout);
		Button actualSizeRadio = createSizeRadio(contentComposite, " Actual size", null);
		// Selecting a button in code fires no selection event, so resizeSpec stays null, which
		// matches the preselected Actual size.
		actualSizeRadio.setSelection(true);
		createSizeRadio(contentComposite, " 640 x 480 pixels", new ResizeSpec(640, 480));
		createSizeRadio(contentComposite, " 800 x 600 pixels", new ResizeSpec(800, 600));
		createSizeRadio(contentComposite, " 1024 x 768 pixels", new ResizeSpec(1024, 768));
		createSizeRadio(contentComposite, " 1280 x 960 pixels", new ResizeSpec(1280, 960));
		createSizeRadio(contentComposite, " 1600 x 1200 pixels", new ResizeSpec(1600, 1200));
	}

	private Button createSizeRadio(Composite parent, String text, ResizeSpec spec)
	{
		final Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.setToolTipText(text);
		button.setData(spec);
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT sends selection events to the radio being deselected as well, so this check
				// stops that button from overwriting the new choice.
				if (!button.getSelection())
					return;
				
				resizeSpec = (ResizeSpec)button.getData();
			}
		});
		
		return button;
	}

	/**
	 * Returns null when Actual size is chosen.
	 */
	public ResizeSpec getResizeSpec()
	{
		return resizeSpec;
	}

}
