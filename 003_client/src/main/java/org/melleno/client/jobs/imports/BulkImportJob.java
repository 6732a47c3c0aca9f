/*
 * Imports every supported image file under a root folder into the model, creating one import
 * record for the whole run and one shoot per folder. runImpl builds two file filters and walks the
 * tree once with countFiles to total the images. It then creates the import record and walks the
 * tree again with importFolder, which adds each folder's images to that folder's shoot and nests
 * child shoots under their parent's shoot. For each image, the file import, the capture date and
 * the orientation spec are written in separate model transactions that are linked by ids and
 * handles. The progress monitor, filters, counters and import id are instance fields that the
 * recursive helpers share.
 */
package org.melleno.client.jobs.imports;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.jobs.PGJob;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataOrientationHelper;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.imp0rt.IImportManager;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.service.exiftool.ExifToolImportMetadataBatch;
import org.melleno.client.service.exiftool.IExifToolService;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * The job's name is fixed by the constructor, and all of its work runs in runImpl on the monitor
 * it is given.
 */
public class BulkImportJob extends PGJob {

	/**
	 * The logger is created per instance through getClass, so a subclass logs under its own class
	 * name.
	 */
	Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Incremented only after an image's import, date and spec steps finish without an exception;
	 * it feeds the progress text and the final rate.
	 */
	private int importedImageCount;
	/**
	 * Incremented when importFolder finishes a folder, which happens only after the folder's whole
	 * subtree is done, so a parent is counted after its children.
	 */
	private int importedFolderCount;
	/**
	 * Filled by countFiles before importing starts; runImpl passes this value to beginTask as the
	 * total units of work.
	 */
	private int locatedImageCount;
	private int locatedFolderCount;
	/**
	 * Set in runImpl before either pass, so countFiles and importFolder both select files with the
	 * same rules.
	 */
	private FileFilter imageFileFilter;
	private FileFilter folderFilter;
	/**
	 * Kept as a field so the recursive helpers can check for cancellation and update the task name
	 * without the monitor being passed down.
	 */
	private IProgressMonitor progressMonitor;
	
	private String rootFolderPath;

	/**
	 * Id of the import record created in runImpl; importFile looks the record up again by this id
	 * inside each per-image transaction, and the id stays null until that step.
	 */
	Long importId;
	
	/**
	 * Only the path is stored here; whether it exists and is a directory is checked when the job
	 * runs.
	 */
	public BulkImportJob(String rootFolderPath) {
		super("Bulk import...");

		this.rootFolderPath = rootFolderPath;
	}

