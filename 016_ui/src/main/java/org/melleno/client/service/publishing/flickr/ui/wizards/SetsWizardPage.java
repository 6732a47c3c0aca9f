/*
 * Builds the wizard page where the user chooses no set, a new Flickr set with a title and
 * description, or an existing set. The constructor signs in to Flickr with the site's token and
 * keeps the authenticated service for later calls; the list of existing sets is fetched from it
 * lazily, the first time that option is chosen. Radio listeners enable and disable each option's
 * controls, and the getters read widget state, so they only work after createControl has run.
 */
package org.melleno.client.service.publishing.flickr.ui.wizards;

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
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherService;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherSetParams;
import org.melleno.client.service.publishing.flickr.core.site.IFlickrSite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the 'Sets' page in the Flickr publisher wizard.
 */
public class SetsWizardPage extends WizardPage {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Placed in the new-set field at start, and restored whenever the field is left blank while
	 * that option is switched off.
	 */
	private static String DEFAULT_NEW_SET_NAME = "New set";
	
	private Button addToNewSetRadio;
	private Text newSetNameTextField;
	private Text newSetDescriptionTextField;
	
	private Button addToExistingSetRadio;
	private Combo existingSetNamesCombo;
		
	/**
	 * Authenticated service set by flickrLogin and reused by populateExistingSetsCombo.
	 */
	private FlickrPublisherService svc;
	
	public SetsWizardPage(IFlickrSite site) {
		super("Sets");
		
		setTitle("Sets");
		
		flickrLogin(site);		
		// The login name shown in the description is read from the service that was just
		// authenticated.
		String loginName = svc.getUsername();
		setDescription("Connected to Flickr as " + loginName + ".\n" + 
				"Choose if you would like to publish the selected images into a Flickr set.");				
	}
				
	private void flickrLogin(IFlickrSite site) {
		// Any failure, including one from init, is wrapped in a PGException naming the site's
		// user, so constructing the page throws when sign-in fails.
		PGAssert.assertNotNullParameter("site", site);
		
		try {
			svc = new FlickrPublisherService();
			svc.init();			
			svc.authenticate(site.getToken());
		}
		catch(Exception e) {
			throw new PGException("Cannot authenticate Flickr user : " + site.getUsername(), e);
		}		
	}
		
