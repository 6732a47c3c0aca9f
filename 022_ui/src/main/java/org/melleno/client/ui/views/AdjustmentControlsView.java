/*
 * Eclipse view that shows the image adjustment controls as accordion sections and links them to
 * the shared ImageEditorController. createPartControl builds the sections, registers the nested
 * controller with the editor, and republishes page selections through the view's own selection
 * provider. The editor then drives the controller, which either loads a parameter object into
 * every registered section or disables and resets them all. Control changes flow back to the
 * editor as a parameter object gathered from those same sections. The crop section is kept out of
 * that list: the controller only toggles its builder's buttons, and dispose releases it
 * separately.
 */
package org.melleno.client.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.common.PGAssert;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.core.imaging.ImageAdjustmentsParameter;
import org.melleno.client.service.imaging.histogram.IHistogramData;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.infrastructure.viewsection.AbstractViewSection;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;
import org.melleno.client.ui.runtime.BasicSelectionProvider;
import org.melleno.client.ui.runtime.DisplayRunner;
import org.melleno.client.ui.views.adjustmentsections.CropRotateSection;
import org.melleno.client.ui.views.adjustments.AbstractAdjustmentBinding;
import org.melleno.client.ui.views.adjustments.AdjustmentSection;
import org.melleno.client.ui.views.adjustments.BasicAdjustmentSection;
import org.melleno.client.ui.views.adjustments.BlackAndWhiteAdjustmentSection;
import org.melleno.client.ui.views.adjustments.ColorSection;
import org.melleno.client.ui.views.adjustments.ExposureSection;
import org.melleno.client.ui.views.adjustments.HistogramAdjustmentSection;
import org.melleno.client.ui.views.adjustments.SplitToningSection;
import org.melleno.client.ui.views.adjustments.VignettingAdjustmentSection;
import org.melleno.client.ui.views.adjustments.WhiteBalanceSection;

public class AdjustmentControlsView extends ViewPart
{
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "org.melleno.client.ui.views.adjustments.EditAdjustmentsView";

	private AccordionWidget accordion;
	private Color backgroundColor;
	/**
	 * Created with the view itself, so getController returns it even before createPartControl
	 * runs. It reads the view's package-private fields directly.
	 */
	private AdjustmentControlsController controller = new AdjustmentControlsController(this);

	/**
	 * Sections whose bindings take part in loading, saving and resetting parameters, in
	 * registration order. The crop section is never added.
	 */
	List adjustmentSections = new ArrayList();
	HistogramAdjustmentSection histogramSection;
	CropRotateSection cropSection;

	ISelectionProvider selectionProvider;

    /**
     * Debounce delay for onAdjustmentParamChanging, in milliseconds as timerExec takes it.
     */
    private static final int paramChangeDelay = 50;

	// The scheduled parameter-changing notification, if any
	Runnable pendingParamChange;

	public void createPartControl(Composite parent)
	{
		BorderedComposite parentComposite = new BorderedComposite(parent, SWT.NONE, 14, null);
		parentComposite.setLayout(new FillLayout());
		accordion = new AccordionWidget(parentComposite);

		// Owned by this view and released in dispose. It must exist before createSections, because
		// configureSection paints every section with it.
		backgroundColor = new Color(parent.getDisplay(), 195, 195, 195);

		// Both calls need the accordion created above.
		setScrollIncrement();
		createSections();

		// Register the controller with the image editor
		ImageEditorController imageEditor = ImageEditorController.getInstance();
		imageEditor.registerControlsController(controller);

		// Republish workbench selection changes through this view's selection provider
		selectionProvider = new BasicSelectionProvider();
		this.getSite().setSelectionProvider(selectionProvider);

		// Every selection on the workbench page, from any part, is pushed into selectionProvider,
		// so listeners on this view's site see the page's selection.
		getSite().getPage().addSelectionListener(new ISelectionListener()
				{
			public void selectionChanged(IWorkbenchPart part, ISelection sel)
			{
				selectionProvider.setSelection(sel);
			}
				});
	}