	@SuppressWarnings("unused")
	@Override
	protected IStatus runImpl(IProgressMonitor monitor) {

		// This has to be set first, because countFiles, importFolder and the progress reporters
		// all dereference the field.
		this.progressMonitor = monitor;
	
		long startTime = System.currentTimeMillis();
		
	    File rootFolder = new File(this.rootFolderPath);
	    
	    // A missing or non-directory root ends the job before any import record or shoot is
	    // created.
	    if(!rootFolder.exists()) {
	    	logger.warn("Bulk import root folder doesn't exist [ {} ].", this.rootFolderPath);
	    	return null;
	    }
	    
	    if(!rootFolder.isDirectory()) {
	    	logger.warn("Bulk import root folder is not a directory [ {} ].", this.rootFolderPath);
	    	return null;
	    }
	    
	    // build filters
	    final Set<String> supportedImageFilenameExtensions = PGCore.getInstance()
	    	.getImageService().getSupportedImageFilenameExtensions();
	    
	    // Accepts regular files whose extension, lowercased, is in the image service's supported
	    // set, so "IMG_01.JPG" becomes "jpg" and passes if the set holds "jpg".
	    imageFileFilter = new FileFilter() {
	        public boolean accept(File file) 
	        {
	            if(!file.isFile()) {
	            	return false;
	            }
	            
	        	String filename = file.getName();
	        	String ext = new FilenameUtility().getFilenameExtension(filename, false);
	        	
	        	if(ext != null) {
	        		ext = ext.toLowerCase();
	        	}
	        	
	        	boolean supported =  supportedImageFilenameExtensions.contains(ext);
	        	return supported;
	        }
	    };
	    
	    // Used to pick the child directories that both passes recurse into.
	    folderFilter = new FileFilter() {
	        public boolean accept(File file) 
	        {
	        	boolean isDir = file.isDirectory();
	        	return isDir;
	        }
	    };
	    
	    // 1.) first, count the number of files that matches our criteria 
		monitor.setTaskName("Locating images...");
		
	    // A failure while counting is logged, and the import still runs with whatever total was
	    // reached, so the progress bar may run past its end.
	    try {
			countFiles(rootFolder);
	    }
	    catch(Exception e) {
	    	logger.warn("Failed to fully count images and folders in the root bulk import folder [ " + this.rootFolderPath + " ]. Cause: " + e, e);
	    }
		
	    // If the user cancels during counting, the job returns before an import record exists.
	    if(monitor.isCanceled()) {
	    	return null;
	    }
	    
	    // 2) create an import
	    importId =
	    	PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Long>() {
	    		@Override
	    		public Long doInTransaction(IModel model) {
	    	    	IImport imp = model.getImportManager().createImport(new Date().toString());
	    	    	return imp.getId();
	    		}
	    	});
		
	    // One unit of work per located image; importFolder reports one unit for each image that
	    // imports without an exception.
	    monitor.beginTask("Importing images...", locatedImageCount);
	    
	    // 3) recurse into the folders under the root
	    try {
	    	// The root gets a top-level shoot because its parent id is null.
	    	importFolder(rootFolder, null);
	    }
	    catch(Exception e) {
	    	logger.error("Failed to fully import from root bulk import folder [ " + this.rootFolderPath + " ]. Cause: " + e, e);
	    }
	    
	    long elapsed = System.currentTimeMillis() - startTime;
	    
	    // Elapsed time is cut to whole seconds by integer division before the rate is computed;
	    // for example 120 images in 61500 ms gives 61 seconds and about 1.97 images/second.
	    String msg = new StringBuilder("Bulk Import job took ").append((elapsed / 1000))
	    	.append(" seconds. ")
	    	.append("Imported ").append(importedImageCount).append(" images (of ").append(locatedImageCount).append(" located) from ")
	    	.append(importedFolderCount).append(" folders. ") 
	    	.append(((float)importedImageCount / (elapsed / 1000))).append(" images/second.")
	    	.toString();
	    
	    logger.warn(msg);