	//Implements UI for the Sets wizard page.
	public void createControl(Composite parent) {
		Composite contentComposite = new Composite(parent, SWT.NONE);
		setControl(contentComposite);
		GridLayout contentCompositeLayout = new GridLayout(1, false);
		contentCompositeLayout.verticalSpacing = 10;		
		contentComposite.setLayout(contentCompositeLayout);
				
		// The three radio buttons share one parent, so SWT keeps exactly one of them selected;
		// this one starts selected, which leaves both option groups disabled.
		Button dontAddToSetRadio = new Button(contentComposite, SWT.RADIO);
		dontAddToSetRadio.setText("Don't add to a set");
		dontAddToSetRadio.setSelection(true);
		dontAddToSetRadio.setFocus();
		
		addToNewSetRadio = new Button(contentComposite, SWT.RADIO);
		addToNewSetRadio.setText("Add to a new set");		
				
		Composite addToNewSetComposite = new Composite(contentComposite, SWT.NONE);
		GridLayout addToNewSetLayout = new GridLayout(1, false);
		addToNewSetLayout.marginLeft = 12;
		
		addToNewSetComposite.setLayout(addToNewSetLayout);
		final Label setTitleLabel = new Label(addToNewSetComposite, SWT.NONE);		
		setTitleLabel.setText("Set title:");
		setTitleLabel.setEnabled(false);
		
		newSetNameTextField = new Text(addToNewSetComposite, SWT.BORDER);
		newSetNameTextField.setText(DEFAULT_NEW_SET_NAME);
		newSetNameTextField.setSize(150, -1);
		newSetNameTextField.setEnabled(false);
		// The layout data asks for a width of 250 pixels and the default height.
		newSetNameTextField.setLayoutData(new GridData(250, -1));
		
		final Label setDescriptionLabel = new Label(addToNewSetComposite, SWT.NONE);		
		setDescriptionLabel.setText("Set description:");
		setDescriptionLabel.setEnabled(false);
		
		newSetDescriptionTextField = new Text(addToNewSetComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL); 
		newSetDescriptionTextField.setText("");
		newSetDescriptionTextField.setEnabled(false);
		newSetDescriptionTextField.setLayoutData(new GridData(300, 150));
		
		// SWT sends a selection event both to the radio being selected and to the one losing
		// selection, so the handler reads the current state instead of assuming the option was
		// just turned on.
		addToNewSetRadio.addListener(SWT.Selection, new Listener() {
		     public void handleEvent(Event event) {
		    	  boolean newState = addToNewSetRadio.getSelection();
		    	  setTitleLabel.setEnabled(newState);
		    	  setDescriptionLabel.setEnabled(newState);
		    	  newSetNameTextField.setEnabled(newState);
		    	  newSetDescriptionTextField.setEnabled(newState);
		    	  if(newState) {
		    		  newSetNameTextField.setFocus();
		    		  // Selecting the whole text lets the user type over the default name straight
		    		  // away.
		    		  newSetNameTextField.setSelection(0, newSetNameTextField.getText().length());
		    		  newSetDescriptionTextField.setSelection(0, newSetDescriptionTextField.getText().length());
		    	  }
		    	  else {
		    		  //If content is basically empty, reset to default
		    		  if(newSetNameTextField.getText().trim().length() == 0) {
		    			  // For example, a name of "   " becomes "New set" again once the option
		    			  // is switched off.
		    			  newSetNameTextField.setText(DEFAULT_NEW_SET_NAME);
		    		  }
		    	  }
		    	
		    	 
		     }
		});
		
		addToExistingSetRadio = new Button(contentComposite, SWT.RADIO);
		addToExistingSetRadio.setText("Add to the existing set");
		GridData addToExistingSetRadioLayoutData = new GridData();
		addToExistingSetRadioLayoutData.verticalIndent = 10;
		addToExistingSetRadio.setLayoutData(addToExistingSetRadioLayoutData);
		
		Composite addToExistingSetComposite = new Composite(contentComposite, SWT.NONE);
		GridLayout addToExistingSetLayout = new GridLayout(2, false);
		addToExistingSetLayout.marginLeft = 12;
		addToExistingSetComposite.setLayout(addToExistingSetLayout);
		
		final Label existingSetLabel = new Label(addToExistingSetComposite, SWT.NONE);
		existingSetLabel.setText("Set:");
		existingSetLabel.setEnabled(false);
		
		existingSetNamesCombo = new Combo(addToExistingSetComposite, SWT.READ_ONLY);
		existingSetNamesCombo.setEnabled(false);
		existingSetNamesCombo.setLayoutData(new GridData(250, -1));
				
		// The list is fetched only while the combo is empty, so a failed fetch is retried the next
		// time this option is chosen and a successful one is not repeated.
		addToExistingSetRadio.addListener(SWT.Selection, new Listener() {
		     public void handleEvent(Event event) {
		    	  boolean newState = addToExistingSetRadio.getSelection();		    		 
		    	  existingSetLabel.setEnabled(newState);
		    	  existingSetNamesCombo.setEnabled(newState);
		    	  if(newState) {
		    		  //Populate if empty
		    		  if(existingSetNamesCombo.getItemCount() == 0) {
		    			  populateExistingSetsCombo();
		    			  //Select first element.
		    			  if(existingSetNamesCombo.getItemCount() > 0) {
		    		  	  	// The first set is preselected so that choosing this option yields a
		    		  	  	// set whenever any exist.
		    		  	  	existingSetNamesCombo.select(0);	  	  	
		    		  	  }  
		    		  }
		    		  
		    		  existingSetNamesCombo.setFocus();		    		  
		    	  }
		    	     
		     }
		});
			
	}
	
	
	/**
	 * Obtains all the existing Flickr sets and adds them to the Combo.
	 * Failure results in an empty Combo. 
	 */
	private void populateExistingSetsCombo() {
		FlickrPublisherSetParams[] setsParams;
		try {
			//Get the sets
			setsParams = svc.listSets();
		} 
		catch (Exception e) {
			// On failure the page shows an error and the combo stays empty, which lets the next
			// selection of the option retry.
			this.setErrorMessage("Couldn't obtain existing sets.");
			log.error("Exception while obtaining existing Flickr sets:", e);
			return;
		}
		// Each set's params are stored on the combo under its name so the shown text can be mapped
		// back later; two sets with the same name share one key, and the params of the later one
		// are kept.
		for (int i = 0; i < setsParams.length; i++) {
			//Add a set to the combo
			String setName = setsParams[i].getName();
			existingSetNamesCombo.add(setName);
			//And set the extra data associated with the set 
			existingSetNamesCombo.setData(setName, setsParams[i]);
		}			
	}
	
	public boolean isAddToNewSet() {
		return addToNewSetRadio.getSelection();
	}
	
	public String getNewSetName() {
		return newSetNameTextField.getText();
	}
	
	public String getNewSetDescription() {
		return newSetDescriptionTextField.getText();
	}
	
	public boolean isAddToExistingSet() {
		return addToExistingSetRadio.getSelection();
	}
	
	public FlickrPublisherSetParams getSelectedExistingSetParams() {
		//Return null to indicate that no set is selected
		if(!addToExistingSetRadio.getSelection() || existingSetNamesCombo.getItemCount() == 0) {
			return null;
		}
				
		// The combo is read-only, so its text is one of the added names, or empty when nothing is
		// selected, and empty text finds no params and gives null.
		String setName = existingSetNamesCombo.getText();
		FlickrPublisherSetParams setParams = (FlickrPublisherSetParams) existingSetNamesCombo.getData(setName);
		
		return setParams;
	}
}