	private void createSections()
	{

		// Histogram is the only section that starts expanded. It is also registered, so its
		// binding joins the parameter loops.
		AccordionWidgetSection histogramSection = new AccordionWidgetSection(accordion, "Histogram");
		this.histogramSection = new HistogramAdjustmentSection(this, histogramSection);
		configureSection(histogramSection, this.histogramSection, true);
		registerSection(this.histogramSection);
		 
		// Crop & Rotate is configured but not registered, so populate never loads it and
		// collectParameters never reads it.
		AccordionWidgetSection cropSection = new AccordionWidgetSection(accordion, "Crop & Rotate");
		this.cropSection = new CropRotateSection(this, cropSection);
		configureSection(cropSection, this.cropSection, false);

		AccordionWidgetSection basicSection = new AccordionWidgetSection(accordion, "Basic");
		BasicAdjustmentSection basicAdjustmentSection = new BasicAdjustmentSection(this, basicSection);
		configureSection(basicSection, basicAdjustmentSection, false);
		registerSection(basicAdjustmentSection);

		AccordionWidgetSection exposureSection = new AccordionWidgetSection(accordion, "Exposure");
		ExposureSection exposureAdjustmentSection = new ExposureSection(this, exposureSection);
		configureSection(exposureSection, exposureAdjustmentSection, false);
		registerSection(exposureAdjustmentSection);

		AccordionWidgetSection wbSection = new AccordionWidgetSection(accordion, "White Balance");
		WhiteBalanceSection whiteBalanceSection = new WhiteBalanceSection(this, wbSection);
		configureSection(wbSection, whiteBalanceSection, false);
		registerSection(whiteBalanceSection);

		AccordionWidgetSection colorSection = new AccordionWidgetSection(accordion, "Color");
		ColorSection colorAdjustmentSection = new ColorSection(this, colorSection);
		configureSection(colorSection, colorAdjustmentSection, false);
		registerSection(colorAdjustmentSection);

		AccordionWidgetSection blackAndWhiteSection = new AccordionWidgetSection(accordion, "Black & White");
		BlackAndWhiteAdjustmentSection blackAndWhiteAdjustmentSection = new BlackAndWhiteAdjustmentSection(this, blackAndWhiteSection);
		configureSection(blackAndWhiteSection, blackAndWhiteAdjustmentSection, false);
		registerSection(blackAndWhiteAdjustmentSection);

		AccordionWidgetSection splitToningSection = new AccordionWidgetSection(accordion, "Split Toning");
		SplitToningSection splitToningAdjustmentSection = new SplitToningSection(this, splitToningSection);
		configureSection(splitToningSection, splitToningAdjustmentSection, false);
		registerSection(splitToningAdjustmentSection);

		AccordionWidgetSection vignettingSection = new AccordionWidgetSection(accordion, "Vignetting");
		VignettingAdjustmentSection vignettingAdjustmentSection = new VignettingAdjustmentSection(this, vignettingSection);
		configureSection(vignettingSection, vignettingAdjustmentSection, false);
		registerSection(vignettingAdjustmentSection);
	}

    /**
     * PGAssert rejects a null section before it is added. Duplicates are not checked.
     */
    private void registerSection(AdjustmentSection adjustmentSection)
	{
    	PGAssert.assertNotNullParameter("adjustmentsViewSection", adjustmentSection);
    	adjustmentSections.add(adjustmentSection);
	}

	public void init(IViewSite site) throws PartInitException
    {
	    super.init(site);
    }

	/**
	 * Puts the view section's control into its accordion entry, with the shared background and the
	 * given initial expanded state.
	 */
	private void configureSection(AccordionWidgetSection accordionSection, AbstractViewSection viewSection, boolean expanded)
	{
		accordionSection.setBackground(backgroundColor);
		accordionSection.setControl(viewSection.getControl());
		accordionSection.setExpanded(expanded);
	}
	
	private void setScrollIncrement()
	{
		// The accordion's vertical scrollbar moves 200 per page step.
		accordion.getVerticalBar().setPageIncrement(200);
	}

	public void setFocus()
	{}

	public void dispose()
	{
		super.dispose();

		// Copies the list to an array and disposes each registered section. The crop section and
		// the background colour are disposed after them.
		AdjustmentSection[] adjSections = (AdjustmentSection[])adjustmentSections.toArray(new AdjustmentSection[adjustmentSections.size()]);
		for(int i = 0; i < adjSections.length; i++)
		{
			AdjustmentSection section = adjSections[i];
			section.dispose();
		}

		cropSection.dispose();
		
		backgroundColor.dispose();
	}

