/*
 * Builds notification popups on the UI thread for callers that may run on other threads. Each
 * public method wraps the build in a Runnable and passes it to PGUI's asyncExec. The matching
 * create or show method then runs inside that Runnable and builds and opens the popup. The
 * message, welcome and apply-updates builders first look up Display.getCurrent() and throw
 * PGException when it is null. The message and welcome popups read effectiveDelayClose when the
 * Runnable runs, not when it is scheduled, so a setter call made in between still applies.
 */
package org.melleno.client.ui.notification;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.common.PGException;
import org.melleno.client.jobs.MultiImagesJob;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.update.ApplyUpdatesPopup;
import org.melleno.client.ui.infrastructure.notification.MessageNotificationPopup;

/**
 * Helper class to invoke notification popup methods (must be invoked synchronously in the UI thread). 
 * These methods can be safely invoked from any non-UI thread. 
 */
public class NotificationPopupHelper {

	/**
	 * One label for the simple popup, so button index 0 is the only valid default; the array
	 * instance is shared by every simple popup.
	 */
	private static final String[] okButtonLabels = new String[]{"OK"};
	private static final String tutorialUrl = "http://www.tutorial.example:888/";
	/**
	 * Auto-close delay passed to setDelayClose of the message and welcome popups only; it starts
	 * at 0 and is read at build time, not at request time.
	 */
	int effectiveDelayClose = 0;

	public int getEffectiveDelayClose() {
		return effectiveDelayClose;
	}

	public void setEffectiveDelayClose(int effectiveDelayClose) {
		this.effectiveDelayClose = effectiveDelayClose;
	}

	/**
	 * Queues a popup with a single OK button, made the default by index 0.
	 */
	public void simpleNotificationPopup(final String title, final String message) {
		final String[] buttons = okButtonLabels;
		final int index = 0;
		final int delayClose = effectiveDelayClose;
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createMessagePopup(title, message, buttons, index, true);
			}

		};
		PGUI.getInstance().asyncExec(r);
	}
	private void asyncSimpleNotificationPopup(final String title, final String message, final String[] buttons, final int index, final int delayClose) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// the default button index is always 0 here
				createMessagePopup(title, message, buttons, 0, true);
			}

		};
		PGUI.getInstance().asyncExec(r);
	}
	
	/**
	 * Display.getCurrent() returns null on a thread that owns no Display, so this must run inside
	 * the queued Runnable; with doOpen false the caller gets an unopened popup to configure first.
	 */
	private MessageNotificationPopup createMessagePopup(final String title, final String message, final String[] buttons, final int index, final boolean doOpen) {
		Display display = Display.getCurrent();
		if (display == null) {
			throw new PGException("Failed to create notification popup." +
					" Not running on a Display thread. Popup was: " + title + " " + message);
		}
		MessageNotificationPopup popup = new MessageNotificationPopup(display, title, message, buttons, index);
		popup.setDelayClose(effectiveDelayClose);
		if (doOpen) {
			popup.open();
		}
		return popup;
	}

	/**
	 * Queues the welcome popup with fixed text; the tutorial address comes from the tutorialUrl
	 * constant, not from the caller.
	 */
	public void welcomeNotificationPopup() {
		final String title = "Welcome";
		final String message = "To use melleno, you'll need to first import some photos.  \n\n" +
				"Or you can explore melleno functionality by viewing our online tutorial.";
		final int delayClose = effectiveDelayClose;

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createWelcomePopup(title, message, true);
			}
		};
		PGUI.getInstance().asyncExec(r);
	}

	private void asyncWelcomePopup(final String title, final String message, final int delayClose) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createWelcomePopup(title, message, true);
			}
		};
		PGUI.getInstance().asyncExec(r);
	}

	/**
	 * Same thread check as createMessagePopup, then hands tutorialUrl to the popup, which opens it
	 * when its tutorial button is pressed.
	 */
	private WelcomeMessagePopup createWelcomePopup(final String title, final String message, final boolean doOpen) {
		Display display = Display.getCurrent();
		if (display == null) {
			throw new PGException("Failed to create notification popup." +
					" Not running on a Display thread. Popup was: " + title + " " + message);
		}
		WelcomeMessagePopup popup = new WelcomeMessagePopup(display, title, message, tutorialUrl);
		popup.setDelayClose(effectiveDelayClose);
		if (doOpen) {
			popup.open();
		}
		return popup;
	}
	
	public void applyUpdatesPopup() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				createApplyUpdatesPopup();
			}
		};
		PGUI.getInstance().asyncExec(r);
	}

	/**
	 * Static, so it uses no instance state: this popup gets no delay setting and is always opened.
	 */
	private static ApplyUpdatesPopup createApplyUpdatesPopup() {
		Display display = Display.getCurrent();
		if (display == null) {
			throw new PGException("Failed to create Apply updates notification popup. Not running on a Display thread. ");
		}
		ApplyUpdatesPopup popup = new ApplyUpdatesPopup(display);
		popup.open();
		return popup;
	}
	
    /**
     * Queues the error popup; title, message and job are captured as final values, so they must
     * not be changed expecting the queued popup to see it.
     */
    public void multiImagesErrorNotificationPopup(final String title, final String message, final MultiImagesJob job) {
    	final Runnable r = new Runnable() {
			@Override
			public void run() { showMultiImagesErrorPopup(title, message, job); }
		};
		PGUI.getInstance().asyncExec(r);
    }
    
    /**
     * Builds a two-button popup whose default, index 0, is "Show which photos", and passes the job
     * through so the popup itself can act on it.
     */
    private static void showMultiImagesErrorPopup(final String title, final String message, final MultiImagesJob job) {
    	Display display = Display.getCurrent();

    	MultiImagesErrorPopup popup = new MultiImagesErrorPopup(display, title, message, new String[]{ 
    			"Show which photos","Cancel"},	// buttons
    			0, 		// default button index
    			job);
    	popup.open();
    }
}
