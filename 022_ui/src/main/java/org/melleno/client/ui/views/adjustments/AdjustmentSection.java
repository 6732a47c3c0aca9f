/*
 * Base for adjustment panel sections: it keeps the binding object that listens to a section's
 * controls and builds a default bordered container. Subclasses assign paramListener in their
 * constructor before building controls, so that each slider they create can register it.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;
import org.melleno.client.ui.views.AdjustmentControlsView;

public abstract class AdjustmentSection extends AbstractImageEditorViewSection
{
	/**
	 * Set by each subclass constructor; every slider added by the subclass registers this object
	 * as its parameter listener.
	 */
	protected AbstractAdjustmentBinding paramListener;

	public AdjustmentSection(AdjustmentControlsView viewComposite)
	{
		super(viewComposite);
	}
	
    protected void createSectionControl(Composite parent)
    {
    	// The default container is a bordered composite laid out as a single column with 2-pixel
    	// margins and 2-pixel spacing between rows; subclasses may replace it with their own
    	// composite and layout instead.
    	sectionComposite = new Composite(parent, SWT.BORDER);
	
	    GridLayout gridLayout = new GridLayout();
	    gridLayout.numColumns = 1;
	    gridLayout.marginBottom = 2;
	    gridLayout.marginRight = 2;
	    gridLayout.marginTop = 2;
	    gridLayout.marginLeft = 2;
	    gridLayout.verticalSpacing = 2;

	    sectionComposite.setLayout(gridLayout);  	
    }
	
	/**
	 * Final, so listeners in this package that cast it to a concrete binding always get the object
	 * the section assigned.
	 */
	public final AbstractAdjustmentBinding getParamListener()
	{
		return paramListener;
	}
	
	@Override
	public void dispose()
	{
		// The superclass is disposed before the composite it created, which also disposes all
		// child controls.
		super.dispose();

		sectionComposite.dispose();
	}
}
