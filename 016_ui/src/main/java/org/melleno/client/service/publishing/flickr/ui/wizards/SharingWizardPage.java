/*
 * Builds a wizard page where the user picks one of three Flickr visibility levels: public,
 * selective to friends and/or family, or private. When a Facebook account exists, the page also
 * offers to post a link to Facebook. createControl creates the widgets and wires listeners that
 * enable the friends/family boxes only under the selective option, keep the page incomplete while
 * selective sharing has no group checked, and show the Facebook option only for public sharing.
 * The hasFacebookAccount flag set there is read again by isPostLinkToFacebook, and every query
 * method reads widget state, so all of them need createControl to have run first.
 */
package org.melleno.client.service.publishing.flickr.ui.wizards;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.ui.accounts.AccountServiceUtil;
import org.melleno.client.ui.accounts.IAccount;

public class SharingWizardPage extends WizardPage {
	private Button shareWithEveryoneRadio;
	private Button shareSelectivelyRadio;
	private Button shareWithFriendsCheck;
	private Button shareWithFamilyCheck;
	private Button dontShareRadio;
	
	/**
	 * Set once in createControl; when false, alsoComposite and postLinkToFacebookCheck stay null,
	 * so each use of them checks this flag first.
	 */
	private boolean hasFacebookAccount;
	private Composite alsoComposite;
	private Button postLinkToFacebookCheck;
	
	public SharingWizardPage() {
		super("Sharing page");
		setTitle("Sharing");
		setDescription("Choose how you would like to share the selected images.");
	}
	
	public void createControl(Composite parent) {

		Composite contentComposite = new Composite(parent, SWT.NONE);
		setControl(contentComposite);
		GridLayout contentCompositeLayout = new GridLayout(1, false);
		contentCompositeLayout.marginLeft = 10;
		contentComposite.setLayout(contentCompositeLayout);

		Label flickrSharingLabel = new Label(contentComposite, SWT.NONE);
		flickrSharingLabel.setText("Flickr sharing:");

		// The three radio buttons share contentComposite as parent, so SWT makes them mutually
		// exclusive; public is the initial choice, which is why the page starts out complete.
		shareWithEveryoneRadio = new Button(contentComposite, SWT.RADIO);
		shareWithEveryoneRadio.setText("Share with everyone (public)");
		shareWithEveryoneRadio.setSelection(true);
		GridData shareWithEveryoneRadioLayoutData = new GridData();
		shareWithEveryoneRadioLayoutData.verticalIndent = 5;
		shareWithEveryoneRadio.setLayoutData(shareWithEveryoneRadioLayoutData);

		shareSelectivelyRadio = new Button(contentComposite, SWT.RADIO);
		shareSelectivelyRadio.setText("Share selectively");

		Composite shareSelectivelyComposite = new Composite(contentComposite, SWT.NONE);
		RowLayout shareSelectivelyCompositeLayout = new RowLayout(SWT.VERTICAL);
		shareSelectivelyComposite.setLayout(shareSelectivelyCompositeLayout);
		shareSelectivelyCompositeLayout.marginLeft = 20;

		shareWithFriendsCheck = new Button(shareSelectivelyComposite, SWT.CHECK);
		shareWithFriendsCheck.setText("Friends can see");
		// Starts disabled because the selective radio starts unselected; the listener at
		// shareSelectivelyRadio toggles both boxes.
		shareWithFriendsCheck.setEnabled(false);

		shareWithFamilyCheck = new Button(shareSelectivelyComposite, SWT.CHECK);
		shareWithFamilyCheck.setText("Family can see");
		shareWithFamilyCheck.setEnabled(false);

		dontShareRadio = new Button(contentComposite, SWT.RADIO);
		dontShareRadio.setText("Don't share (private)");

		List<IAccount> facebookAccounts = new AccountServiceUtil()
				.listAccounts("org.melleno.client.service.publishing.facebook.core");
		// A null result and an empty list both count as having no account.
		hasFacebookAccount = facebookAccounts != null && facebookAccounts.size() > 0;
		if (hasFacebookAccount) {

			alsoComposite = new Composite(contentComposite, SWT.NONE);
			GridLayout alsoCompositeLayout = new GridLayout(1, false);
			alsoCompositeLayout.marginTop = 20;
			alsoCompositeLayout.marginHeight = 0;
			alsoCompositeLayout.marginWidth = 0;
			alsoComposite.setLayout(alsoCompositeLayout);

			Label alsoLabel = new Label(alsoComposite, SWT.NONE);
			alsoLabel.setText("Also:");

			postLinkToFacebookCheck = new Button(alsoComposite, SWT.CHECK);
			postLinkToFacebookCheck.setText("Post a link to Facebook");
			GridData postLinkToFacebookCheckLayoutData = new GridData();
			postLinkToFacebookCheckLayoutData.verticalIndent = 5;
			postLinkToFacebookCheck.setLayoutData(postLinkToFacebookCheckLayoutData);
		}

		// Add some listeners to update state when gui changes:
		Listener pageCompleteListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// SWT radio buttons also fire Selection when they are deselected, so choosing
				// public or private triggers this through shareSelectivelyRadio and resets the
				// page to complete. Example: selective with neither box checked gives false;
				// checking Family then gives true.
				if (shareSelectivelyRadio.getSelection()) {
					setPageComplete(shareWithFriendsCheck.getSelection() || shareWithFamilyCheck.getSelection());
				} else {
					setPageComplete(true);
				}
			}
		};
		shareWithFriendsCheck.addListener(SWT.Selection, pageCompleteListener);
		shareWithFamilyCheck.addListener(SWT.Selection, pageCompleteListener);
		shareSelectivelyRadio.addListener(SWT.Selection, pageCompleteListener);

		shareSelectivelyRadio.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				boolean newState = shareSelectivelyRadio.getSelection();
				shareWithFriendsCheck.setEnabled(newState);
				shareWithFamilyCheck.setEnabled(newState);
			}
		});

		Listener alsoCompositeEnablementListener = new Listener() {
			@Override
			public void handleEvent(Event event) {

				// If there is no facebook account we don't bother with this.
				if (!hasFacebookAccount) {
					return;
				}

				// Hiding the composite does not clear its checkbox, which is why
				// isPostLinkToFacebook checks the radio state again.
				boolean visible = shareWithEveryoneRadio.getSelection();
				alsoComposite.setVisible(visible);
			}
		};
		shareWithEveryoneRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
		shareSelectivelyRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
		dontShareRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
	}

	boolean isShareWithEveryone() {
		return shareWithEveryoneRadio.getSelection();
	}

	boolean isShareWithFamily() {
		// Disabled checkboxes keep their checked state, so a box ticked earlier still reads as
		// selected after switching to public or private; requiring the selective radio keeps it
		// from being reported.
		if (shareSelectivelyRadio.getSelection() && shareWithFamilyCheck.getSelection()) {
			return true;
		}

		return false;
	}

	boolean isShareWithFriends() {
		if (shareSelectivelyRadio.getSelection() && shareWithFriendsCheck.getSelection()) {
			return true;
		}

		return false;
	}

	boolean isDontShare() {
		return dontShareRadio.getSelection();
	}

	boolean isPostLinkToFacebook() {
		// Returns before touching postLinkToFacebookCheck, which is null when there is no Facebook
		// account.
		if (!hasFacebookAccount) {
			return false;
		}
		
		// The checkbox may still be checked while hidden under another radio choice, so only
		// public sharing counts.
		if (!isShareWithEveryone()) {
			return false;
		}
		
		boolean rv = postLinkToFacebookCheck.getSelection();
		return rv;
	}
}
