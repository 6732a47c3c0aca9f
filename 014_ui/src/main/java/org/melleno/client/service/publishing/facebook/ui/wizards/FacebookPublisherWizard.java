/*
 * A JFace wizard that gathers Facebook publishing choices for a set of images and turns them into
 * a FacebookPublishJobSpec. The target site is either given by the caller or created from the
 * first stored credentials found for an account name, looked up inside a model transaction.
 * addPages builds a single albums page from that site. performFinish copies the images, the page's
 * album choices and a fixed resize into a new job spec, which getPublishJobSpec then returns.
 */
package org.melleno.client.service.publishing.facebook.ui.wizards;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;
import org.melleno.client.service.publishing.facebook.core.job.FacebookPublishJobSpec;
import org.melleno.client.service.publishing.facebook.core.site.FacebookSiteManager;
import org.melleno.client.service.publishing.facebook.core.site.IFacebookSite;
import org.melleno.client.service.publishing.ui.wizards.IPublisherWizard;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class FacebookPublisherWizard extends Wizard implements IPublisherWizard {
	
	private IImageHandle[] imageHandles ;
	
	private AlbumsWizardPage albumsPage;
	private WizardPage lastPageInSeries;
	
	private FacebookSiteManager facebookSiteManager = new FacebookSiteManager();
	private IFacebookSite site;
	
	private FacebookPublishJobSpec jobSpec;
	
	/**
	 * Both public constructors chain here, so the image handles are stored before the site is
	 * resolved.
	 */
	private FacebookPublisherWizard(IImageHandle[] imageHandles) {
		this.imageHandles = imageHandles;
	}
	
	/**
	 * 
	 * @param accountName account whose stored credentials are used to create the site
	 */
	public FacebookPublisherWizard(IImageHandle[] imageHandles, String accountName) {
		
		this(imageHandles);
		
		// When no credentials match the account, site stays null and the albums page is later
		// built with null.
		init(accountName);
		
	}
	
	/**
	 * 
	 * @param site site cannot be null
	 */
	public FacebookPublisherWizard(IImageHandle[] imageHandles, IFacebookSite site) {
		
		this(imageHandles);
		
		PGAssert.assertNotNullParameter("site", site);
		
		this.site = site;
		
	}
	
	
	private void init(final String accountName) {
		
		// The credentials lookup runs inside the model's transactional work callback because
		// initImpl is marked as needing an existing transaction; the callback's return value is
		// not used.
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {

			@Override
			public Object doInTransaction(IModel model) {
				initImpl(accountName);
				return null;
			}
			
		});
		
	}
	
	@Transactional(propagation=Propagation.MANDATORY)
	private void initImpl(String accountName) {
		
		ICredentials[] creds = PGCore.getInstance().getModel().getCredentialsManager().findCredentials("org.melleno.client.service.publishing.facebook.core", accountName);
		
		// Only the first matching credentials are used, and a null or empty result leaves site
		// unchanged.
		if(creds != null && creds.length > 0) {
			this.site = facebookSiteManager.createSite(creds[0]);
		}
		
	}

	@Override
	public void addPages() {
		
		setWindowTitle("Publish to Facebook");
		
		albumsPage = new AlbumsWizardPage(site);
		addPage(albumsPage);
		
		// canFinish compares the container's current page with this reference, so with one page
		// Finish is enabled only once the albums page reports itself complete.
		lastPageInSeries = albumsPage;
		
	}
	
	@Override
	public boolean canFinish() {
		
		if((this.getContainer().getCurrentPage() == lastPageInSeries) && lastPageInSeries.isPageComplete()) {
			return true;
		}
		
		return false;
		
	}

	@Override
	public boolean performFinish() {
		
		// Build the job spec for the Facebook publisher
        
        this.jobSpec = new FacebookPublishJobSpec();
        this.jobSpec.setFacebookSite(site);
        this.jobSpec.setImageHandles(this.imageHandles);
        
        // Album stuff
        
        this.jobSpec.setAddToNewAlbum(this.albumsPage.isAddToAlbumSet());
        this.jobSpec.setNewAlbumName(this.albumsPage.getNewAlbumName());
        this.jobSpec.setNewAlbumLocation(this.albumsPage.getNewAlbumLocation());
        this.jobSpec.setNewAlbumDescription(this.albumsPage.getNewAlbumDescription());
        this.jobSpec.setNewAlbumPrivacy(this.albumsPage.getNewAlbumPrivacy());

        this.jobSpec.setAddToExistingAlbum(this.albumsPage.isAddToExistingAlbum());
        // The existing album id is null when no existing album is selected on the page.
        this.jobSpec.setExistingAlbumId(this.albumsPage.getSelectedExistingAlbumParams() != null ? this.albumsPage.getSelectedExistingAlbumParams().getId() : null);
		
        // Fixed default resize of 720x720
        ResizeSpec defaultResizeSpec = new ResizeSpec(720, 720);
        // Every job gets the same 720x720 resize spec, whatever was chosen on the page.
        this.jobSpec.setResizeSpec(defaultResizeSpec);
        
		return true;
		
	}

	@Override
	public FacebookPublishJobSpec getPublishJobSpec() {
		// Null until performFinish has run; each finish replaces it with a fresh spec.
		return jobSpec;
	}

	public String getName() {
		return "Facebook";
	}

}
