/*
 * Lets the user choose album visibility: public on the web (the default), anyone with the link, or
 * private. When a Facebook account is configured, it also offers a checkbox to post a link, shown
 * only while public is selected. hasFacebookAccount is set once in createControl. alsoComposite
 * and the checkbox exist only when it is true, so every method that touches them checks the flag
 * first. The albums page calls selectRadioForExistingAlbum to copy an existing album's access into
 * the radios. The wizard reads getAlbumAccess and isPostLinkToFacebook on finish.
 */
package org.melleno.client.service.publishing.picasa.ui.wizards;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumAccess;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumParams;
import org.melleno.client.ui.accounts.AccountServiceUtil;
import org.melleno.client.ui.accounts.IAccount;

public class SharingWizardPage extends WizardPage {

	private Button publicOnTheWebRadio;
	private Button anyoneWithLinkRadio;
	private Button privateRadio;
	private boolean hasFacebookAccount;
	private Composite alsoComposite;
	private Button postLinkToFacebookCheck;

	public SharingWizardPage() {
		super("Sharing page");
		setTitle("Sharing");
		setDescription("Set or change sharing settings for the chosen Picasa album.");
	}

	@Override
	public void createControl(Composite parent) {
		Composite contentComposite = new Composite(parent, SWT.NONE);
		setControl(contentComposite);
		
		GridLayout contentCompositeLayout = new GridLayout(1, false);
		contentCompositeLayout.marginLeft = 10;
		contentComposite.setLayout(contentCompositeLayout);
		
		Label picasaSharingLabel = new Label(contentComposite, SWT.NONE);
		picasaSharingLabel.setText("Picasa sharing:");
		
		publicOnTheWebRadio = new Button(contentComposite, SWT.RADIO);
		publicOnTheWebRadio.setText("Public on the web");
		publicOnTheWebRadio.setSelection(true);
		GridData publicOnTheWebRadioData = new GridData();
		publicOnTheWebRadioData.verticalIndent = 5;
		publicOnTheWebRadio.setLayoutData(publicOnTheWebRadioData);
		
		anyoneWithLinkRadio = new Button(contentComposite, SWT.RADIO);
		anyoneWithLinkRadio.setText("Anyone with the link");
		
		privateRadio = new Button(contentComposite, SWT.RADIO);
		privateRadio.setText("Private");
		
		List<IAccount> facebookAccounts 
			= new AccountServiceUtil().listAccounts("org.melleno.client.service.publishing.facebook.core");
		// Null and empty lists both count as having no Facebook account.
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
		
		// One listener serves all three radios. Because SWT fires Selection on both the radio
		// gaining and the radio losing selection, the section's visibility always follows the
		// public radio.
		Listener alsoCompositeEnablementListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (! hasFacebookAccount) {
					return;
				}
				
				boolean visible = publicOnTheWebRadio.getSelection();
				
				alsoComposite.setVisible(visible);
			}
		};
		publicOnTheWebRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
		anyoneWithLinkRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
		privateRadio.addListener(SWT.Selection, alsoCompositeEnablementListener);
	}
	
	/**
	 * Does nothing unless the albums page has a resolved existing album with a non-null access.
	 */
	void selectRadioForExistingAlbum() {
		AlbumsWizardPage albumsPage = ((PicasaPublisherWizard)getWizard()).getAlbumsPage();
		
		if (! albumsPage.isAddToExistingAlbum()) {
			return;
		}
		
		PicasaPublisherAlbumParams existingAlbumParams = albumsPage.getSelectedExistingAlbumParams();
		if (existingAlbumParams == null) {
			return;
		}
		
		PicasaPublisherAlbumAccess existingAlbumAccess = existingAlbumParams.getAccess();
		if (existingAlbumAccess == null) {
			return;
		}
		
		// Setting selection in code does not fire Selection events or clear sibling radios. So
		// every case sets all three radios and the section's visibility by hand.
		switch (existingAlbumAccess) {
		case PublicOnTheWeb :
			privateRadio.setSelection(false);
			anyoneWithLinkRadio.setSelection(false);
			publicOnTheWebRadio.setSelection(true);
			if (hasFacebookAccount) {
				alsoComposite.setVisible(true);
			}
			break;
		case AnyoneWithTheLink :
			privateRadio.setSelection(false);
			anyoneWithLinkRadio.setSelection(true);
			publicOnTheWebRadio.setSelection(false);
			if (hasFacebookAccount) {
				alsoComposite.setVisible(false);
			}
			break;
		case Private :
			privateRadio.setSelection(true);
			anyoneWithLinkRadio.setSelection(false);
			publicOnTheWebRadio.setSelection(false);
			if (hasFacebookAccount) {
				alsoComposite.setVisible(false);
			}
			break;
		default:
			break; // no-op if we run into an unknown access type
		}
		
	}

	PicasaPublisherAlbumAccess getAlbumAccess() {
		// Starts as Private and is overridden only if another radio is selected, so Private is
		// returned if no radio is on.
		PicasaPublisherAlbumAccess rv = PicasaPublisherAlbumAccess.Private;
		if (anyoneWithLinkRadio.getSelection()) {
			rv = PicasaPublisherAlbumAccess.AnyoneWithTheLink;
		}
		else if (publicOnTheWebRadio.getSelection()) {
			rv = PicasaPublisherAlbumAccess.PublicOnTheWeb;
		}
		return rv;
	}
	
	boolean isPostLinkToFacebook() {
		// These checks come before the checkbox is read, because the checkbox exists only when a
		// Facebook account was found. The link is posted only for public albums.
		if (! hasFacebookAccount) {
			return false;
		}
		if (! publicOnTheWebRadio.getSelection()) {
			return false;
		}
		boolean rv;
		rv = postLinkToFacebookCheck.getSelection();
		return rv;
	}

}
