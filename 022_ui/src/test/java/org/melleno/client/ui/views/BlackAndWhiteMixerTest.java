/*
 * Builds a Black & White section in a bare shell, adds it to a fresh adjustments view and loads a
 * linked 30/59/11 mix. The test then sets slider values directly and calls the section's param
 * listener as a slider change would, checking the mix the view's controller collects. The shell is
 * disposed in finally so a failing assertion does not leave it open.
 */
package org.melleno.client.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.core.imaging.ImageAdjustmentsParameter;
import org.melleno.client.ui.views.adjustments.BlackAndWhiteAdjustmentSection;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;

/**
 * The Black & White section of the adjustments view, as the view's controller collects it for the editor.
 * Needs a display (xvfb-run).
 */
public class BlackAndWhiteMixerTest {

	/**
	 * Ids passed to paramChanged to say which channel moved.
	 */
	private static final String RED = "org.melleno.imaging.adjustment.grayscale.Red";
	private static final String GREEN = "org.melleno.imaging.adjustment.grayscale.Green";

	@Test
	public void aLinkedChannelMovesTheOtherTwoSoTheSumStaysAndAnUnlinkedOneMovesAlone() {
		Shell shell = new Shell(Display.getDefault());
		try {
			AdjustmentControlsView view = new AdjustmentControlsView();
			BlackAndWhiteAdjustmentSection section = new BlackAndWhiteAdjustmentSection(view, shell);
			// The view's controller collects parameters from its sections, so the section must be
			// added to this list.
			view.adjustmentSections.add(section);
			ImageAdjustmentsParameter shown = new ImageAdjustmentsParameter();
			shown.setGrayscaleMixerEnabled(true);
			shown.setGrayscaleMixerRed(30);
			shown.setGrayscaleMixerGreen(59);
			shown.setGrayscaleMixerBlue(11);
			shown.setGrayscaleMixerRgbLinked(true);
			section.getParamListener().loadParameter(shown);
			// Sliders come back in creation order: index 0 is red, 1 is green.
			List<Control> sliders = find(section.getControl(), ImageEditorSliderControlsComposite.class);

			// red dragged from 30 to 50: green and blue give up 10 each
			((ImageEditorSliderControlsComposite) sliders.get(0)).setAdjustmentValue(50);
			section.getParamListener().paramChanged(RED, "Red");
			// The linked sum is kept: 30 + 59 + 11 = 100 before and 50 + 49 + 1 = 100 after.
			assertMix(view, 50, 49, 1);

			Button link = (Button) find(section.getControl(), Button.class).get(1);
			link.setSelection(false);
			// setSelection sends no Selection event in SWT, so the listeners are notified
			// explicitly.
			link.notifyListeners(SWT.Selection, null);
			((ImageEditorSliderControlsComposite) sliders.get(1)).setAdjustmentValue(20);
			section.getParamListener().paramChanged(GREEN, "Green");
			// Unlinked, green moves alone and red and blue keep their values, leaving a sum of 71.
			assertMix(view, 50, 20, 1);
			assertFalse(view.getController().collectParameters().getGrayscaleMixerRgbLinked());
		} finally {
			shell.dispose();
		}
	}

	private static void assertMix(AdjustmentControlsView view, int red, int green, int blue) {
		IImageAdjustmentsParameter mix = view.getController().collectParameters();
		// The getters return Integer objects, hence the boxed expected values.
		assertEquals(Integer.valueOf(red), mix.getGrayscaleMixerRed());
		assertEquals(Integer.valueOf(green), mix.getGrayscaleMixerGreen());
		assertEquals(Integer.valueOf(blue), mix.getGrayscaleMixerBlue());
	}

	/** The controls of the type under the control, in the order they were made (for buttons: Enable, Link values). */
	private static List<Control> find(Control control, Class<?> type) {
		List<Control> found = new ArrayList<Control>();
		// Depth first; a matching control is returned without searching its children.
		if (type.isInstance(control)) {
			found.add(control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