		return null;
	}

	/**
	 * Counts depth-first: the folder itself, then its directly matching files, then each subfolder
	 * in turn; paths that are missing or are not directories add nothing, and cancellation is
	 * checked on entry and before each subfolder.
	 */
	private void countFiles(File folder) {
		
		if(this.progressMonitor.isCanceled()) {
			return;
		}
		
		if(!folder.exists()) {
			return;
		}

	    if(!folder.isDirectory()) {
	    	return;
	    }
	    
	    this.locatedFolderCount++;
		
	    reportCountProgress();
	    
	    // count all image files in this folder
	    File[] files = folder.listFiles(imageFileFilter);
	    // listFiles returns null when a directory can't be read; the folder has already been
	    // counted, but it adds no images.
	    if(files != null) {
		    this.locatedImageCount += files.length;
		    reportCountProgress();
	    }
	    
	    
	    // count in all subfolders
	    File[] subfolders = folder.listFiles(folderFilter);
	    
	    if(subfolders == null) {
	    	return;
	    }
	    
	    for(int i = 0; i < subfolders.length; i++) {
	    	
	    	if(this.progressMonitor.isCanceled()) {
	    		return;
	    	}
	    	
	    	File subfolder = subfolders[i];
	    	// Each subfolder is counted in its own try block, so a failure in one branch does not
	    	// stop the count of its siblings.
	    	try {
		    	countFiles(subfolder);
	    	}
	    	catch(Exception e) {
		    	logger.warn("Failed to count images and folders in folder [ " + subfolder.getAbsolutePath() + " ]. Cause: " + e, e);
	    	}
	    }
	}
	
	/**
	 * Rebuilds both filter fields from the image service's supported extensions, using the same
	 * rules runImpl uses.
	 */
	private void initFilters() {
	    
	    final Set<String> supportedImageFilenameExtensions = PGCore.getInstance()
	    	.getImageService().getSupportedImageFilenameExtensions();
	    
	    imageFileFilter = new FileFilter() {
	        public boolean accept(File file) 
	        {
	            if(!file.isFile()) {
	            	return false;
	            }
	            
	        	String filename = file.getName();
	        	String ext = new FilenameUtility().getFilenameExtension(filename, false);
	        	
	        	if(ext != null) {
	        		ext = ext.toLowerCase();
	        	}
	        	
	        	boolean supported =  supportedImageFilenameExtensions.contains(ext);
	        	return supported;
	        }
	    };
	    
	    folderFilter = new FileFilter() {
	        public boolean accept(File file) 
	        {
	        	boolean isDir = file.isDirectory();
	        	return isDir;
	        }
	    };
	}
	
	/**
	 * Creates a shoot named after the folder under the parent shoot, imports the folder's matching
	 * files into it, and then recurses with the new shoot's id, so the shoot tree mirrors the
	 * folder tree.
	 */
	private void importFolder(File folder, Long parentShootId) {
		
		if(this.progressMonitor.isCanceled()) {
			return;
		}
		
		// 1) create a shoot for this folder of images
	    final String shootName = folder.getName();
	    
	    // The parent is looked up by id inside the same transaction; a null parentShootId produces
	    // a shoot with no parent.
	    Long createdShootId =
	    		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Long>() {
	    		@Override
	    		public Long doInTransaction(IModel model) {
	    	 
	    			IShootManager shootMgr = model.getShootManager();
	    			
	    			IShoot parent = null;
	    			
	    			if(parentShootId != null) {
	    				parent = shootMgr.findShoot(parentShootId);
	    			}
	    			
	    			IShoot createdShoot = shootMgr.createShoot(parent, shootName);
	    			return createdShoot.getId();
	    		}
	    	});
	    
		// 2) import all image files in this folder
	    
	    reportImportProgress(folder);

	    // Files are listed again here rather than reused from the count, so files added or removed
	    // between the two passes change what gets imported.
	    final File[] files = folder.listFiles(imageFileFilter);
	    
	    if(files == null) {
	    	logger.warn("Failed to list image files in [ {} ].", folder.getAbsoluteFile());
	    }
	    else {
	    	
	    	if(files.length > 0) {
	    		// get the exif import metadata for all of the files in this folder, we're going to need this
	    		// during the import in order to get the original capture date and orientation, if any.
	    		
	    		final IExifToolService exifToolSvc = PGCore.getInstance().getExifToolService();
	    		
	    		// Stays null if the batch load throws; each file then falls back to loadMetadata,
	    		// one image at a time.
	    		ExifToolImportMetadataBatch importMetaBatch = null; 
	    		
	    		try {
	    			importMetaBatch = exifToolSvc.batchLoadImportMetadata(files);
	    		}
	    		catch(Exception e) {
	    			logger.warn("Failed to batch-load import metadata with ExifTool. Cause: " + e, e);
	    			
	    			// eat this exception and just continue to process images in this folder
	    		}
	    		
	    	    for(int i = 0; i < files.length; i++) {
	    	    	
	    	    	if(this.progressMonitor.isCanceled()) {
	    	    		return;
	    	    	}
	    	    	
	    	    	final File file = files[i];

		    		IImageMetadata exifMeta = null;
	    	    	
	    	    	if(importMetaBatch != null) {
	    	    		// Looks up the batch by absolute path, so a file is only matched if the
	    	    		// batch was keyed the same way.
	    	    		exifMeta = importMetaBatch.getMetadata(file.getAbsolutePath());
	    	    	}

	    	    	try {
			    		// Values are copied into final locals so the anonymous transaction classes
			    		// below can capture them.
			    		final Long capturedShootId = createdShootId;
			    		final File capturedFolder = folder;
			    		final IImageMetadata capturedExifMeta = exifMeta;
			    		
	    	    	    // importFile runs inside this transaction and returns null when the
	    	    	    // import, the image or the shoot can't be found.
	    	    	    IImageHandle handle =
	    	    	    	PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageHandle>() {
	    	    	    		@Override
	    	    	    		public IImageHandle doInTransaction(IModel model) {
	    	    	    			return importFile(file, capturedShootId);
	    	    	    		}
	    	    	    	});
	    	    	    
		// 4) apply capture date from within the image's metadata (hopefully obtained from EXIF data embedded in this image by the digitizer)
	    	    	    // if none provided, load the capture date from the image metadata
	    	    	    IImageMetadata metadata = capturedExifMeta;
	    	    	    
	    	    	    // Without batch metadata, the metadata is loaded through the image service
	    	    	    // using the handle that was just created.
	    	    	    if(metadata == null) {
	    	    	    	metadata = loadMetadata(handle);
	    	    	    }
	    	    	    
	    	    	    final IImageHandle imgHandle = handle;
	    	    	    final IImageMetadata capturedMetadata = metadata;
	    	    	    
	    	    	    if(capturedMetadata != null) {
	    	    	    	// The EXIF original capture date becomes the image's created date;
	    	    	    	// this is written in a separate transaction that reloads the image by
	    	    	    	// handle and skips it if it is gone.
	    	    	    	Date date = capturedMetadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
	    	    	    	
	    	    	    	if(date != null) {
	    	    	    		final Date capturedDate = date;
	    	    	    		
	    	    	    		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
	    	    	    			
	    	    	    			@Override
	    	    	    			public void doInTransaction(IModel model) {
	    	    	    				IImageManager imgMgr = model.getImageManager();
	    	    	    				IImage img = imgMgr.findImage(imgHandle);
	    	    	    				
	    	    	    				if(img == null) {
	    	    	    					return;
	    	    	    				}
	    	    	    				
	    	    	    				img.setDateCreated(capturedDate);
	    	    	    			}
	    	    	    		});
	    	    	    	}
	    	    	    }
	    	    		
		// 5) ROTATE, IF NECESSARY
	    	    	    if(imgHandle != null && capturedMetadata != null) {
	    	    	    	final ImageMetadataOrientationHelper orientationFinder = new ImageMetadataOrientationHelper();
	    	    		
		    	    		final ImageOrientation orientation = orientationFinder.getOrientation(capturedMetadata);
		    	    		
		    	    		ImageOrientation orientationToApply = orientation;
		    	    		
		    	    		// For raw files any metadata orientation is dropped, and the debug
		    	    		// line is only logged when the orientation would actually have rotated
		    	    		// the image.
		    	    		if(new RawFilenameHelper().isRaw(imgHandle)) {
		    	    			// it's a raw file, dcraw will automatically rotate the bitmap upon output using the exif rotation value!
		    	    			if((orientation != null) && (orientation != ImageOrientation.NO_ROTATION)) {
		    	    				logger.debug("Skipping applying [ {} ] orientation extracted from image metadata to the raw image {} since dcraw already automatically rotates the output image.", orientation, imgHandle);
		    	    			}
		    	    			
		    	    			orientationToApply = null;
		    	    		}
		    	    		else {
		
			    	    		if(orientation == null) {
			    	    			logger.debug("No known orientation found, skipping rotation for: " + imgHandle);
			    	    		}
			    	    		else 
			    	    		{
			    	    			if(orientation == ImageOrientation.NO_ROTATION) {
			    	    				logger.debug("Normal Exif orientation, skipping rotation for: " + imgHandle);
			    	    			}
			    	    			else {
			    	    				logger.debug("Applying Exif orientation to the image spec for: {}", imgHandle);
			    	    				
			    	    			}
			    	    		}	
		    	    		}
		    	    		
		    	    		// The spec carries only the chosen orientation and is stored on the
		    	    		// reloaded image with a false flag.
		    	    		final ImageSpec imageSpec = new ImageSpec(orientationToApply);
		    	    		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
		    	    			
		    	    			@Override
		    	    			public void doInTransaction(IModel model) {
		    	    				IImageManager imgMgr = model.getImageManager();
		    	    				IImage dbImg = imgMgr.findImage(imgHandle);
		    	    				
		    	    				if(dbImg == null) {
		    	    					return;
		    	    				}
		    	    				
		    	    				// update the image spec for this image
		    	    				dbImg.updateImageSpec(imageSpec, false);
		    	    			}
		    	    		});    		
	    	    	    }
	    	    	    
	    	    	    // Reached only if none of the steps above threw, so an image that fails
	    	    	    // leaves the monitor short of the located total.
	    	    	    this.importedImageCount++;
	    	    	    this.progressMonitor.worked(1);
			    	    
	    				reportImportProgress(capturedFolder);
	    	    	}
	    	    	catch(Exception e) {
	    		    	logger.error("Failed to import image [ " + file.getAbsolutePath() + " ]. Cause: " + e, e);
	    	    	}
	    	    }
	    	}
	    }
	    
	    // 4) import from all subfolders
	    File[] subfolders = folder.listFiles(folderFilter);
	    
	    if(subfolders == null) {
	    	logger.warn("Failed to list subfolders in [ {} ].", folder.getAbsoluteFile());
	    }
	    else {
		    for(int i = 0; i < subfolders.length; i++) {
		    	
		    	if(this.progressMonitor.isCanceled()) {
		    		return;
		    	}
		    	
		    	File subfolder = subfolders[i];
		    	try {
			    	// The new shoot's id becomes the parent of each subfolder's shoot; a failing
			    	// subfolder is logged and its siblings continue.
			    	importFolder(subfolder, createdShootId);
		    	}
		    	catch(Exception e) {
			    	logger.error("Failed to fully import from folder [ " + subfolder.getAbsolutePath() + " ]. Cause: " + e, e);
		    	}
		    }
	    }
	    
	    // A folder left early by cancellation returns above and is never counted.
	    importedFolderCount++;
	}
	
	/**
	 * Performs the per-image steps for one file: the transactional import, a metadata fallback
	 * load, the capture date, the orientation spec, and then the counters and progress text.
	 */
	private void importImage(final File file, IImageMetadata exifMeta, File folder, final Long capturedShootId) {
	  	
	    IImageHandle handle =
	    	PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageHandle>() {
	    		@Override
	    		public IImageHandle doInTransaction(IModel model) {
	    			return importFile(file, capturedShootId);
	    		}
	    	});
	    
		// 4) apply capture date from within the image's metadata (hopefully obtained from EXIF data embedded in this image by the digitizer)
	    // if none provided, load the capture date from the image metadata
	    IImageMetadata metadata = exifMeta;
	    
	    if(metadata == null) {
	    	metadata = loadMetadata(handle);
	    }
	    
	    final IImageHandle imgHandle = handle;
	    final IImageMetadata capturedMetadata = metadata;
	    
	    if(capturedMetadata != null) {
	    	Date date = capturedMetadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
	    	
	    	if(date != null) {
	    		final Date capturedDate = date;
	    		
	    		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
	    			
	    			@Override
	    			public void doInTransaction(IModel model) {
	    				IImageManager imgMgr = model.getImageManager();
	    				IImage img = imgMgr.findImage(imgHandle);
	    				
	    				if(img == null) {
	    					return;
	    				}
	    				
	    				img.setDateCreated(capturedDate);
	    			}
	    		});
	    	}
	    }
		
		// 5) ROTATE, IF NECESSARY
	    if(imgHandle != null && capturedMetadata != null) {
	    	final ImageMetadataOrientationHelper orientationFinder = new ImageMetadataOrientationHelper();
		
    		final ImageOrientation orientation = orientationFinder.getOrientation(capturedMetadata);
    		
    		ImageOrientation orientationToApply = orientation;
    		
    		if(new RawFilenameHelper().isRaw(imgHandle)) {
    			// it's a raw file, dcraw will automatically rotate the bitmap upon output using the exif rotation value!
    			if((orientation != null) && (orientation != ImageOrientation.NO_ROTATION)) {
    				logger.debug("Skipping applying [ {} ] orientation extracted from image metadata to the raw image {} since dcraw already automatically rotates the output image.", orientation, imgHandle);
    			}
    			
    			orientationToApply = null;
    		}
    		else {

	    		if(orientation == null) {
	    			logger.debug("No known orientation found, skipping rotation for: " + imgHandle);
	    		}
	    		else 
	    		{
	    			if(orientation == ImageOrientation.NO_ROTATION) {
	    				logger.debug("Normal Exif orientation, skipping rotation for: " + imgHandle);
	    			}
	    			else {
	    				logger.debug("Applying Exif orientation to the image spec for: {}", imgHandle);
	    				
	    			}
	    		}	
    		}
    		
    		final ImageSpec imageSpec = new ImageSpec(orientationToApply);
    		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
    			
	    			@Override
					public void doInTransaction(IModel model) {
	    				IImageManager imgMgr = model.getImageManager();
	    				IImage dbImg = imgMgr.findImage(imgHandle);
	    				
	    				if(dbImg == null) {
	    					return;
	    				}
	    				
	    				// update the image spec for this image
	    				dbImg.updateImageSpec(imageSpec, false);
	    			}
	    		});    		
	    }
	    
	    this.importedImageCount++;
	    this.progressMonitor.worked(1);
	    
		reportImportProgress(folder);
	}
	
	/**
	 * Must be called inside a model transaction, as both callers do through doInTransaction. It
	 * reloads the import by importId, imports the file's absolute path, names the image after the
	 * file, adds it to the shoot, and wraps the entity in a DbImageHandle.
	 */
	@Transactional
	private IImageHandle importFile(File file, Long capturedShootId) {

		IModel model = PGCore.getInstance().getModel();
		IImportManager importMgr = model.getImportManager();
		IImport imp = importMgr.findImport(this.importId);
		
		if(imp == null) {
			// Without the import record, nothing is imported and the caller gets a null handle.
			return null;
		}

		String filename = file.getAbsolutePath();
		logger.debug("Importing image file [ {} ].", filename);
		
		IImage img = importMgr.importImage(imp, filename);
		
		if(img == null) {
			return null;
		}
		
		img.setName(file.getName());
		
		if(capturedShootId != null) {
			// add the image to the shoot
			IShootManager shootMgr = model.getShootManager();
			IShoot shoot = shootMgr.findShoot(capturedShootId);
			
			// If the shoot can't be found, the method returns null even though importImage has
			// already created the image.
			if(shoot == null) {
				return null;
			}
			
			shoot.addImage(img);
		}
		
		IImageHandle handle = new DbImageHandle(img);
		return handle;
	}
	
	/**
	 * Builds a blocking metadata-load parameter for the handle and reads the metadata from the
	 * returned container; the result is null when the service returns no container.
	 */
	private static IImageMetadata loadMetadata(IImageHandle handle) {
		
		IImageService imageSvc = PGCore.getInstance().getImageService();
		
		ILoadImageParameterMutable loadImgParam = imageSvc.getLoadImageParameterFactory().createLoadMetadataParameterBlocking(handle);
		
		IImageContainer container = imageSvc.getImageContainer(loadImgParam);
		IImageMetadata metadata = null;
		
		if(container != null) {
			metadata = container.getImageMetadata();
		}
		
		return metadata;
	}
	
	/**
	 * Sets the image's created date from the EXIF original capture date in its own transaction,
	 * and does nothing if either the metadata or the date is missing.
	 */
	private void applyDateTaken(IImageHandle imgHandle, IImageMetadata metadata) {
		
		if(metadata == null) {
			return;
		}
			
		Date date = metadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
		
		if(date == null) {
			return;
		}
		
		final IImageHandle handle = imgHandle;
		final Date capturedDate = date;
		
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
			
			@Override
			public void doInTransaction(IModel model) {
				final IImageManager imgMgr = model.getImageManager();
				final IImage img = imgMgr.findImage(handle);
				
				if(img == null) {
					return;
				}
				
				img.setDateCreated(capturedDate);
			}
		});
	}
	
	/**
	 * Picks the orientation the same way importFolder does (null for raw files or an unknown
	 * orientation) and writes it as the image's spec in its own transaction.
	 */
	private void applyOrientation(IImageHandle imgHandle, IImageMetadata metadata) {
		
		if(imgHandle == null || metadata == null) {
			return;
		}

    	final ImageMetadataOrientationHelper orientationFinder = new ImageMetadataOrientationHelper();
	
		final ImageOrientation orientation = orientationFinder.getOrientation(metadata);
		
		ImageOrientation orientationToApply = orientation;
		
		if(new RawFilenameHelper().isRaw(imgHandle)) {
			// it's a raw file, dcraw will automatically rotate the bitmap upon output using the exif rotation value!
			if((orientation != null) && (orientation != ImageOrientation.NO_ROTATION)) {
				logger.debug("Skipping applying [ {} ] orientation extracted from image metadata to the raw image {} since dcraw already automatically rotates the output image.", orientation, imgHandle);
			}
			
			orientationToApply = null;
		}
		else {

    		if(orientation == null) {
    			logger.debug("No known orientation found, skipping rotation for: " + imgHandle);
    		}
    		else 
    		{
    			if(orientation == ImageOrientation.NO_ROTATION) {
    				logger.debug("Normal Exif orientation, skipping rotation for: " + imgHandle);
    			}
    			else {
    				logger.debug("Applying Exif orientation to the image spec for: {}", imgHandle);
    			}
    		}	
		}
		
		final IImageHandle handle = imgHandle;
		final ImageSpec imageSpec = new ImageSpec(orientationToApply);
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
			
			@Override
			public void doInTransaction(IModel model) {
				IImageManager imgMgr = model.getImageManager();
				IImage dbImg = imgMgr.findImage(handle);
				
				if(dbImg == null) {
					return;
				}
				
				// update the image spec for this image
				dbImg.updateImageSpec(imageSpec, false);
			}
		});    		
	}
	
	/**
	 * Shows running totals during the counting pass, and is called after each folder and after
	 * each folder's file count.
	 */
	private void reportCountProgress() {
	    this.progressMonitor.setTaskName("Locating images... " + this.locatedImageCount + " images in " + this.locatedFolderCount + " folders.");
	}
	
	/**
	 * The +1 counts the folder in progress, because importedFolderCount rises only once a subtree
	 * is done; the first progress line for the root therefore reads "0 images imported from 1
	 * folders".
	 */
	private void reportImportProgress(File folder) {
		this.progressMonitor.setTaskName((this.importedImageCount) + " images imported from " + (this.importedFolderCount + 1) + " folders. Importing from '" + folder.getAbsolutePath() + "'");
	}

	/**
	 * Returns null until runImpl has created the import record.
	 */
	public Long getImportId() {
		return importId;
	}
}
