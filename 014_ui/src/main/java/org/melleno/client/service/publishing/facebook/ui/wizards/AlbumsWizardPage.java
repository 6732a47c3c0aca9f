/*
 * Builds the wizard page where the user chooses the Facebook album to publish into. The choice is
 * either a new album described by name, location, description and privacy, or an existing album
 * picked from a list. The constructor authenticates a FacebookPublisherService with the site's
 * access token immediately, so a failed login surfaces as a PGException while the page is being
 * constructed. The same service later lists albums. createControl builds two radio sections whose
 * fields start disabled and are enabled by their radio's listener. The existing-album list is
 * fetched only when that radio is selected. The public getters expose radio states and field
 * values for the wizard to read, and they assume createControl has already run.
 */
package org.melleno.client.service.publishing.facebook.ui.wizards;

import java.util.ArrayList;
import java.util.List;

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
import org.melleno.client.common.PGException;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherAlbumParams;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherAlbumType;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherObjectPrivacy;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.melleno.client.service.publishing.facebook.core.site.IFacebookSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlbumsWizardPage extends WizardPage {
    private Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Placed in the name field when the page is built, and restored when the new-album option is
     * deselected with a blank name.
     */
    private static String DEFAULT_NEW_ALBUM_NAME = "New album";

    // Add to a new album
    private Button addToNewAlbumRadio;
    private Text newAlbumNameTextField;
    private Text newAlbumDescriptionTextField;
    private Text newAlbumLocationTextField;
    private Combo newAlbumPrivacyCombo;
    /**
     * The order matches the privacy combo entries, so a combo index maps directly to an element
     * here; index 0 (Everyone) is the default.
     */
    private FacebookPublisherObjectPrivacy[] newAlbumPrivacys = { FacebookPublisherObjectPrivacy.Everyone, FacebookPublisherObjectPrivacy.FriendsOfFriends,
        FacebookPublisherObjectPrivacy.FriendsOnly };

    // Add to existing albums
    private Button addToExistingAlbumRadio;
    private Combo existingAlbumNamesCombo;
    /**
     * Holds only the Normal-type albums, in the same order as the existingAlbumNamesCombo items;
     * null until the first successful fetch.
     */
    private FacebookPublisherAlbumParams[] existingAlbumsParams;
    /**
     * Authenticated in the constructor and reused by populateExistingAlbumsCombo.
     */
    private FacebookPublisherService svc;

    public AlbumsWizardPage(IFacebookSite site) {
        super("Albums");
        setTitle("Albums");

        // Login must happen before the username lookup used in the page description.
        facebookLogin(site);
        String username = svc.getUsername();

        setDescription("Connected to Facebook as " + username + ".\n"
                + "Choose the Facebook album into which you would like to publish the selected images.");
    }

    /**
     * Authenticates the user with Facebook's API.
     * 
     * @param site
     *            an IFacebookSite model of the Facebook site to which we're connecting.
     */
    private void facebookLogin(IFacebookSite site) {
        try {
            // API identification
            svc = new FacebookPublisherService();
            svc.init();
            svc.authenticate(site.getAccessToken());
        } catch (Exception e) {
            // Any failure, including a NullPointerException from a null site, is rethrown as
            // PGException; the username goes into the message only when the site is non-null.
            throw new PGException("Cannot authenticate Facebook user : " + ((site != null) ? site.getUsername() : ""), e);
        }
    }

    @Override
    public void createControl(Composite parent) {
        Composite contentComposite = new Composite(parent, SWT.NONE);
        setControl(contentComposite);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 10;
        contentComposite.setLayout(layout);

        // Add to new album
        addToNewAlbumRadio = new Button(contentComposite, SWT.RADIO);
        addToNewAlbumRadio.setText("Add to a new album");

        final Composite newAlbumComposite = new Composite(contentComposite, SWT.NONE);
        GridLayout newAlbumCompositeLayout = new GridLayout(2, false);
        newAlbumCompositeLayout.marginLeft = 11;
        newAlbumComposite.setLayout(newAlbumCompositeLayout);

        final Label albumNameLabel = new Label(newAlbumComposite, SWT.NONE);
        albumNameLabel.setText("Name:");
        // All new-album controls start disabled because neither radio is selected when the page
        // opens.
        albumNameLabel.setEnabled(false);
        newAlbumNameTextField = new Text(newAlbumComposite, SWT.BORDER);
        newAlbumNameTextField.setText(DEFAULT_NEW_ALBUM_NAME);
        newAlbumNameTextField.setEnabled(false);
        newAlbumNameTextField.setLayoutData(new GridData(250, SWT.DEFAULT));

        final Label albumLocationLabel = new Label(newAlbumComposite, SWT.NONE);
        albumLocationLabel.setText("Location:");
        albumLocationLabel.setEnabled(false);
        newAlbumLocationTextField = new Text(newAlbumComposite, SWT.BORDER);
        newAlbumLocationTextField.setEnabled(false);
        newAlbumLocationTextField.setLayoutData(new GridData(250, SWT.DEFAULT));

        final Label albumDescriptionLabel = new Label(newAlbumComposite, SWT.NONE);
        albumDescriptionLabel.setText("Description:   ");
        albumDescriptionLabel.setEnabled(false);
        GridData albumDescriptionLabelLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        albumDescriptionLabel.setLayoutData(albumDescriptionLabelLayoutData);
        newAlbumDescriptionTextField = new Text(newAlbumComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        newAlbumDescriptionTextField.setText("");
        newAlbumDescriptionTextField.setEnabled(false);
        newAlbumDescriptionTextField.setLayoutData(new GridData(350, 150));

        final Label albumPrivacyLabel = new Label(newAlbumComposite, SWT.NONE);
        albumPrivacyLabel.setText("Privacy:");
        albumPrivacyLabel.setEnabled(false);
        newAlbumPrivacyCombo = new Combo(newAlbumComposite, SWT.READ_ONLY);
        newAlbumPrivacyCombo.setEnabled(false);
        for (int i = 0; i < newAlbumPrivacys.length; i++) {
            newAlbumPrivacyCombo.add(newAlbumPrivacys[i].getDisplayableName());
        }
        // Preselects the first privacy entry so getNewAlbumPrivacy returns a value even if the
        // user never opens the combo.
        newAlbumPrivacyCombo.select(0);

        addToNewAlbumRadio.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // SWT radio buttons fire Selection both when checked and when unchecked, so this
                // one handler enables the section on selection and disables it when the other
                // radio is chosen.
                boolean selected = addToNewAlbumRadio.getSelection();
                albumNameLabel.setEnabled(selected);
                albumLocationLabel.setEnabled(selected);
                albumDescriptionLabel.setEnabled(selected);
                albumPrivacyLabel.setEnabled(selected);
                newAlbumNameTextField.setEnabled(selected);
                newAlbumLocationTextField.setEnabled(selected);
                newAlbumDescriptionTextField.setEnabled(selected);
                newAlbumPrivacyCombo.setEnabled(selected);
                if (selected) {
                    // Focusing the name and selecting the full text of each field lets typing
                    // replace the defaults directly.
                    newAlbumNameTextField.setFocus();
                    newAlbumNameTextField.setSelection(0, newAlbumNameTextField.getText().length());
                    newAlbumDescriptionTextField.setSelection(0, newAlbumDescriptionTextField.getText().length());
                    newAlbumLocationTextField.setSelection(0, newAlbumLocationTextField.getText().length());
                } else {
                    // A blank name is reset when the user switches away; for example "   " trims
                    // to length 0 and becomes "New album".
                    if (newAlbumNameTextField.getText().trim().length() == 0) {
                        newAlbumNameTextField.setText(DEFAULT_NEW_ALBUM_NAME);
                    }
                }
            }
        });

        // Add to existing album

        addToExistingAlbumRadio = new Button(contentComposite, SWT.RADIO);
        addToExistingAlbumRadio.setText("Add to the existing album");
        GridData addToExistingAlbumRadioLayoutData = new GridData();
        addToExistingAlbumRadioLayoutData.verticalIndent = 15;
        addToExistingAlbumRadio.setLayoutData(addToExistingAlbumRadioLayoutData);

        Composite addToExistingComposite = new Composite(contentComposite, SWT.NONE);
        GridLayout addToExistingLayout = new GridLayout(2, false);
        addToExistingLayout.marginLeft = 11;
        addToExistingComposite.setLayout(addToExistingLayout);

        final Label existingAlbumLabel = new Label(addToExistingComposite, SWT.NONE);
        existingAlbumLabel.setText("Album:");
        existingAlbumLabel.setEnabled(false);
        existingAlbumNamesCombo = new Combo(addToExistingComposite, SWT.READ_ONLY);
        existingAlbumNamesCombo.setEnabled(false);
        existingAlbumNamesCombo.setLayoutData(new GridData(250, SWT.DEFAULT));

        addToExistingAlbumRadio.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                boolean selected = addToExistingAlbumRadio.getSelection();
                existingAlbumLabel.setEnabled(selected);
                existingAlbumNamesCombo.setEnabled(selected);
                if (selected) {
                    // if the combo hasn't been populated yet, populate it.
                    if (existingAlbumNamesCombo.getItemCount() == 0) {
                        populateExistingAlbumsCombo();
                        if (existingAlbumNamesCombo.getItemCount() > 0) {
                            // Selecting the first album gives getSelectedExistingAlbumParams a
                            // valid index without further user action.
                            existingAlbumNamesCombo.select(0);
                        }
                    }
                    existingAlbumNamesCombo.setFocus();
                }
            }
        });
    }

    /**
     * Populates the combo listing the existing Facebook albums.
     */
    private void populateExistingAlbumsCombo() {
        FacebookPublisherAlbumParams[] listedAlbumsParams = null;
        try {
            // A failure shows a page error and returns early, leaving both the combo and
            // existingAlbumsParams untouched.
            listedAlbumsParams = svc.listAlbums();
        } catch (Exception e) {
            setErrorMessage("Couldn't obtain existing albums.");
            log.error("Couldn't obtain existing Facebook albums. Cause: " + e.getMessage(), e);
            return;
        }

        if (listedAlbumsParams == null) {
            return;
        }

        List<FacebookPublisherAlbumParams> listedNormalAlbumsParams = new ArrayList<FacebookPublisherAlbumParams>();
        for (int i = 0; i < listedAlbumsParams.length; i++) {
            FacebookPublisherAlbumParams listedAlbumParams = listedAlbumsParams[i];
            // Only Normal-type albums are kept, so combo indices line up with existingAlbumsParams
            // instead of the raw list. For example, if three albums come back and only the second
            // is Normal, the combo holds one item whose index 0 maps to that second album.
            if (FacebookPublisherAlbumType.Normal.equals(listedAlbumParams.getType())) {
                listedNormalAlbumsParams.add(listedAlbumParams);
            }
        }

        this.existingAlbumsParams = listedNormalAlbumsParams.toArray(new FacebookPublisherAlbumParams[listedNormalAlbumsParams.size()]);

        for (int i = 0; i < this.existingAlbumsParams.length; i++) {
            String albumName = existingAlbumsParams[i].getName();
            this.existingAlbumNamesCombo.add(albumName);
        }
    }

    /**
     * True when the new-album radio is selected.
     */
    public boolean isAddToAlbumSet() {
        return this.addToNewAlbumRadio.getSelection();
    }

    public String getNewAlbumName() {
        return this.newAlbumNameTextField.getText();
    }

    public String getNewAlbumLocation() {
        return this.newAlbumLocationTextField.getText();
    }

    public String getNewAlbumDescription() {
        return this.newAlbumDescriptionTextField.getText();
    }

    /**
     * True when the existing-album radio is selected.
     */
    public boolean isAddToExistingAlbum() {
        return this.addToExistingAlbumRadio.getSelection();
    }

    public FacebookPublisherObjectPrivacy getNewAlbumPrivacy() {
        // The combo index maps into newAlbumPrivacys; -1 means nothing is selected and gives null.
        int selectionIndex = this.newAlbumPrivacyCombo.getSelectionIndex();
        if (selectionIndex == -1) {
            return null;
        }

        FacebookPublisherObjectPrivacy rv = this.newAlbumPrivacys[selectionIndex];
        return rv;
    }

    /**
     * Returns null unless the existing-album radio is selected and the combo index is valid for
     * both the combo and existingAlbumsParams. Otherwise it returns the parameters of the album at
     * that index.
     */
    public FacebookPublisherAlbumParams getSelectedExistingAlbumParams() {
        if (this.addToExistingAlbumRadio.getSelection() == false) {
            return null;
        }

        if (this.existingAlbumNamesCombo.getItemCount() == 0) {
            return null;
        }

        int selectionIndex = this.existingAlbumNamesCombo.getSelectionIndex();
        if (selectionIndex == -1) {
            return null;
        }

        if (this.existingAlbumsParams == null || this.existingAlbumsParams.length == 0) {
            return null;
        }

        // The combo and the array are filled in separate steps, so the index is also checked
        // against the array length before it is used.
        if (selectionIndex >= this.existingAlbumsParams.length) {
            return null;
        }

        FacebookPublisherAlbumParams rv = this.existingAlbumsParams[selectionIndex];
        return rv;
    }
}
