/*
 * Keeps the burn/dodge brush's exposure setting in step with the exposure slider of
 * BurnDodgeBrushSection. The section registers one instance both as a slider parameter listener
 * and as an editor mode listener. Either event reads the slider's current value and writes it into
 * the settings of the active BurnDodgeBrushMode.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.imaging.imageeditor.IEditModeSwitchListener;
import org.melleno.client.ui.imaging.imageeditor.IImageEditorParamListener;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge.BurnDodgeBrushMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge.BurnDodgeBrushSettings;

final class BurnDodgeBrushListener implements IEditModeSwitchListener, IImageEditorParamListener
{

    /**
     * Gives access to the section's exposureSlider, which is read on every apply.
     */
    private BurnDodgeBrushSection section;

    BurnDodgeBrushListener(BurnDodgeBrushSection burnDodgeBrushSection)
    {
        section = burnDodgeBrushSection;
    }

    @Override
    public void paramChanged(String paramId, String newValue)
    {            
        // The id must match the one BurnDodgeBrushSection sets on its slider; other parameter
        // changes are ignored.
        if ("org.melleno.imaging.burndodgebrush.exposure".equals(paramId)){
            applyExposure();
        }
    }

    @Override
    public void paramChanging(String paramId)
    {
    }
    
    @Override
    public void modeEntered(EditTool editMode) {
        // Re-applies the slider value on entry so the brush settings match what the slider shows.
        if (editMode == EditTool.BurnDodgeBrush) {
            applyExposure();
        }
    }

    @Override
    public void modeExited(EditTool oldMode)
    {
    }
    
    /**
     * Precondition: the editor's current mode must be a BurnDodgeBrushMode, as the cast below
     * relies on it.
     */
    private void applyExposure() 
    {
        EditMode editMode = ImageEditorController.getInstance().getCurrentMode();
        PGAssert.assertTrue("Must be in the Burn/dodge brush mode", editMode instanceof BurnDodgeBrushMode);
        
        BurnDodgeBrushMode bdMode = (BurnDodgeBrushMode)editMode;
        BurnDodgeBrushSettings bdSettings = (BurnDodgeBrushSettings)bdMode.getSettings();
        bdSettings.setExposure(section.exposureSlider.getAdjustmentValueAsDouble());
    }
}
