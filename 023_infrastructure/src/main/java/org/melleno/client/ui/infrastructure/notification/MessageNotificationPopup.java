package org.melleno.client.ui.infrastructure.notification;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.mylyn.internal.provisional.commons.ui.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.common.PGException;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;

/**
 * Override of {@link AbstractNotificationPopup}. 
 */
public class MessageNotificationPopup extends AbstractNotificationPopup {		
	
	private static final int HORIZONTAL_DLU_BASE = 4;	
	private static final int VERTICAL_DLU_BASE = 8;	
	
	private FontMetrics fontMetrics;
	
	private String title;
	
	private String message;

	private String[] buttonLabels;

	private int defaultIndex;
	
	private List buttons;

	
	
	/**
	 * @param display
	 */
	public MessageNotificationPopup(Display display, String title, String message, String[] buttonLabels, int defaultIndex) {
		super(display);
		this.title = title;
		this.message = message;
		this.buttonLabels = buttonLabels;
		this.defaultIndex = defaultIndex;
	}	

	
	@Override
	protected String getPopupShellTitle() {
		String superTitle = super.getPopupShellTitle();
		// A null title keeps the superclass title.
		String newPopupShellTitle = (title != null) ? title : superTitle;
		return newPopupShellTitle;
	}


	/**
	 * @see org.eclipse.mylyn.internal.provisional.commons.ui.AbstractNotificationPopup#createContentArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createContentArea(Composite composite) {
		// Must run before the button bar is built. Until fontMetrics is set, every DLU conversion
		// returns 0, so margins, spacing and minimum button widths would collapse.
		initializeDialogUnits(composite);
		createMessageLabel(composite);
		createAdditionalContent(composite);
		createButtonBar(composite);
	}
		

	protected void createAdditionalContent(Composite composite) {
		// Overridden by subclasses if necessary.
	}

		
	protected void createMessageLabel(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(message);
		label.setBackground(parent.getBackground());
		// The label spans one grid column per button label, so buttonLabels must not be null here.
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, buttonLabels.length, 1);
		label.setLayoutData(data);
 	}
	
	
	protected Control createButtonBar(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Starts at zero because createButton adds one column per button, which keeps all buttons
		// on a single row.
		layout.numColumns = 0; // This is incremented when createButton is
		// called
		layout.makeColumnsEqualWidth = true;
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);		
		
		composite.setLayout(layout);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		composite.setBackground(parent.getBackground());

		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		return composite;
	}
	
	
	protected void createButtonsForButtonBar(Composite parent) {
		// create a button for each of the button labels
		buttons = new ArrayList();

		for (int i=0; i<buttonLabels.length; i++) {
			String label = buttonLabels[i];
			boolean isDefault = false;
			// If defaultIndex matches no label index, no button becomes the default.
			if (defaultIndex == i) {
				isDefault = true;
			}
			
			Button button = createButton(parent, i, label, isDefault);			
			buttons.add(button);
		}			
	}
	
	
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		Layout parentLayout = parent.getLayout();
		if (!(parentLayout instanceof GridLayout)) {
			// createButton needs a GridLayout parent because it grows that layout's column count.
			throw new PGException("Parent layout is not of type GridLayout.");
		}
		((GridLayout) parentLayout).numColumns++;
	    
	    Button button = new Button(parent, SWT.PUSH);
	    button.setText(label);
	    // The button index is kept on the widget so the shared listener can report which button
	    // was pressed.
	    button.setData(new Integer(id));
	    button.addSelectionListener(new SelectionAdapter() {
	        @Override
	        public void widgetSelected(SelectionEvent event) {
	            buttonPressed(((Integer) event.widget.getData()).intValue());
	        }
	    });
	    if (defaultButton) {
	        Shell shell = parent.getShell();
	        if (shell != null) {
	            shell.setDefaultButton(button);
	        }
	    }
	    setButtonLayoutData(button);
	    if (defaultButton) {
			button.setFocus();
		}
	    
	    return button;
	}
	
	
	/**
     * Initializes the dialog units.
     * Subclasses may override if they need to do additional dialog unit initialization.
     */
	protected void initializeDialogUnits(Control control) {
		// Compute and store a font metric
        GC gc = new GC(control);
        gc.setFont(JFaceResources.getDialogFont());
        fontMetrics = gc.getFontMetrics();
        // The GC holds a native resource, so it is disposed as soon as the metrics have been read.
        gc.dispose();
	}
	
	
	@Override
	protected void initializeBounds() {		
		// Get the shell bound rectangle
		Rectangle windowBounds = WorkbenchUtil.getActiveWorkbenchWindowSafely().getShell().getBounds();
		// The centre of the active workbench window decides which monitor the popup appears on.
		Point windowCenter = new Point(windowBounds.x + windowBounds.width / 2, windowBounds.y + windowBounds.height / 2);

		// Get the monitor bounds
		Rectangle bestDisplayBounds = null;
		Shell dialogShell = getShell();
		Monitor[] monitors = dialogShell.getDisplay().getMonitors();
		for (int i = 0; i < monitors.length; i++) {
			Monitor monitor = monitors[i];
			Rectangle displayBounds = monitor.getClientArea();
			// The loop does not stop at a match, so if monitors overlap, the last one containing
			// the window center wins.
			if (displayBounds.contains(windowCenter)) {
				bestDisplayBounds = displayBounds;
			}

		}
		// If the window center does not lie on any monitor, fall back to the
		// default bounds.
		if (bestDisplayBounds == null) {
			super.initializeBounds();
			return;
		}

		// Height is measured for the fixed 400-pixel width. The stored height is only ever raised,
		// never lowered.
		int height = dialogShell.computeSize(400, SWT.DEFAULT).y;
		int width = 400;

		if (getHeight() < height) {
			setHeight(height);
		}

		Point size = new Point(width, getHeight());
		dialogShell.setSize(size);
		// Places the popup in the bottom-right corner of the monitor's client area, 5 pixels in
		// from each edge. For example, a client area at x=0 with width 1920 and a popup width of
		// 400 gives x = 1515.
		dialogShell.setLocation(bestDisplayBounds.width + bestDisplayBounds.x - size.x - 5, bestDisplayBounds.height + bestDisplayBounds.y - size.y - 5);
		
	}





