/*
 * Lets the user pick a folder, previews its images in a thumbnail gallery that an asynchronous
 * scan fills, and launches an import job with the chosen file handling, album, keywords and
 * selection. createDialogArea builds the widgets and, when an initial path is given, calls
 * reloadFolder, which tears down any earlier gallery, builds a fresh content provider and
 * thumbnail view, and starts a populator that scans the folder. Helper listeners call back into
 * package-visible fields and methods such as refreshImportStatus, which keeps the Import button
 * and status text in step with the selection. okPressed turns widget state into ImportJobSettings
 * through createImportRequest, schedules the job, saves the source path as a preference and
 * closes. close tears down the gallery and disposes the link color.
 */
package org.melleno.client.ui.importdialog;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.jobs.SequentialSchedulingRule;
import org.melleno.client.jobs.imports.ImportJob;
import org.melleno.client.jobs.imports.ImportStorageLocation;
import org.melleno.client.jobs.imports.ImportStorageLocation.DestLocationOption;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.ImageKeywordParser;
import org.melleno.client.model.imp0rt.ImportItemContentProvider;
import org.melleno.client.model.imp0rt.ImportItemContentProviderAsyncPopulator;
import org.melleno.client.model.nestableitem.filesystem.FileSystemItem;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.MelleNoUIPlugin;
import org.melleno.client.ui.gallery.toolbar.ImageCountLabel;
import org.melleno.client.ui.collectiontree.CollectionLabelProvider;
import org.melleno.client.ui.collectiontree.ShootTreeContentProvider;
import org.melleno.client.ui.collectiontree.ShootTreeNode;
import org.melleno.client.ui.importjob.ImportJobSettings;
import org.melleno.client.ui.importthumbnail.ImportThumbnailToolkit;
import org.melleno.client.ui.notification.ImportJobNotificationUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImportFromDiskDialog extends Dialog
{
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Created once when the class loads and shared by all dialog instances as the shell icon.
	 */
	private static Image importIcon = PGUI.getInstance().createImage("/import.png");
	
	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 600;

	/**
	 * Indices of the file-handling combo entries, in the order createDialogArea adds them;
	 * createImportRequest maps the selected index back to a DestLocationOption.
	 */
	private static final int ADD_IN_PLACE_OPTION = 0;
	private static final int COPY_TO_FOLDER_OPTION = 1;
	private static final int OTHER_OPTION = 2;
	
	/**
	 * Name of the dialog-settings section in which JFace keeps this dialog's size and position.
	 */
	private static final String SECTION_NAME = "ImportFromDiskDialog";
	
	Composite contentComposite;
	
	Text folderText;
	
	private Button includeNestedButton;
	
	Combo fileHandlingCombo;

	Composite copyOptionsComposite;
	Text destFolderText;
	Text moveFolderText;
	
	Composite tagsComposite;
	/**
	 * Null until keyword entry has been created elsewhere; while null, createImportRequest leaves
	 * the keywords unset.
	 */
	Text keywordsText;
	
	Composite albumComposite;
	/**
	 * Null until an album is chosen; its data holds the album's Long shoot id, which
	 * getShootTreeSelection uses to preselect and createImportRequest passes on.
	 */
	Text albumText;
	
	/**
	 * Created in the constructor from the current display, so the dialog must be built on the UI
	 * thread; disposed in close.
	 */
	private Color linkColor;
	
	ProgressBar progressBar;
	
	ImageCountLabel thumbnailSizeControl;
	
	private Composite galleryComposite;
	
	private Label statusLabel;
	private Color statusColor;
	
	private int importCount;

	/**
	 * The view, content provider and populator are replaced as a set by reloadFolder and released
	 * by tearDownGallery.
	 */
	ImportThumbnailToolkit imageGridView;
	
	private SelectionChangedListener selectionChangedListener;
	private ImportItemContentProvider contentProvider;

	private ImportItemContentProviderAsyncPopulator asyncPopulator;

	private final String initialPath;
	
	private IGalleryContentChangeListener contentChangeListener;
	
	/**
	 * Only stores the path and sets the shell style; widgets are built later, when JFace calls
	 * createDialogArea. PRIMARY_MODAL blocks input to the parent shell while the dialog is open.
	 */
	public ImportFromDiskDialog( Shell parent, String initialPath )
	{
		super(parent);
		this.initialPath = initialPath;
		this.linkColor = new Color( Display.getCurrent(), 80, 80, 80 );
		int theFlags = SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.PRIMARY_MODAL;
		this.setShellStyle(theFlags);
	}
	
	@Override
	protected final void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Import from Disk...");
		shell.setImage(importIcon);
	}
	
	@Override
	protected final IDialogSettings getDialogBoundsSettings()
	{
		// Returning null makes JFace skip persisting the bounds; otherwise the named section is
		// reused, or created on first use.
		IDialogSettings theSuperSettings = MelleNoUIPlugin.getInstance().getDialogSettings();
		if( theSuperSettings == null )
		{
			return null;
		}
		
		IDialogSettings theSettings = theSuperSettings.getSection(SECTION_NAME);
		if( theSettings == null )
		{
			theSettings = theSuperSettings.addNewSection(SECTION_NAME);
		}
		
		return theSettings;
	}
	
	@Override
	protected final Control createDialogArea( Composite parent )
	{
		/*********************************************************
		 * Instantiate composite holding all content and layout. *
		 *********************************************************/
		this.contentComposite = new Composite(parent, SWT.NONE);
		{
			GridLayout theLayout = new GridLayout(1, true);
			theLayout.verticalSpacing = 12;
			this.contentComposite.setLayout(theLayout);
			
			GridData theData = new GridData(GridData.FILL_BOTH);
			// Preferred size hints of 800 by 600 pixels set the initial dialog size when no saved
			// bounds exist.
			theData.widthHint = DEFAULT_WIDTH;
			theData.heightHint = DEFAULT_HEIGHT;
			this.contentComposite.setLayoutData(theData);
		}
		
		/*************************
		 * Create folder widgets *
		 *************************/
		Composite theFolderComposite = new Composite(this.contentComposite, SWT.NONE);
		{
			GridLayout theLayout = new GridLayout(2, false);
			theFolderComposite.setLayout(theLayout);
			
			GridData theData = new GridData(GridData.FILL_HORIZONTAL);
			theFolderComposite.setLayoutData(theData);
			
			// Folder label
			Label theLabel = new Label(theFolderComposite, SWT.NONE);
			theLabel.setText("Import from folder:");
			GridData theLabelData = new GridData();
			theLabelData.horizontalAlignment = GridData.BEGINNING;
			theLabelData.horizontalSpan = 2;
			theLabel.setLayoutData(theLabelData);
			
			// Folder text box
			this.folderText = new Text(theFolderComposite, SWT.BORDER | SWT.READ_ONLY | SWT.LEFT);
			// Read-only for the user; this text is the path that reloadFolder scans and
			// createImportRequest imports from.
			this.folderText.setText(this.initialPath);
			GridData theFolderData = new GridData(GridData.FILL_HORIZONTAL);
			this.folderText.setLayoutData(theFolderData);
			
			// Browse button
			Button theButton = new Button(theFolderComposite, SWT.NONE);
			theButton.setText("Browse...");
			theButton.addSelectionListener(new BrowseTextListener(this));
			
			// Create include nested button
			this.includeNestedButton = 
				new Button(theFolderComposite, SWT.CHECK);
			this.includeNestedButton.setText("Include nested folders");
			// Checked by default, so a scan includes subfolders unless the user unticks it;
			// reloadFolder passes this state to the populator.
			this.includeNestedButton.setSelection(true);
			GridData theGridData = new GridData();
			theGridData.horizontalAlignment = GridData.BEGINNING;
			theGridData.grabExcessHorizontalSpace = true;
			this.includeNestedButton.setLayoutData(theGridData);
			
			this.includeNestedButton.addSelectionListener(
				new RefreshSelectionListener(this));
		}
		
		/*************************
		 * Create copy to widget * 
		 *************************/
		Composite theFileHandlingComposite = new Composite(this.contentComposite, SWT.NONE);
		{
			GridLayout theLayout = new GridLayout(2, false);
			theFileHandlingComposite.setLayout(theLayout);
			
			GridData theData = new GridData(GridData.FILL_HORIZONTAL);
			theFileHandlingComposite.setLayoutData(theData);
			
			// File handling label
			Label theCopyToFolderLabel = new Label(theFileHandlingComposite, SWT.NONE);
			theCopyToFolderLabel.setText("File handling:");
			
			// File handling combo select
			this.fileHandlingCombo = new 
				Combo(theFileHandlingComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
			this.fileHandlingCombo.add("Add to Library and leave at current location");
			this.fileHandlingCombo.add("Copy to a new location and add to Library");
			// Starts on index 0, which createImportRequest maps to keeping files at their current
			// location.
			this.fileHandlingCombo.select(ADD_IN_PLACE_OPTION);
			this.fileHandlingCombo.addSelectionListener(
				new FolderChoiceListener(this, theFileHandlingComposite));
		}
		
		/********************************************
		 * Set up composite for album and tags info *
		 ********************************************/
		Composite theMetaInfoComposite = new Composite(this.contentComposite, SWT.NONE);
		{
			GridLayout theMetaInfoCompositeLayout = new GridLayout(1, false);
			theMetaInfoCompositeLayout.verticalSpacing = 10;
			theMetaInfoComposite.setLayout(theMetaInfoCompositeLayout);
			
			GridData theMetaInfoCompositeData = new GridData(GridData.FILL_HORIZONTAL);
			theMetaInfoComposite.setLayoutData(theMetaInfoCompositeData);
		}
		
		/*************************************************
		 * Create album widget for adding to an album
		 *************************************************/
		this.albumComposite = new Composite(theMetaInfoComposite, SWT.NONE);
		{
			GridLayout theAlbumLayout = new GridLayout(1, false);
			theAlbumLayout.marginHeight = 0;
			theAlbumLayout.marginWidth = 0;
			this.albumComposite.setLayout(theAlbumLayout);
			
			GridData theData = new GridData(GridData.FILL_HORIZONTAL);
			this.albumComposite.setLayoutData(theData);
			
			createAlbumLink();
		}
		
		/************************************************
		 * Create tag widget for adding keyword tags
		 ************************************************/
		this.tagsComposite = new Composite(theMetaInfoComposite, SWT.NONE);
		{
			GridLayout theTagsLayout = new GridLayout(1, false);
			theTagsLayout.marginHeight = 0;
			theTagsLayout.marginWidth = 0;
			this.tagsComposite.setLayout(theTagsLayout);
			
			GridData theData = new GridData(GridData.FILL_HORIZONTAL);
			this.tagsComposite.setLayoutData(theData);
			
			createTagsLink();
		}
		
		Composite theGalleryOuterComposite = new Composite(this.contentComposite, SWT.NONE);
		{
			theGalleryOuterComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			theGalleryOuterComposite.setLayout(new GridLayout(1, true));
		}
		
		Composite theInfoComposite = new Composite(theGalleryOuterComposite, SWT.NONE);
		{
			theInfoComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			GridLayout theLayout = new GridLayout(3, false);
			theLayout.horizontalSpacing = 8;
			theInfoComposite.setLayout(theLayout);
			
			// This empty label takes the spare width, pushing the progress bar and image count to
			// the right end of the three-column row.
			Label theExpandingLabel = new Label(theInfoComposite, SWT.NONE);
			theExpandingLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
			
			/* Create progress bar */
			this.progressBar = new ProgressBar(theInfoComposite, SWT.INDETERMINATE);
			this.progressBar.setToolTipText("Reading folder contents...");
			this.progressBar.setVisible(false);
			GridData theProgressBarData = new GridData( GridData.HORIZONTAL_ALIGN_END );
			theProgressBarData.widthHint = 30;
			theProgressBarData.heightHint = 14;
			this.progressBar.setLayoutData( theProgressBarData );
			
			this.thumbnailSizeControl = new ImageCountLabel(theInfoComposite);
			this.thumbnailSizeControl.setImageCount(0);
			GridData theImageCountLabelData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			this.thumbnailSizeControl.setLayoutData(theImageCountLabelData);
		}
		
		this.galleryComposite = new Composite( theGalleryOuterComposite, SWT.BORDER );
		this.galleryComposite.setLayout( new FillLayout() );
		this.galleryComposite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		Composite theSelectAllComposite = new Composite(theGalleryOuterComposite, SWT.NONE);
		{
			GridLayout theSelectAllLayout = new GridLayout(2, false);
			theSelectAllLayout.marginHeight = 0;
			theSelectAllLayout.marginWidth = 0;
			theSelectAllComposite.setLayout(theSelectAllLayout);
			
			GridData theSelectAllCompositeData = new GridData(GridData.FILL_HORIZONTAL);
			theSelectAllComposite.setLayoutData(theSelectAllCompositeData);
			
			Button theSelectAllButton = new Button(theSelectAllComposite, SWT.PUSH);
			theSelectAllButton.setText("Select All");
			GridData theSelectAllData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			theSelectAllButton.setLayoutData(theSelectAllData);
			theSelectAllButton.addSelectionListener(new SelectAllListener(this));
			
			Button theSelectNoneButton = new Button(theSelectAllComposite, SWT.PUSH);
			theSelectNoneButton.setText("Select None");
			GridData theSelectNoneData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			theSelectNoneButton.setLayoutData(theSelectNoneData);
			theSelectNoneButton.addSelectionListener(new SelectNoneListener(this));
		}
		
		statusLabel = new Label(contentComposite, SWT.RIGHT);
		{
			this.statusColor = new Color( statusLabel.getDisplay(), 80, 80, 80 );
			statusLabel.setForeground( this.statusColor );
			GridData theLabelData = new GridData(GridData.FILL_HORIZONTAL);
			statusLabel.setLayoutData(theLabelData);
		}
		
		// The OK button does not exist yet at this point, because JFace builds the button bar
		// after the dialog area; this is why refreshImportStatus checks the button for null.
		if( this.initialPath != null )
		{
			reloadFolder();
		}
		
		return this.contentComposite;
	}
		
	@Override
	protected final void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setText( "Import" );
		GridData okButtonGridData = (GridData)(okButton.getLayoutData());
		// -1 equals SWT.DEFAULT, so this drops the width hint JFace applied and the button sizes
		// to its "Import" text.
		okButtonGridData.widthHint = -1;
	}
	
	/* *********************************************************
	 * Composites and widgets handling album meta information *
	 * *******************************************************/
	
	final void createAlbumLink()
	{
		// Each call adds another underlined grey link to albumComposite; the listener receives
		// both the dialog and this link.
		Hyperlink theAlbumLink = new Hyperlink(this.albumComposite, SWT.NONE);
		theAlbumLink.setText("Add to album");
		theAlbumLink.setUnderlined(true);
		theAlbumLink.setForeground( this.linkColor );
		
		theAlbumLink.addHyperlinkListener(new AddToAlbumLinkListener( this, theAlbumLink ) );
	}
	
	final void createTagsLink()
	{
		Hyperlink theTagsLink = new Hyperlink( this.tagsComposite, SWT.NONE );
		theTagsLink.setText("Add tags");
		theTagsLink.setUnderlined(true);
		theTagsLink.setForeground( this.linkColor );
		
		theTagsLink.addHyperlinkListener(new AddTagsLinkListener(this, theTagsLink));
	}

	ShootTreeNode getShootTreeSelection()
	{
		ShootTreeContentProvider theCP = new ShootTreeContentProvider();
		CollectionLabelProvider theLS = new CollectionLabelProvider();
	
		// Opens a modal shoot picker and returns its first result cast to ShootTreeNode.
		ShootSelectionDialog theDialog = new ShootSelectionDialog( this.getShell(), theLS, theCP );
		
		if( this.albumText != null )
		{
			// The stored Long id is wrapped in a node so the picker opens with the current album
			// preselected.
			Long theShootId = (Long)this.albumText.getData();
			ShootTreeNode theSelectedNode = new ShootTreeNode( theShootId, null );
			theDialog.setInitialSelection(theSelectedNode);
		}
		
		theDialog.open();
		
		return (ShootTreeNode)theDialog.getFirstResult();
	}
	
	/* ********************
	 * File copy handling *
	 * *******************/

	String getDirectoryFromUser( String initialFolder )
	{
		// Returns the chosen path, or null if the user cancels, as DirectoryDialog.open does;
		// initialFolder only sets where browsing starts.
		DirectoryDialog theDialog = new DirectoryDialog(this.getShell());
		theDialog.setText("Copy to...");
		theDialog.setMessage("Select a folder to which to copy imported images.");	
		theDialog.setFilterPath(initialFolder);
		return theDialog.open();
	}
	
	String getMoveDirectoryFromUser( String initialFolder )
	{
		// Same as getDirectoryFromUser, but worded for moving files.
		DirectoryDialog theDialog = new DirectoryDialog(this.getShell());
		theDialog.setText("Move to...");
		theDialog.setMessage("Select a folder to which to move imported images.");
		theDialog.setFilterPath(initialFolder);
		return theDialog.open();
	}

	private void setUpGallery()
	{
		// Builds the same provider, view and listeners as the first half of reloadFolder, but
		// starts no scan and does not tear down an existing gallery first.
		this.thumbnailSizeControl.setImageCount(0);
		
		// Build model
		this.contentProvider = new ImportItemContentProvider();
		
		this.contentChangeListener = new ImageCountListener( this );
		this.contentProvider.addContentChangeListener( this.contentChangeListener );
		this.contentProvider.init();
		
		// Build gallery
		this.imageGridView = new ImportThumbnailToolkit(this.galleryComposite, null, this.contentProvider);
		this.imageGridView.init();
		// Checked because the next line and tearDownGallery both call into the selection handler.
		PGAssert.assertNotNull( 
			"Selection handler on the " 
			+ this.imageGridView + " cannot be null", 
			this.imageGridView.getSelectionHandler() );
		
		// Listen to gallery selection changes
		this.selectionChangedListener = new SelectionChangedListener( this );
		this.imageGridView.getSelectionHandler().addSelectionChangedListener( this.selectionChangedListener );
		
		// Lays the composite out afresh so the newly created view fills it.
		this.galleryComposite.layout(true);
	}
	
	private void tearDownGallery()
	{
		// Asks the scan to stop before the provider it fills is disposed. The field is cleared
		// only when this call makes the stop request; if a stop was already requested, the
		// reference stays until reloadFolder replaces it.
		if( this.asyncPopulator != null )
		{
			if( this.asyncPopulator.isStopRequested() == false )
			{
				this.asyncPopulator.requestStop();
				this.asyncPopulator = null;
			}
		}
		
		if( this.imageGridView != null )
		{
			// The listener is removed before dispose, while the selection handler can still be
			// reached.
			this.imageGridView.getSelectionHandler().removeSelectionChangedListener( this.selectionChangedListener );
			this.imageGridView.dispose();
			this.imageGridView = null;
		}
		
		if( this.contentProvider != null )
		{
			// The content listener is detached before the provider is disposed, so no further
			// count updates reach the dialog.
			this.contentProvider.removeContentChangeListener( this.contentChangeListener );
			this.contentChangeListener = null;
			this.contentProvider.dispose();
			this.contentProvider = null;
		}
	}
	
	/**
	 * Example: 1 gives "Import 1 selected image" and 3 gives "Import 3 selected images".
	 */
	private static String selectedImagesLabel( int aCount )
	{
		String theLabel;
		if( aCount == 1 )
		{
			theLabel = "Import 1 selected image";
		}
		else
		{
			theLabel = "Import " + aCount + " selected images";
		}
		return theLabel;
	}
	
	/**
	 * Example: 1 gives "Import 1 image" and 10 gives "Import all 10 images"; refreshImportStatus
	 * never passes 0 here, because it shows its own text when the list is empty.
	 */
	private static String allImagesLabel( int aCount )
	{
		String theLabel;
		if( aCount == 1 )
		{
			theLabel = "Import 1 image";
		}
		else
		{
			theLabel = "Import all " + aCount + " images";
		}
		return theLabel;
	}
	
	/* ********************************
	 * State management of the dialog *
	 * *******************************/

	@Override
	protected final void okPressed()
	{
		// Settings are read from the widgets before super.okPressed closes the dialog, because
		// close tears down the gallery from which the item list comes.
		ImportJobSettings importJobSettings = createImportRequest();
		
		logger.debug("Launching import job for source: " + importJobSettings.getSourceItem() 
				+ "  for " 
				+ (importJobSettings.getItemsToImport() == null ? 0 : importJobSettings.getItemsToImport().length) 
				+ " specific items.");
		ImportJob importJob = new ImportJob(importJobSettings, new ImportNavCallback(this)); 
		ImportJobNotificationUtil jobNotificationUtil = new ImportJobNotificationUtil();
		jobNotificationUtil.addImportJobChangeListener(importJob);
		
		// The rule is keyed by the job's class name, so every ImportJob scheduled from this dialog
		// gets a rule with the same name.
		String rule = importJob.getClass().toString();
		importJob.setRule(new SequentialSchedulingRule(rule));
		importJob.scheduleWithTracking();
		
		// Save folder location as last import location
		String lastImportSource = this.folderText.getText();
		// Stores the folder path under a fixed preference key.
		PGPreferencesHelper preferenceHelper = PGBootstrap.getInstance().createPreferencesHelper();
		preferenceHelper.setPreference("org.melleno.client.import.LastImportFromPath", lastImportSource);
		
		super.okPressed();
	}
	
	private ImportJobSettings createImportRequest() {
		ImportJobSettings jobSettings = new ImportJobSettings();
		
		// Needs the gallery and provider to exist, since the item list comes from
		// getSelectedOrAllHandles at the end.
		String sourcePath = folderText.getText();
		FileSystemItem sourceItem = new FileSystemItem(new File(sourcePath));
		jobSettings.setSourceItem(sourceItem);
		
		boolean recurseSubfolders = includeNestedButton.getSelection();
		jobSettings.setRecurseSubfolders(recurseSubfolders);
		
		// getSelectionIndex returns -1 when nothing is selected. Both -1 and 2 reach the last
		// branch, which asserts OTHER_OPTION and falls back to ExistingLocation.
		int storageLocationOption = fileHandlingCombo.getSelectionIndex();
		ImportStorageLocation importStorageLocation = null;
		if (storageLocationOption == ADD_IN_PLACE_OPTION) {
			importStorageLocation = new ImportStorageLocation(DestLocationOption.ExistingLocation);
		} else if (storageLocationOption == COPY_TO_FOLDER_OPTION) {
			importStorageLocation = new ImportStorageLocation(DestLocationOption.CopyToFolder);
			// Only the copy option carries a destination path, and it is taken from
			// destFolderText.
			importStorageLocation.setDestFolderPath(destFolderText.getText());
		} else {
			PGAssert.assertEquals("", OTHER_OPTION, storageLocationOption);
			importStorageLocation = new ImportStorageLocation(DestLocationOption.ExistingLocation);
		}
		jobSettings.setStorageLocation(importStorageLocation);
		
		// When no album has been chosen, the destination shoot id is left unset.
		if (this.albumText != null) {
			Long albumId = (Long) albumText.getData();
			jobSettings.setDestinationShootId(albumId);
		}
		
		if (this.keywordsText != null) {
			String rawKeywords = keywordsText.getText();
			// Keywords default to an empty array, so blank text yields no keywords rather than
			// null.
			String[] keywords = new String[0];
			if (!PGStringUtility.isEmptyString(rawKeywords)) {
				
				// Parse the text into separate keywords
				ImageKeywordParser parser = new ImageKeywordParser();
				keywords = parser.getKeywords(rawKeywords);
			}
			jobSettings.setKeywords(keywords);
		}
		
		// When nothing is selected, every listed image is imported.
		jobSettings.setItemsToImport(getSelectedOrAllHandles());
		
		return jobSettings;
	}

	private void startImportJob()
	{
		// Builds and schedules a job the same way okPressed does, but saves no source path and
		// does not close the dialog.
		ImportJobSettings importJobSettings = createImportRequest();

		logger.debug("Launching import job for source: " + importJobSettings.getSourceItem()
				+ "  for " 
				+ (importJobSettings.getItemsToImport() == null ? 0 : importJobSettings.getItemsToImport().length) 
				+ " specific items.") ;
		ImportJob importJob = new ImportJob(importJobSettings, new ImportNavCallback(this)); 
		ImportJobNotificationUtil jobNotificationUtil = new ImportJobNotificationUtil();
		jobNotificationUtil.addImportJobChangeListener(importJob);
		
		String rule = importJob.getClass().toString();
		importJob.setRule(new SequentialSchedulingRule(rule));
		importJob.scheduleWithTracking();
	}
	
	@Override
	protected final void cancelPressed()
	{
		super.cancelPressed();
	}
	
	@Override
	public final boolean close()
	{
		// The gallery is torn down before super.close disposes the widgets, so listeners are
		// detached and the scan is asked to stop while the view still exists.
		this.tearDownGallery();
		
		linkColor.dispose();
		
		return super.close();
	}
	
	final void reloadFolder()
	{
		// Tear down old gallery first
		this.tearDownGallery();
		
		this.thumbnailSizeControl.setImageCount(0);

		// Build content handling for the gallery
		this.contentProvider = new ImportItemContentProvider();
		
		// Listen to content changes
		this.contentChangeListener = new ImageCountListener( this );
		// Registered before init, so any change events that init raises reach the listener.
		this.contentProvider.addContentChangeListener( this.contentChangeListener );
		this.contentProvider.init();
		
		// Build the gallery
		this.imageGridView = new ImportThumbnailToolkit(this.galleryComposite, null, this.contentProvider);
		this.imageGridView.init();
		PGAssert.assertNotNull( 
				"Selection handler on the " 
				+ this.imageGridView + " cannot be null", 
				this.imageGridView.getSelectionHandler() );
		
		// Add selection listener
		this.selectionChangedListener = new SelectionChangedListener( this );
		this.imageGridView.getSelectionHandler().addSelectionChangedListener( this.selectionChangedListener );
		
		// Layout the gallery
		this.galleryComposite.layout(true);
		
		// The path and the nested flag are read now; changing either one later takes another
		// reload.
		String pathToScan = this.folderText.getText();
		FileSystemItem folderToScan = new FileSystemItem( new File( pathToScan ) );
		
		// Create an async folder scan
		this.asyncPopulator = new ImportItemContentProviderAsyncPopulator( 
				this.contentProvider, 
				folderToScan, 
				this.includeNestedButton.getSelection() );
		
		// Update state of widgets based on empty initial state
		this.refreshImportStatus();
		
		// Setup a listener to monitor the start and completion of the scan
		this.asyncPopulator.addListener( new PopulatorListener( this ) );
		this.asyncPopulator.start();
	}

	final void refreshImportStatus()
	{
		// If gallery is in active use...
		if( this.imageGridView != null && !this.imageGridView.isDisposed() )
		{
			int nSelected;
			int nImported;
			
			// An empty selection counts as all images, so nSelected equals the total whenever
			// nothing is selected.
			IImageHandle[] theSelectedHandles = this.getSelectedOrAllHandles();
			nSelected = theSelectedHandles.length;
				
			boolean hasImages = false;
			if( nSelected != 0 )
			{
				hasImages = true;
			}
			
			// Activate import button only when there is anything to import
			Button theOkButton = this.getButton(IDialogConstants.OK_ID);
			// Null until the button bar has been built.
			if( theOkButton != null )
			{
				theOkButton.setEnabled(hasImages);
			}
			
			// Show appropriate selection status
			if( hasImages )
			{
				IImageHandle[] theHandles = this.contentProvider.getImageHandles();
				nImported = theHandles.length;
				
				// Example: with 10 images and 3 selected, the text is "Import 3 selected images";
				// with none or all 10 selected, it is "Import all 10 images".
				if( nSelected == nImported )
				{
					// All images will be imported
					statusLabel.setText( allImagesLabel( nImported ) );
				}
				else
				{
					statusLabel.setText( selectedImagesLabel( nSelected ) );
				}
			}
			else
			{
				statusLabel.setText("No images to import");
			}
		}
	}
	
	private void refreshImportStatus( IImageHandle handles[] )
	{
		int nSelected;
		int nImported;
		
		// Applies the same status logic to a given handle array instead of the gallery's
		// selection. There is no gallery guard, so contentProvider must still be set.
		nSelected = handles.length;
			
		boolean hasImages = false;
		if( nSelected != 0 )
		{
			hasImages = true;
		}
		
		// Activate import button only when there is anything to import
		Button theOkButton = this.getButton(IDialogConstants.OK_ID);
		if( theOkButton != null )
		{
			theOkButton.setEnabled( hasImages  );
		}
		
		// Show appropriate selection status
		if( hasImages )
		{
			IImageHandle[] theHandles = this.contentProvider.getImageHandles();
			nImported = theHandles.length;
			
			if( nSelected == nImported )
			{
				// All images will be imported
				statusLabel.setText( allImagesLabel( nImported ) );
			}
			else
			{
				statusLabel.setText( selectedImagesLabel( nSelected ) );
			}
		}
		else
		{
			statusLabel.setText("No images to import");
		}
	}
	
	private IImageHandle[] getSelectedOrAllHandles() 
	{
		// Both the view and the provider must be set. Example: 4 of 12 selected returns those 4,
		// and none selected returns all 12.
		IImageHandle[] selectedHandles = this.imageGridView.getSelectionHandler().getSelection().toArrayTyped();
		IImageHandle[] allHandles = this.contentProvider.getImageHandles();
		
		IImageHandle[] handlesToReturn;
		if( selectedHandles.length == 0 )
		{
			handlesToReturn = allHandles;
		}
		else
		{
			// Return selected handles
			handlesToReturn = selectedHandles;
		}
		
		return handlesToReturn;
	}
}
