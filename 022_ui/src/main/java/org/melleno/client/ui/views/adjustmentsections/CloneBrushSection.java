/*
 * Builds the clone brush panel shown in the adjustment controls, stacking three controls in one
 * column: a wrapping instruction label, a "Brush settings:" caption, and a brush settings widget
 * bound to EditTool.CloneBrush. The constructor builds the controls straight away, and dispose
 * later releases the brush widget it created.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushSettingsWidget;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;

public final class CloneBrushSection extends AbstractImageEditorViewSection {
	// ===============================================================
	// Constructors
	// ===============================================================

	public CloneBrushSection(final AdjustmentControlsView parentView, final Composite container) {
		// In Java, super must come first. The controls are then created at once inside the given
		// container, so sectionComposite and brushSettings exist as soon as the constructor
		// returns.
		super(parentView);
		createSectionControl(container);
	}
	
	// ===============================================================
	// Publics
	// ===============================================================

	@Override
	public final String getSectionName() {
		return "Clone Brush";
	}
	
	@Override
	public final void dispose() {
		// Only the brush settings widget is released here. This relies on createSectionControl
		// having already run, which the constructor ensures.
		brushSettings.dispose();
	}
	
	// ===============================================================
	// AbstractImageEditorViewSection Protected
	// ===============================================================

	@Override
	protected final void createSectionControl(final Composite parentComposite) {
		this.sectionComposite = new Composite(parentComposite, SWT.NONE);

		// One column with zero outer margins, so the panel runs edge to edge in its container,
		// with 7 pixels between the stacked controls.
		final GridLayout gl1 = new GridLayout();
		gl1.numColumns = 1;
		gl1.marginBottom = 0;
		gl1.marginRight = 0;
		gl1.marginTop = 0;
		gl1.marginLeft = 0;
		gl1.verticalSpacing = 7;

		sectionComposite.setLayout(gl1);
		
		final Label l2 = new Label(sectionComposite, SWT.WRAP);
		final String message2 = "Ctrl+click on the image to set the source. Click and drag to clone pixels from the source to desired location.\n\nPress Enter to finish.\n";
		l2.setText(message2);
		// The instruction label fills and grabs space in both directions, so the wrapped text can
		// use the full width of the panel.
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		l2.setLayoutData(data);

		final Label l3 = new Label(sectionComposite, SWT.NONE);
		l3.setText("Brush settings:");
		final GridData gdl3 = new GridData();
		gdl3.horizontalAlignment = SWT.LEFT;
		l3.setLayoutData(gdl3);

		// The widget is tied to EditTool.CloneBrush and grabs spare space both ways, taking up the
		// rest of the column below the caption.
		brushSettings = new BrushSettingsWidget(sectionComposite, EditTool.CloneBrush);
		final GridData gd = new GridData();
		gd.verticalAlignment = SWT.FILL;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		brushSettings.getControl().setLayoutData(gd);
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private BrushSettingsWidget brushSettings;
	
}