	/**
     * Converts vertical dialog unit to pixels. The dialog unit to pixel
     * conversion factor is 8 for a dialog based on the dialog font.
     * Returns 0 if {@link #initializeDialogUnits(Control)} has not been called yet.
     * 
     * @param vdlus
     *            number of vertical dialog units
     * @return number of pixels
     */
    protected int convertVerticalDLUsToPixels(int vdlus) {
        if (fontMetrics == null) {
			return 0;
		}
        
        return convertVerticalDLUsToPixels(fontMetrics, vdlus);
    }


    /**
     * Converts vertical dialog unit to pixels. The dialog unit to pixel
     * conversion factor is 8 for a dialog based on the dialog font.
     * 
     * @param fontMetrics
     *            used in performing the conversion
     * @param vdlus
     *            the number of vertical dialog units
     * @return the number of pixels which the vertical dialog units represent
     */
	public static int convertVerticalDLUsToPixels(FontMetrics fontMetrics, int vdlus) {
        // Adding half the base before dividing rounds to the nearest pixel instead of truncating.
        // For example, a font height of 14 and 5 DLUs gives (70 + 4) / 8 = 9, where 70 / 8 alone
        // would give 8.
        return (fontMetrics.getHeight() * vdlus + VERTICAL_DLU_BASE / 2) / VERTICAL_DLU_BASE;
    }

	
    /**
     * Converts horizontal dialog units to pixels. The dialog unit to pixel
     * conversion factor is 4 for a dialog based on the dialog font.
     * Returns 0 if {@link #initializeDialogUnits(Control)} has not been called yet.
     * 
     * @param hdlus
     *            number of horizontal dialog units
     * @return number of pixels
     */
    protected int convertHorizontalDLUsToPixels(int hdlus) {
        if (fontMetrics == null) {
			return 0;
		}
        return convertHorizontalDLUsToPixels(fontMetrics, hdlus);
    }

    
    /**
     * Converts horizontal dialog units to pixels. The dialog unit to pixel
     * conversion factor is 4 for a dialog based on the dialog font.
     * 
     * @param fn
     *            used in performing the conversion
     * @param dlus
     *            the number of horizontal dialog units
     * @return the number of pixels which the horizontal dialog units represent
     */
    public static int convertHorizontalDLUsToPixels(FontMetrics fn, int dlus) {
        // Rounds to the nearest pixel in the same way. For example, an average char width of 7 and
        // 61 DLUs gives (427 + 2) / 4 = 107.
        return (fn.getAverageCharWidth() * dlus + HORIZONTAL_DLU_BASE / 2)
                / HORIZONTAL_DLU_BASE;
    }
    
    
    private static GridLayout getGridLayout(Composite composite) {
    	Layout layout = composite.getLayout();
    	if (layout instanceof GridLayout) {
    		return (GridLayout) layout;
    	}
    	throw new PGException("Parent layout is not of type GridLayout.");
    }
    
    
    /**
     * Set a button's layout data.
     * 
     * @param button the button to set the data for
     */
    protected void setButtonLayoutData(Button button) {
        GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        
        Point p = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);        
        // Buttons are at least 61 horizontal DLUs wide, or their natural width if that is larger.
        data.widthHint = Math.max(convertHorizontalDLUsToPixels(61), p.x);
        
        button.setLayoutData(data);    	
    }
    
    
    /**
     * Notifies that a button has been pressed.
     * <p>
     * Sets this window's return code to the button's index and closes this window.
     * Subclasses may override.
     * </p>
     * 
     * @param buttonId the index of the button that was pressed 
     */
    protected void buttonPressed(int buttonId) {
        // The return code is the index of the pressed button within buttonLabels.
        setReturnCode(buttonId);
        close();
    }
    
    
    /**
     * Returns the button created by the method <code>createButton</code> 
     * for the specified index.
     *
     * @param index the index of the button to look for
     * @return the button at the index
     */
    protected Button getButton(int index) {
        // buttons is only filled by createButtonsForButtonBar, so this cannot be called before the
        // button bar exists.
        return (Button) buttons.get(index);
    }    
    
    protected int getNumButtons() {
    	// The count comes from the labels, not from the buttons actually created.
    	return buttonLabels.length;
    }
}
