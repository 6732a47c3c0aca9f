/*
 * Gathers the images and a Picasa site, then builds four pages in order: albums, sharing, tags and
 * resize. On finish it copies each page's choices into a PicasaPublishJobSpec, which callers fetch
 * with getPublishJobSpec. The site is either passed in directly or looked up from stored
 * credentials for an account name. The albums and sharing pages reach each other through the
 * package-private getters at the end.
 */
package org.melleno.client.service.publishing.picasa.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.picasa.core.job.PicasaPublishJobSpec;
import org.melleno.client.service.publishing.picasa.core.site.IPicasaSite;
import org.melleno.client.service.publishing.picasa.core.site.PicasaSiteManager;
import org.melleno.client.service.publishing.ui.wizards.IPublisherWizard;
import org.melleno.client.service.publishing.ui.wizards.ResizeWizardPage;
import org.melleno.client.service.publishing.ui.wizards.TagsWizardPage;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class PicasaPublisherWizard extends Wizard implements IPublisherWizard {
	private IImageHandle[] imageHandles;
	private AlbumsWizardPage albumsPage;
	private SharingWizardPage sharingPage;
	private TagsWizardPage tagsPage;
	private ResizeWizardPage resizePage ;
	private WizardPage lastPageInSeries;
	private PicasaSiteManager picasaSiteManager = new PicasaSiteManager();
	private IPicasaSite site;
	/**
	 * Stays null until performFinish runs.
	 */
	private PicasaPublishJobSpec jobSpec;
	
	// Shared setup for the public constructors.
	private PicasaPublisherWizard(IImageHandle[] imageHandles) {
		this.imageHandles = imageHandles;
	}
	
	public PicasaPublisherWizard(IImageHandle[] imageHandles, String accountName) {
		this(imageHandles);
		init(accountName);
	}
	
	public PicasaPublisherWizard(IImageHandle[] imageHandles, IPicasaSite site) {
		this(imageHandles);
		this.site = site;
	}

	// Looks up the site for the given account name inside a transaction.
	private void init(final String accountName) {
		// Runs initImpl inside the model's transaction, which its MANDATORY propagation requires.
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
			@Override
			public Object doInTransaction(IModel model) {
				initImpl(accountName);
				return null;
			}
		});
	}
	
	@Transactional(propagation = Propagation.MANDATORY)
	private void initImpl(String accountName) {
		ICredentials[] creds 
			= PGCore.getInstance().getModel().getCredentialsManager().findCredentials("org.melleno.client.service.publishing.picasa.core", accountName);
		
		// Only the first matching credentials are used. If none are found, site stays null and the
		// albums page later rejects it.
		if (creds != null && creds.length > 0) {
			site = picasaSiteManager.createSite(creds[0]);
		}
	}

	public void addPages() {
		setWindowTitle("Publish to Picasa Web");
		// Constructing this page signs in to Picasa right away, so a missing site or failed login
		// surfaces here as an exception.
		albumsPage = new AlbumsWizardPage(site);
		addPage(albumsPage);

		sharingPage = new SharingWizardPage();
		addPage(sharingPage);

		tagsPage = new TagsWizardPage();
		addPage(tagsPage);
		
		resizePage = new ResizeWizardPage();
		addPage(resizePage);
		
		// canFinish compares against this page, so it must be the page added last.
		lastPageInSeries = resizePage;
	}

	// Finish is only allowed on the last page, once that page is complete.
	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage != lastPageInSeries) {
			return false;
		}
		if (! lastPageInSeries.isPageComplete()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean performFinish() {
		jobSpec = new PicasaPublishJobSpec();
		
		jobSpec.setPicasaSite(site);
		jobSpec.setImageHandles(imageHandles);
		jobSpec.setAlbumAccess(sharingPage.getAlbumAccess());
		jobSpec.setPostLinkToFacebook(sharingPage.isPostLinkToFacebook());
		jobSpec.setUsePGKeywords(tagsPage.getUsePGKeywords());
		jobSpec.setTags(tagsPage.getTags());
		jobSpec.setAddToNewAlbum(albumsPage.isAddToNewAlbum());
		jobSpec.setNewAlbumName(albumsPage.getNewAlbumName());
		jobSpec.setNewAlbumDescription(albumsPage.getNewAlbumDescription());
		jobSpec.setNewAlbumLocation(albumsPage.getNewAlbumLocation());
		jobSpec.setAddToExistingAlbum(albumsPage.isAddToExistingAlbum());
		// The existing album id is null when adding to a new album or when no existing album
		// resolves.
		jobSpec.setExistingAlbumId(albumsPage.getSelectedExistingAlbumParams() != null ? albumsPage.getSelectedExistingAlbumParams().getId() : null);
		jobSpec.setResizeSpec(resizePage.getResizeSpec());
				
		// Always reports success; the spec is built but not run here.
		return true;
	}
	
	@Override
	public PicasaPublishJobSpec getPublishJobSpec() {
		return jobSpec;
	}

	public String getName() {
		return "Picasa Web";
	}
	
	AlbumsWizardPage getAlbumsPage() {
		return albumsPage;
	}
	
	SharingWizardPage getSharingPage() {
		return sharingPage;
	}
}
