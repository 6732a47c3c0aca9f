/*
 * A transparent panel layered over an image pane that paints up to two centred captions on
 * translucent rounded boxes. One is a fixed loading caption near the top, shown while a flag is
 * set. The other is a transient message near the bottom, which a shared daemon timer clears two
 * seconds after it is set. displayFadingUndoMessage and FaderTask share message, messageVisible
 * and faderTask under lock. Each new message cancels any pending task, so the delay restarts from
 * the latest message.
 */
package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

public class ImagePaneMessageOverlay extends JPanel {

	private static final long serialVersionUID = 2907580596547104375L;
	
	private boolean loading;

	boolean messageVisible;

	private static final String LOADING_MESSAGE = "Loading...";

	/** The fading message. */
    String message;
    
    private static final int FADE_DELAY_MS = 2000;
	
	/**
	 * Shared by every overlay; the true argument makes its thread a daemon, so it never keeps the
	 * JVM alive.
	 */
	private static Timer fadeTimer = new Timer(true);
	
	TimerTask faderTask;
	
	/**
	 * Guards message, messageVisible and faderTask, which the timer thread and the painting thread
	 * both touch.
	 */
	Object lock = new Object();
	
	public ImagePaneMessageOverlay() {
		this.setOpaque(false);
	}
	
	
	public void displayLoadingMessage() {
		loading = true;
		repaint();
	}

	
	public void clearLoadingMessage() {
		loading = false;
		repaint();
	}
	
	
	public void displayFadingUndoMessage(String message) {
		synchronized(lock) {
			// Cancel, and remove an outliving faderTask
			if(faderTask != null) {
				faderTask.cancel();
				faderTask = null;
			}
			
			messageVisible = true;
			this.message = message;
			
			repaint();
			
			// FaderTask synchronizes on the same lock, so it cannot clear this message before this
			// method returns.
			faderTask = new FaderTask(this);
			fadeTimer.schedule(faderTask, FADE_DELAY_MS);
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        paintLoadingMessage(g2);
        paintMessage(g2);

	}

		
	
	private void paintLoadingMessage(Graphics2D g) {
		if(!loading) return;
		FontMetrics fm = g.getFontMetrics();
		int ascent = fm.getMaxAscent();
		int descent = fm.getMaxDescent();
		Rectangle2D bounds = fm.getStringBounds(LOADING_MESSAGE, g);
		// Centres within the clip width: a clip width of 400 and a text width of 60 give x = 200 -
		// 30 = 170.
		int x = (int)(g.getClipBounds().width / 2 - Math.round(bounds.getWidth() / 2));
		int y = 70;
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		g.setColor(new Color(0x000000));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The box reaches 11 px past the text on each side and 6 px above the ascent, so it also
		// covers the shadow drawn one pixel up.
		g.fillRoundRect(x - 11, y - ascent - 5 - 1, (int)bounds.getWidth() + 22, ascent + descent + 10, 12, 10);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(0x000000));
		// A black copy one pixel up-left gives the light grey text a shadow.
		g.drawString(LOADING_MESSAGE, x - 1, y - 1);
		g.setColor(new Color(0xd2d2d2));
		g.drawString(LOADING_MESSAGE, x, y);
	}


	private void paintMessage(Graphics2D g) {
		// Threadlock this for safety
		synchronized(lock) {
			// After FaderTask has run, message is null, so nothing is drawn.
			if(!messageVisible || message == null) return;
			FontMetrics fm = g.getFontMetrics();
			int ascent = fm.getMaxAscent();
			int descent = fm.getMaxDescent();
			Rectangle2D bounds = fm.getStringBounds(message, g);
			int x = (int)(g.getClipBounds().width / 2 - Math.round(bounds.getWidth() / 2));
			// The baseline sits at 90% of the clip height; a 300 px clip gives y = 270.
			int y = (int)(g.getClipBounds().height * .9f);
			
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g.setColor(new Color(0x000000));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.fillRoundRect(x - 11, y - ascent - 5 - 1, (int)bounds.getWidth() + 22, ascent + descent + 10, 12, 10);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setComposite(AlphaComposite.Src);
			g.setColor(new Color(0x000000));
			g.drawString(message, x - 1, y - 1);
			g.setColor(new Color(0xd2d2d2));
			g.drawString(message, x, y);
		}
	}


	
}
