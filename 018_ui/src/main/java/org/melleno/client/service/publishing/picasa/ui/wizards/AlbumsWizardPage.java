/*
 * Lets the user choose whether to publish into a new Picasa album (name, location, description) or
 * into one of the account's existing albums. The constructor signs in through
 * PicasaPublisherService before any controls exist, so a bad or missing site fails when the page
 * is constructed. Existing albums are fetched only the first time the existing-album radio is
 * chosen. Their params are kept in an array whose index matches the combo's item index. Picking an
 * existing album asks the sharing page to mirror that album's access. The wizard reads the results
 * through the public getters when it finishes.
 */
package org.melleno.client.service.publishing.picasa.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumParams;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherService;
import org.melleno.client.service.publishing.picasa.core.site.IPicasaSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumsWizardPage extends WizardPage {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Shown in the name field at start, and put back whenever the new-album radio is left with a
	 * blank name.
	 */
	private static String DEFAULT_NEW_ALBUM_NAME = "New album";
	private Button addToNewAlbumRadio;
	private Text newAlbumNameTextField;
	private Text newAlbumLocationTextField;
	private Text newAlbumDescriptionTextField;
	private Button addToExistingAlbumRadio;
	private Combo existingAlbumNamesCombo;
	/**
	 * Holds album params in the same order as the combo items, so combo index i maps to element i.
	 * It stays null until the first successful listing.
	 */
	private PicasaPublisherAlbumParams [] existingAlbumsParams;
	/**
	 * Created and authenticated in the constructor, then reused later to list albums.
	 */
	private PicasaPublisherService svc;
	
	public AlbumsWizardPage(IPicasaSite site) {
		super("Albums");
		setTitle("Albums");
		
		// Must come before the next line, because loginToAccount is what assigns svc.
		loginToAccount(site);

		String loginName = svc.getUserDisplayName();
		
		setDescription(new StringBuilder("Connected to Picasa Web as ").append(loginName)
				.append(".\nChoose the Picasa album into which you would like to publish the selected images.")
				.toString());

	}

	private void loginToAccount(IPicasaSite site) {
		// A null site is rejected here, before any service is created.
		PGAssert.assertNotNullParameter("site", site);
		
		try {
			this.svc = new PicasaPublisherService();
			svc.init();
			svc.authenticate(site.getUsername(), site.getPassword());
		}
		catch (Exception e) {
			// Wraps a failure from either init or authenticate. The exception reaches whoever is
			// constructing the page.
			throw new PGException("Cannot authenticate Picasa user : " + site.getUsername(), e);
		}

		
	}

	@Override
	public void createControl(Composite parent) {
		// Neither radio starts selected and every input starts disabled, so nothing is chosen
		// until the user clicks a radio.
		Composite contentComposite = new Composite(parent, SWT.NONE);
		setControl(contentComposite);
		
		GridLayout contentCompositeLayout = new GridLayout(1, false);
		contentCompositeLayout.verticalSpacing = 10;
		contentComposite.setLayout(contentCompositeLayout);
		addToNewAlbumRadio = new Button(contentComposite, SWT.RADIO);
		addToNewAlbumRadio.setText("Add to a new album");

		Composite newAlbumComposite = new Composite(contentComposite, SWT.NONE);
		GridLayout newAlbumCompositeLayout = new GridLayout(2, false);
		newAlbumCompositeLayout.marginLeft = 12;
		newAlbumComposite.setLayout(newAlbumCompositeLayout);

		final Label newAlbumLabel = new Label(newAlbumComposite, SWT.NONE);
		newAlbumLabel.setText("Name:    ");
		newAlbumLabel.setEnabled(false);
		newAlbumNameTextField = new Text(newAlbumComposite, SWT.BORDER);
		newAlbumNameTextField.setText(DEFAULT_NEW_ALBUM_NAME);
		newAlbumNameTextField.setEnabled(false);

		// Width hint of 250 pixels; a height hint of -1 means SWT.DEFAULT, so the height follows
		// the content.
		GridData newAlbumLabelLayoutData = new GridData(250, -1);
		newAlbumNameTextField.setLayoutData(newAlbumLabelLayoutData);

		final Label newAlbumLocationLabel = new Label(newAlbumComposite, SWT.NONE);
		newAlbumLocationLabel.setText("Location:  ");
		newAlbumLocationLabel.setEnabled(false);
		newAlbumLocationTextField = new Text(newAlbumComposite, SWT.BORDER);
		newAlbumLocationTextField.setEnabled(false);

		GridData newAlbumLocationLayoutData = new GridData(250, -1);
		newAlbumLocationTextField.setLayoutData(newAlbumLocationLayoutData);

		final Label newAlbumDescriptionLabel = new Label(newAlbumComposite, SWT.NONE);
		newAlbumDescriptionLabel.setText("Description: ");
		newAlbumDescriptionLabel.setEnabled(false);

		// Aligns the label to the top so it stays level with the first line of the tall multi-line
		// description box.
		GridData newAlbumDescriptionLabelLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		newAlbumDescriptionLabel.setLayoutData(newAlbumDescriptionLabelLayoutData);

		newAlbumDescriptionTextField = new Text(newAlbumComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		newAlbumDescriptionTextField.setText("");
		newAlbumDescriptionTextField.setEnabled(false);

		GridData newAlbumDescriptionLayoutData = new GridData(300, 150);
		newAlbumDescriptionTextField.setLayoutData(newAlbumDescriptionLayoutData);
		
		// SWT sends Selection to a radio both when it gains and when it loses selection. That is
		// why this handler both enables and disables the fields.
		addToNewAlbumRadio.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				boolean selected = addToNewAlbumRadio.getSelection();
				newAlbumLabel.setEnabled(selected);
				newAlbumLocationLabel.setEnabled(selected);
				newAlbumDescriptionLabel.setEnabled(selected);
				newAlbumNameTextField.setEnabled(selected);
				newAlbumLocationTextField.setEnabled(selected);
				newAlbumDescriptionTextField.setEnabled(selected);
				
				if (selected) {
					newAlbumNameTextField.setFocus();
					// Selecting all existing text lets typing replace the default name straight
					// away.
					newAlbumNameTextField.setSelection(0, newAlbumNameTextField.getText().length());
					newAlbumDescriptionTextField.setSelection(0, newAlbumDescriptionTextField.getText().length());
					newAlbumLocationTextField.setSelection(0, newAlbumLocationTextField.getText().length());
				}
				else {
					// For example, a name of "   " trims to length 0 and is reset to the default,
					// so a later switch back never shows an empty name.
					String newAlbumName = newAlbumNameTextField.getText().trim();
					if (newAlbumName.length() == 0) {
						newAlbumNameTextField.setText(DEFAULT_NEW_ALBUM_NAME);
					}
				}
			}
		});

		addToExistingAlbumRadio = new Button(contentComposite, SWT.RADIO);
		addToExistingAlbumRadio.setText("Add to the existing album");
		GridData addToExistingAlbumRadioLayoutData = new GridData();
		addToExistingAlbumRadioLayoutData.verticalIndent = 10;
		addToExistingAlbumRadio.setLayoutData(addToExistingAlbumRadioLayoutData);

		Composite existingAlbumComposite = new Composite(contentComposite, SWT.NONE);
		GridLayout existingAlbumCompositeLayout = new GridLayout(2, false);
		existingAlbumCompositeLayout.marginLeft = 12;
		existingAlbumComposite.setLayout(existingAlbumCompositeLayout);

		final Label existingAlbumLabel = new Label(existingAlbumComposite, SWT.NONE);
		existingAlbumLabel.setText("Album:");
		existingAlbumLabel.setEnabled(false);
		existingAlbumNamesCombo = new Combo(existingAlbumComposite, SWT.READ_ONLY);
		existingAlbumNamesCombo.setEnabled(false);

		GridData existingAlbumLabelLayoutData = new GridData(250, -1);
		existingAlbumNamesCombo.setLayoutData(existingAlbumLabelLayoutData);
		
		addToExistingAlbumRadio.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				boolean selected = addToExistingAlbumRadio.getSelection();
				existingAlbumLabel.setEnabled(selected);
				existingAlbumNamesCombo.setEnabled(selected);
				if (selected) {
					// The listing runs only while the combo is empty. A failed fetch, or one that
					// returned no albums, is therefore retried on the next selection.
					if (existingAlbumNamesCombo.getItemCount() == 0) {
						populateExistingAlbums();
						if (existingAlbumNamesCombo.getItemCount() > 0) {
							existingAlbumNamesCombo.select(0);
						}
					}
					// Runs even when no album could be selected; the sharing page returns early in
					// that case.
					updateSharingPage();
					existingAlbumNamesCombo.setFocus();
				}
			}
		});
		
		// Changing the chosen album re-applies that album's access on the sharing page.
		existingAlbumNamesCombo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateSharingPage();
			}
		});
	}
	
	/**
	 * Fills the combo from svc.listAlbums in array order, keeping the combo and
	 * existingAlbumsParams aligned by index.
	 */
	private void populateExistingAlbums() {
		try {
			existingAlbumsParams = svc.listAlbums();
		} catch (Exception e) {
			// On failure the page shows an error, the combo stays empty and the method returns
			// without touching the combo.
			setErrorMessage("Couldn't obtain existing albums.");
			log.error("AlbumsWizardPage:populateExistingAlbumsCombo(): Exception while obtaining existing Picasa albums:", e);
			return;
		}
		
		for (int i = 0; i < existingAlbumsParams.length; i++) {
			String albumName = existingAlbumsParams[i].getTitle();
			existingAlbumNamesCombo.add(albumName);
		}
	}

	public boolean isAddToNewAlbum() {
		return addToNewAlbumRadio.getSelection();
	}

	public String getNewAlbumName() {
		return newAlbumNameTextField.getText();
	}

	public String getNewAlbumLocation() {
		return newAlbumLocationTextField.getText();
	}

	public String getNewAlbumDescription() {
		return newAlbumDescriptionTextField.getText();
	}

	public boolean isAddToExistingAlbum() {
		return addToExistingAlbumRadio.getSelection();
	}

	/**
	 * Returns null unless the existing-album radio is on, an item is selected and its index falls
	 * inside the params array. For example, with 3 albums listed and index 2 selected, it returns
	 * existingAlbumsParams[2].
	 */
	public PicasaPublisherAlbumParams getSelectedExistingAlbumParams() {
		PicasaPublisherAlbumParams rv;
		
		if (! addToExistingAlbumRadio.getSelection()) {
			return null;
		}
		
		if (existingAlbumNamesCombo.getItemCount() == 0) {
			return null;
		}
		
		int selectionIndex = existingAlbumNamesCombo.getSelectionIndex();
		if (selectionIndex == -1) {
			return null;
		}
		
		if (existingAlbumsParams == null || existingAlbumsParams.length == 0) {
			return null;
		}
		
		if (selectionIndex >= existingAlbumsParams.length) {
			return null;
		}
		
		rv = existingAlbumsParams[selectionIndex];
		return rv;
	}
	
	private void updateSharingPage() {
		// The cast assumes this page belongs to a PicasaPublisherWizard.
		SharingWizardPage sharingPage = ((PicasaPublisherWizard)getWizard()).getSharingPage();
		sharingPage.selectRadioForExistingAlbum();
	}
}
