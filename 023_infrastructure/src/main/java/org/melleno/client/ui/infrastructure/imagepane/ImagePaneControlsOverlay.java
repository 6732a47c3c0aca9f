package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.imagepane.overlays.IImagePaneOverlay;
import org.melleno.client.ui.infrastructure.widgets.rating.RatingControlSwing;

/**
 * Overlay for image pane controls
 *
 */
public class ImagePaneControlsOverlay extends JPanel {
	private static final long serialVersionUID = -8119889811283811361L;

	/**
	 * Overlay panel object
	 */
	private JPanel overlayPanel;

	/**
	 * The rating stars that can be shown on the image pane
	 */
	private RatingControlSwing ratingControl;

	/**
	 * Sets the overlay to paint - may be null
	 */
	private IImagePaneOverlay overlay;

	/**
	 * Constructs the image pane controls overlay
	 */
	public ImagePaneControlsOverlay() {

		/*
		 * Use the usual initLayout
		 */
		initLayout();
	}

	/**
	 * Initializes the layout.
	 *
	 * @internal called on construction
	 */
	private void initLayout() {
		setOpaque(false);
		overlayPanel = new JPanel();
		overlayPanel.setOpaque(false);
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT, 2, 1);
		overlayPanel.setLayout(layout);
		overlayPanel.setVisible(true);
		ratingControl = new RatingControlSwing(0);
		overlayPanel.add(ratingControl);
		overlayPanel.validate();
		add(overlayPanel);

		/*
		 * Set the size of the overlay panel based on the size of the rating control
		 */
		Dimension ratingControlPreferredSize = ratingControl.getPreferredSize();
		overlayPanel.setSize(ratingControlPreferredSize.width+2, ratingControlPreferredSize.height+2);

		/*
		 * Position the overlay panel along the bottom along all of our dimensions
		 */
		SpringLayout layout2 = new SpringLayout();
		layout2.putConstraint(SpringLayout.EAST,overlayPanel,0,SpringLayout.EAST,this);
		layout2.putConstraint(SpringLayout.SOUTH,overlayPanel,-2,SpringLayout.SOUTH,this);
		layout2.putConstraint(SpringLayout.WEST,overlayPanel,0,SpringLayout.WEST,this);
		setLayout(layout2);

		/*
		 * Start with the panel hidden
		 */
		if (overlayPanel.isVisible()) {
			overlayPanel.setVisible(false);
		}
	}

	/**
	 * Hides the overlay control panel if it is visible.
	 *
	 * @param shouldTakeActionOnlyIfVisible Whether to only update the panel's visibility if it is already visible
	 */
	private void hideOverlayPanel(boolean shouldTakeActionOnlyIfVisible) {

		/*
		 * Hide the overlay panel if it is shown
		 */
		if (overlayPanel.isVisible()) {
			overlayPanel.setVisible(false);
		}
	}

	/**
	 * Paints the overlay
	 */
	@Override
	protected void paintComponent(Graphics g) {

		super.paintComponent(g);

		if (overlay != null) {
			PGAssert.assertTrue("", g instanceof Graphics2D); //$NON-NLS-1$
			overlay.paintOverlay((Graphics2D)g);
		}
	}

	/**
	 * Sets the overlay to paint - may be null
	 *
	 * @param overlay The overlay to paint
	 */
	public void setOverlay(IImagePaneOverlay overlay) {
		this.overlay = overlay;
	}

	/**
	 * @return the ratingControl
	 */
	public RatingControlSwing getRatingControl() {
		return ratingControl;
	}

	/**
	 * Disposes this overlay
	 */
	public void dispose() {
		// Nothing to dispose
	}
}
