package org.melleno.client.ui.infrastructure.awt;

import java.awt.Container;
import java.awt.GraphicsDevice;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AWT frame that takes up the entire screen
 *
 */
public class FullScreenFrame extends JFrame {
	private static final long serialVersionUID = 9028703196867502012L;
	private Logger logger = LoggerFactory.getLogger(getClass());

	private GraphicsDevice device;
	private boolean disposed;

	/**
	 * Constructs full screen frame
	 *
	 * @param device
	 */
	public FullScreenFrame(GraphicsDevice device) {
		super(device.getDefaultConfiguration());
		this.device = device;
	}

	/**
	 * Initializes the full screen frame. Must be called when showing
	 * the full screen frame is desired.
	 *
	 * @param pgMainComposite
	 *            main composite
	 */
	public void init(JPanel pgMainComposite) {

		// Get the content panel
		Container contentPanel = getContentPane();

		// Make ourselves displayable
		contentPanel.add(pgMainComposite);
		setUndecorated(true);
		setResizable(false);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		/*
		 * Some platforms don't support full-screen exclusive mode. In such cases,
		 * the undecorated frame is used as it is.
		 */
		if (device.isFullScreenSupported()) {
			// Set the app to full-screen mode
			device.setFullScreenWindow(this);
		}
		validate();
	}

	/**
	 * Disposes and makes the frame not visible.
	 */
	@Override
	public void dispose() {
		try {
			setVisible(false);
			if (device.isFullScreenSupported()) {
				device.setFullScreenWindow(null);
			}
		} catch (Exception e) {
			logger.warn("Failed to remove full screen window", e); //$NON-NLS-1$
		}
		super.dispose();
		disposed = true;
	}

	/**
	 * Closes full screen view
	 */
	public void close() {

		if (disposed) {
			return;
		}

		dispose();
	}
}
