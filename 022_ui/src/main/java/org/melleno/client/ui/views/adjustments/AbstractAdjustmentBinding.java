package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.ui.imaging.imageeditor.IImageEditorParamListener;

/**
 * Bi-directional binding between the image editor slider controls and image 
 * parameter data.
 */
abstract public class AbstractAdjustmentBinding implements IImageEditorParamListener {
    
    
    /**
     * The panel containing the controls to which this binding applies.
     */
    private AdjustmentSection panel;
    
    
    
    /**
     * Creates a new binding for the specified section panel.
     *
     * @param panel the section panel
     */
    public AbstractAdjustmentBinding(final AdjustmentSection panel) {
        this.panel = panel;
    }

    
    /**
     * Sets the values for all adjustment controls based on the specified parameter.
     *
     * @param parameter the parameter containing data to assign to controls
     */
    abstract public void loadParameter(final IImageAdjustmentsParameter parameter);


    /**
     * Disables all controls in this binding.
     */
    abstract public void disableControls();

    
    /**
     * Resets all controls in this binding.
     */
    abstract public void resetControls();
    
    
    /**
     * Saves the values for all controls to the specified parameter.
     *
     * @param parameter the parameter to assign control values
     */
    abstract public void saveParameter(final IImageAdjustmentsParameter parameter);

    
    
    /** @inheritDoc */
    @Override
    public void paramChanging(final String paramId) {
        panel.controlsView.getController().onAdjustmentParamChanging();
    }


    /** @inheritDoc */
    @Override
    public void paramChanged(final String paramId, final String description) {
        panel.controlsView.getController().onAdjustmentParamChanged(paramId, description);
    }

}
