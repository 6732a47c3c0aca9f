/*
 * Collects the settings for one Flickr publish run across four pages and packs them into a
 * FlickrPublishJobSpec. The target site comes either straight from the caller or, given an account
 * name, from stored credentials looked up in a model transaction. addPages must run before
 * performFinish, which reads every page, and getPublishJobSpec returns null until performFinish
 * has run.
 */
package org.melleno.client.service.publishing.flickr.ui.wizards;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.credentials.ICredentials;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.flickr.core.job.FlickrPublishJobSpec;
import org.melleno.client.service.publishing.flickr.core.site.FlickrSiteManager;
import org.melleno.client.service.publishing.flickr.core.site.IFlickrSite;
import org.melleno.client.service.publishing.ui.wizards.IPublisherWizard;
import org.melleno.client.service.publishing.ui.wizards.ResizeWizardPage;
import org.melleno.client.service.publishing.ui.wizards.TagsWizardPage;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class FlickrPublisherWizard extends Wizard implements IPublisherWizard {	
	private IImageHandle[] imageHandles;
	
	//Wizard Pages
	private TagsWizardPage tagsPage;
	private SharingWizardPage sharingPage;
	private SetsWizardPage setsPage;
	private ResizeWizardPage resizePage;
	private WizardPage lastPageInSeries;
	
	private FlickrSiteManager flickrSiteManager = new FlickrSiteManager();
	
	private IFlickrSite site;
	private FlickrPublishJobSpec jobSpec;
	
	/**
	 * Shared by both public constructors; it only stores the image handles.
	 */
	private FlickrPublisherWizard(IImageHandle[] imageHandles) {
		this.imageHandles = imageHandles;		
	}
	
	public FlickrPublisherWizard(IImageHandle[] imageHandles, String accountName) {
		this(imageHandles);
		init(accountName);

	}
	
	public FlickrPublisherWizard(IImageHandle[] imageHandles, IFlickrSite site) {
		this(imageHandles);
		this.site = site;
	}
	
	/**
	 * Runs the credential lookup inside a model transaction.
	 */
	private void init(final String accountName) {
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWork() {
			public Object doInTransaction(IModel model) {
				initImpl(accountName);
				return null;
			}
		});
	}
	
	@Transactional(propagation=Propagation.MANDATORY)
	private void initImpl(String accountName) {
		ICredentials[] creds = PGCore.getInstance().getModel().getCredentialsManager().
			findCredentials("org.melleno.client.service.publishing.flickr.core", accountName);

		// When no credentials match, site stays null, and the SetsWizardPage constructor rejects
		// that null when addPages runs.
		if(creds != null && creds.length > 0) {
			//Credentials found, create the site from the first one.
			site = flickrSiteManager.createSite(creds[0]);
		}
	}
	
	public void addPages() {
		setWindowTitle("Publish to Flickr");
        
		// The sets page receives the site and signs in to Flickr in its constructor, so creating
		// the pages needs network access and a valid site.
		setsPage = new SetsWizardPage(site);
		addPage(setsPage);

		sharingPage = new SharingWizardPage();
		addPage(sharingPage);
		
		tagsPage = new TagsWizardPage();
		addPage(tagsPage);
		
		resizePage = new ResizeWizardPage();
		addPage(resizePage);
		
		// canFinish compares against this field, so a page added after the resize page also needs
		// this assignment updated.
		lastPageInSeries = resizePage;
	}
	
	public boolean canFinish() {
		// Finish is offered only on the resize page, and only once it is complete, so the user has
		// to step through every page first.
		if(this.getContainer().getCurrentPage() == lastPageInSeries && lastPageInSeries.isPageComplete()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean performFinish() {
		// A fresh spec is built on each finish and replaces any earlier one.
		jobSpec = new FlickrPublishJobSpec();
		
		jobSpec.setFlickrSite(site);
		jobSpec.setImageHandles(imageHandles);
		
		jobSpec.setPublicSharing(sharingPage.isShareWithEveryone());
		jobSpec.setShareWithFriends(sharingPage.isShareWithFriends());
		jobSpec.setShareWithFamily(sharingPage.isShareWithFamily());
		jobSpec.setPostLinkToFacebook(sharingPage.isPostLinkToFacebook());
		
		jobSpec.setUsePGKeywords(tagsPage.getUsePGKeywords());
		jobSpec.setTags(tagsPage.getTags());
				
		jobSpec.setAddToNewSet(setsPage.isAddToNewSet());
		jobSpec.setNewSetName(setsPage.getNewSetName());
		jobSpec.setNewSetDescription(setsPage.getNewSetDescription());
		jobSpec.setAddToExistingSet(setsPage.isAddToExistingSet());
		// No existing set id is passed when the existing-set option is off or no sets were loaded.
		jobSpec.setExistingSetId(setsPage.getSelectedExistingSetParams() != null ?
				setsPage.getSelectedExistingSetParams().getId() : null);

		jobSpec.setResizeSpec(resizePage.getResizeSpec());
				
		return true;
	}
	
	@Override
	public FlickrPublishJobSpec getPublishJobSpec() {
		return jobSpec;
	}	
	
	public String getName() {
		return "Flickr";
	}
}
