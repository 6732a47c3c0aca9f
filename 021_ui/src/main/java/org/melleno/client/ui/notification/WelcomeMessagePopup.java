/*
 * Shows a welcome popup with three buttons (import photos, view tutorial, close) and a "don't show
 * again" check box that starts selected. Pressing import or tutorial first closes the popup, then
 * starts the import action or opens the tutorial link, and afterwards still passes the index to
 * the superclass. Every call to close writes the check box state as "true" or "false" to the
 * welcome DoNotPromptAgain preference.
 */
package org.melleno.client.ui.notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.actions.ImportFromDiskAction;
import org.melleno.client.ui.infrastructure.notification.MessageNotificationPopup;
import org.melleno.client.ui.infrastructure.util.BrowserUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WelcomeMessagePopup extends MessageNotificationPopup {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	private String tutorialUrl;
	private Button dontShowAgainButton;

	/**
	 * These indexes follow the order of BUTTON_LABELS; reordering the labels without changing them
	 * would route presses to the wrong handler.
	 */
	private static final int IMPORT_BUTTON_INDEX = 0;
	private static final int TUTORIAL_BUTTON_INDEX = 1;
	@SuppressWarnings("unused")
	private static final int CLOSE_BUTTON_INDEX = 2;
	private PGPreferencesHelper preferencesHelper;

	private static final String[] BUTTON_LABELS = { "Import photos",
													"View tutorial",
													"Close" };

	/**
	 * Default button index 0 makes "Import photos" the default; the preferences helper is created
	 * here because close needs it.
	 */
	public WelcomeMessagePopup(Display display, String title, String message, String tutorialUrl) {
		super(display, title, message, BUTTON_LABELS, 0);
		this.tutorialUrl = tutorialUrl;
		this.setHeight(200);
		preferencesHelper = PGBootstrap.getInstance().createPreferencesHelper();
	}

	/**
	 * The check box starts selected, so a user who never touches it stores "true" on close; the
	 * grid data aligns it bottom-left and lets it take spare vertical space.
	 */
	protected void createAdditionalContent(Composite parent) {
		dontShowAgainButton = new Button(parent, SWT.CHECK);
		dontShowAgainButton.setText("Don't show this message again. (You can change this setting in Preferences.)  ");
		dontShowAgainButton.setSelection(true);	// default selected
		dontShowAgainButton.setBackground(parent.getBackground());
		GridData gdDone = new GridData(SWT.LEFT, SWT.BOTTOM,
				false, true, 1, 1);
		dontShowAgainButton.setLayoutData(gdDone);
	}

	/**
	 * Index 2, close, has no branch of its own and reaches only the superclass.
	 */
	@Override
	protected void buttonPressed(int buttonIndex) {
		if (buttonIndex == IMPORT_BUTTON_INDEX) {
			importPhotosButtonPressed();
		} else if (buttonIndex == TUTORIAL_BUTTON_INDEX) {
			viewTutorialButtonPressed();
		}
		super.buttonPressed(buttonIndex);
	}

	/**
	 * Closes the popup before running the import action, which is built against the workbench
	 * window active at that moment.
	 */
	protected void importPhotosButtonPressed() {
		setReturnCode(OK);
		close();
		
		ImportFromDiskAction importAction = new ImportFromDiskAction(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow());

		importAction.run();
	}

	/**
	 * A null or empty tutorialUrl only logs at debug level; the popup still closes.
	 */
	protected void viewTutorialButtonPressed() {
		setReturnCode(OK);
		close();
		if (PGStringUtility.isNonEmptyString(tutorialUrl)) {
			BrowserUtil.openLink(tutorialUrl);
		} else {
			log.debug("Cannot open tutorial because no tutorialUrl is provided.  Just close popup.");
		}
	}

	@Override
	public boolean close() {
		// Relies on createAdditionalContent having created the check box; a close before that
		// would throw NullPointerException here.
		boolean dontShowAgain = dontShowAgainButton.getSelection();
		
		String dontShowAgainSettingValue = Boolean.toString(dontShowAgain);
		preferencesHelper.setPreference("org.melleno.client.welcome.DoNotPromptAgain", dontShowAgainSettingValue);
		// The preference is written before the superclass closes, while the check box widget can
		// still be read.
		boolean closed = super.close();
		return closed;
	}
	
}
