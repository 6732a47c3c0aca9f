/*
 * Builds the crop panel of the adjustment controls: one grey, wrapping label that explains how to
 * drag out the crop area, how to change its angle by dragging outside it, and that Enter applies
 * it. The constructor builds the control inside the given container. Every instance shares one
 * static label Color.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;

/******************************************************************************
 *                                                                            *
 * CropLevelSection                                                           *
 *                                                                            *
 ******************************************************************************/

public final class CropLevelSection extends AbstractImageEditorViewSection {
	// ===============================================================
	// Constructors
	// ===============================================================
	
	public CropLevelSection(final AdjustmentControlsView parentView, final Composite container) {
		super(parentView);
		// The control is built right after super, so the section composite exists as soon as
		// construction returns.
		createSectionControl(container);
	};

	// ===============================================================
	// Publics
	// ===============================================================

	@Override
	public final String getSectionName() {
		return "Crop";
	}
	
	// ===============================================================
	// AbstractImageEditorViewSection Protected
	// ===============================================================

	@Override
	protected final void createSectionControl(final Composite parentComposite) {
		this.sectionComposite = new Composite(parentComposite, SWT.NONE);
		
		// A single equal-width column with a 7-pixel margin on every side.
		final GridLayout grid = new GridLayout(1, true);
		grid.marginWidth = 7;
		grid.marginHeight = 7;
		sectionComposite.setLayout(grid);
		
		final Label l1 = new Label(sectionComposite, SWT.WRAP);
		l1.setText("Click and drag on the image to define the crop" +
				" area.\n\n" +
				
				"Click and drag outside the crop area to adjust the crop" +
				" angle.\n\n" +
				
				"Press Enter to apply.");
		// labelColor is a static Color on the default display, RGB 67,67,67. It is created once
		// when the class loads and is shared by every instance.
		l1.setForeground(labelColor);
		// Filling and grabbing both ways lets the wrapped text use the full width of the panel.
		final GridData gd5 = new GridData(SWT.FILL, SWT.FILL, true, true);
		l1.setLayoutData(gd5);
	}

	// ===============================================================
	// Statics
	// ===============================================================

	private static final Color labelColor = new Color(Display.getDefault(), new RGB(67,67,67));
	
}