	public AdjustmentControlsController getController()
	{
		return controller;
	}

	public static class AdjustmentControlsController
	{
		private AdjustmentControlsView view;

		public AdjustmentControlsController(AdjustmentControlsView view)
	    {
		    super();
		    this.view = view;
	    }

		/**
		 * Enables the crop buttons first. Then each registered section's binding loads its values
		 * from param, in registration order.
		 */
		public void populateAndEnableAdjustmentsControls(IImageAdjustmentsParameter param)
		{
			view.cropSection.getBuilder().enableButtons();

			AdjustmentSection[] adjSections = (AdjustmentSection[])view.adjustmentSections.toArray(new AdjustmentSection[view.adjustmentSections.size()]);
			for(int j = 0; j < adjSections.length; j++)
			{
				AdjustmentSection section = adjSections[j];
				section.getParamListener().loadParameter(param);
			}
		}

		/**
		 * Reverses populate: the crop buttons are turned off, then each binding disables and
		 * resets its controls.
		 */
		public void disableAndResetAdjustmentsControls()
		{
			view.cropSection.getBuilder().disableButtons();

			AdjustmentSection[] adjSections = (AdjustmentSection[])view.adjustmentSections.toArray(new AdjustmentSection[view.adjustmentSections.size()]);
			for(int j = 0; j < adjSections.length; j++)
			{
				AdjustmentSection section = adjSections[j];
				AbstractAdjustmentBinding binding = section.getParamListener();
				binding.disableControls();
				binding.resetControls();
			}
		}

		/**
		 * Each call cancels the runnable still waiting (timerExec with -1) and schedules a new one
		 * for 50 ms later. Calls arriving 20 ms apart therefore send a single adjustmentsChanging,
		 * 50 ms after the last call, with parameters collected when it fires.
		 */
		public void onAdjustmentParamChanging()
		{
			Display display = PlatformUI.getWorkbench().getDisplay();

			// Cancel any pending changing notification before scheduling a new one
	        if(view.pendingParamChange != null)
	        	display.timerExec(-1, view.pendingParamChange);

	        view.pendingParamChange = new Runnable()
	        {
				public void run()
	            {
			        IImageAdjustmentsParameter param = collectParameters();
					
			    	ImageEditorController imageEditor = ImageEditorController.getInstance();
			    	imageEditor.adjustmentsChanging(param);
	            }
	        };

	        display.timerExec(paramChangeDelay, view.pendingParamChange);
		}

		/**
		 * Unlike the changing path, there is no debounce here. Parameters are collected
		 * immediately at call time, and only the notification to the editor, carrying the control
		 * group and name, runs later through DisplayRunner.
		 */
		public void onAdjustmentParamChanged(final String controlGroup, final String controlName)
		{
			// Layer over the notification to allow for async execution.
	        final IImageAdjustmentsParameter param = collectParameters();

			DisplayRunner.asyncExec(new Runnable()
			{
				public void run()
	            {
			    	ImageEditorController imageEditor = ImageEditorController.getInstance();
			    	imageEditor.adjustmentsChanged(controlGroup, controlName, param);
	            }
			});
		}

		/**
		 * Passes the data straight to the histogram section, which exists only once
		 * createPartControl has run.
		 */
		public void updateHistogram(IHistogramData histogramData)
	    {
			view.histogramSection.updateHistogram(histogramData);
	    }

		/**
		 * Builds a fresh parameter object and lets each registered binding write its values into
		 * it. The crop section contributes nothing.
		 */
		final IImageAdjustmentsParameter collectParameters()
		{
	        ImageAdjustmentsParameter param = new ImageAdjustmentsParameter();

			AdjustmentSection[] adjustmentSections = (AdjustmentSection[])view.adjustmentSections.toArray(new AdjustmentSection[view.adjustmentSections.size()]);
			for(int j = 0; j < adjustmentSections.length; j++)
			{
				AdjustmentSection section = adjustmentSections[j];
				AbstractAdjustmentBinding binding = section.getParamListener();
				binding.saveParameter(param);
			}

			return param;
		}
	}
}
