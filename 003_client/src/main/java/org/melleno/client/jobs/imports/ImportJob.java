/*
 * Runs a background job that brings a batch of image files into the model. Each file is optionally
 * copied to a storage folder, recorded in an import, and placed into a destination album (shoot)
 * tree. It is then tagged with the job's keywords and given its capture date and Exif orientation.
 * runImpl drives everything: it resolves the destination shoot once, then for each item calls a
 * fixed sequence of steps, each wrapped in a small work object passed to the model's
 * doInTransaction. The steps hand results to one another only through perItemData (image, handle,
 * source path, metadata) and perImportData (destination shoot and import), so they must run in the
 * order runImpl calls them. A failing item is recorded with its exception and the loop moves on to
 * the next one.
 */
package org.melleno.client.jobs.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAlreadyExistsException;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.common.StreamWritingUtility;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.jobs.MultiImagesJob;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataOrientationHelper;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.imp0rt.IImportManager;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.service.imaging.RawFilenameHelper;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Import files into the Photo Goodness framework.<br/>
 * 
 * <ul>
 * <li>Files are either copied to a destination folder or imported in
 * place.</li>
 * <li>Exif timestamp will be read (if present) to set the date created of the
 * image</li>
 * <li>Exif orientation will be applied (if present) to non-raw images</li>
 * <li>Images are added to the destination album, optionally mirroring the
 * source folders as sub albums, and tagged with the job's keywords.</li>
 * </ul>
 */

public class ImportJob extends MultiImagesJob {

    Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Non-null after construction; read by every step for the source path, storage location,
     * keywords and album options.
     */
    IImportJobSpec jobSpec;

    // Per-item and per-import state
    ImportJob$PerImageJobData perItemData;

    /**
     * Created afresh by initializeDestShoot at the start of each run; holds the destination shoot
     * and the import that every item of the run is added to.
     */
    ImportJob$PerImportJobData perImportData;

    /**
     * Splits paths on runs of forward or back slashes, so both separators work and a doubled
     * separator gives no empty middle part; used for the root album name and for mirrored
     * sub-album names.
     */
    Pattern p;

    /**
     * The nav callback may be null; notifyImport and notifyShoot then do nothing. The spec must
     * not be null.
     */
    public ImportJob(IImportJobSpec jobSpecArg, IImportJobNavCallback navCallbackArg) {
        super("Importing photos...");

        PGAssert.assertNotNull("importJobSpec", jobSpecArg);
        this.jobSpec = jobSpecArg;
        navCallback = navCallbackArg;

        p = Pattern.compile("[\\\\/]+");
    }

    /**
     * Resolves the destination album. When mirroring folders as albums, a root
     * album named after the last folder of the source path is found or created.
     */
    @Transactional(propagation = Propagation.MANDATORY)
    private void initializeDestShoot() {

        // Replaced on every run, so the shoot and import of an earlier run are never carried over.
        perImportData = new ImportJob$PerImportJobData();

        Long destShootId;
        IShoot jobDestShoot = null;
        // A null destination id, or an id findShoot does not resolve, leaves the shoot null; with
        // mirroring on, the root album is then looked up or created at top level.
        if (null != (destShootId = jobSpec.getDestinationShootId())) {
            jobDestShoot = PGCore.getInstance().getModel().getShootManager().findShoot(destShootId);
        }
        perImportData.setDestShoot(jobDestShoot);

        if (jobSpec.isMirroringDestShootsFromSourcePaths()) {
            boolean needLog = true;
            String sourceItemPathLocal = jobSpec.getSourceItemPath();
            if (PGStringUtility.isEmptyString(sourceItemPathLocal)) {
                // Recoverable file error.
                if (log.isWarnEnabled()) {
                    // The import still goes on; without a usable path the job-level shoot stays
                    // the destination.
                    log.warn("Mirror dest albums from source paths was enabled but"
                            + " the source item path was null. Cannot determine "
                            + "paths of images and cannot mirror folders as albums.");
                }
            } else {
                // The last folder of the source path names the root album.
                String[] pathParts = p.split(sourceItemPathLocal);
                // For example C:\Photos\Trip splits to C:, Photos, Trip, naming the root album
                // Trip. Java's split drops trailing empty strings, so a trailing separator still
                // yields the folder name, while a path made only of separators yields an empty
                // array, which this check rejects.
                if (null != pathParts && pathParts.length > 0
                        && PGStringUtility.isNonEmptyString(pathParts[pathParts.length - 1])) {
                    needLog = false;
                    String albumName = pathParts[pathParts.length - 1];
                    IShoot parentShoot = jobDestShoot;
                    // Overwrites the shoot set above, so with mirroring the job-level shoot
                    // becomes the parent of the root album rather than the album images go into.
                    perImportData.setDestShoot(findOrCreateShoot(parentShoot, albumName));
                }
                // Reached only when the split gave no usable last part.
                if (needLog) {
                    log.warn("When mirroring of albums from folders, failed to parse import source item path: "
                            + jobSpec.getSourceItemPath());
                }
            }
        }
    }

    private IShoot findDestShoot() {
        IShoot jobDestShoot = null;
        Long destShootId;
        if (null == (destShootId = jobSpec.getDestinationShootId())) {
            return null;
        } else {
            jobDestShoot = PGCore.getInstance().getModel().getShootManager().findShoot(destShootId);
        }
        return jobDestShoot;
    }

    /**
     * Returns the album named albumName under parentShoot, or at top level when parentShoot is
     * null, creating it only if absent, so repeated runs from the same folder reuse one album
     * instead of adding duplicates.
     */
    private IShoot findOrCreateShoot(IShoot parentShoot, String albumName) {
        IShootManager shootManager = PGCore.getInstance().getModel().getShootManager();
        IShoot parent = null;
        if (null != parentShoot) {
            // The parent is looked up again by id; if that lookup gives null, the search and
            // creation fall back to top level.
            parent = shootManager.findShoot(parentShoot.getId());
        }
        IShoot shoot = null;
        if (null != parent) {
            shoot = parent.findChildShoot(albumName);
        } else {
            shoot = shootManager.findTopLevelShoot(albumName);
        }
        if (null == shoot) {
            if (log.isDebugEnabled()) {
                log.debug("Creating root destination album for import. Album name: " + albumName + "  In album: "
                        + (parent != null ? parent.getName() : null));
            }
            shoot = shootManager.createShoot(parent, albumName);
        }
        return shoot;
    }

    /**
     * Text for log and monitor messages. It never throws, returning null for a null item or when
     * getName or toString fails, so describing an item cannot abort the loop or its error
     * handling.
     */
    private static String describeHandle(Object itemToImport) {
        if (null == itemToImport) {
            return null;
        }
        try {
            if (itemToImport instanceof IImageHandle) {
                IImageHandle handle = (IImageHandle) itemToImport;
                return handle.getName();
            } else {
                return itemToImport.toString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps each item whose main steps threw to its exception; null until runImpl runs, then
     * replaced at each run.
     */
    private Map<IImageHandle, Exception> failedImages;

    /**
     * Handles of items that reached the database-handle step, in import order; an item whose later
     * steps fail appears both here and in failedImages.
     */
    private List<IImageHandle> importedHandles;
    private IImportJobNavCallback navCallback;

    /**
     * Validates the spec, resolves the destination shoot, then imports the items one by one.
     * Progress units equal the item count, with one unit per item, and cancellation is checked
     * before any work and after each item, so a cancel never stops an item midway.
     */
    @Override
    protected IStatus runImpl(IProgressMonitor monitor) {

        if (null != monitor) {
            if (monitor.isCanceled()) {
                log.debug("Job cancelled prior to performing any work.");
                return Status.OK_STATUS;
            }
        }

        // Fresh collections per run, created before the checks below, so a run that ends early
        // leaves empty results rather than those of an earlier run.
        failedImages = new HashMap<IImageHandle, Exception>();

        importedHandles = new ArrayList<IImageHandle>();

        // Checked once up front because importFile reads the storage location for every item.
        if (jobSpec.getStorageLocation() == null) {
            throw new PGException("No storage location for import.");
        }

        // With recursion off, items in nested folders are dropped here, so the task total below
        // counts only the items actually processed.
        IImageHandle[] itemsToImport = leaveOutNestedItems(jobSpec.getItemsToImport());

        if (null == itemsToImport || itemsToImport.length == 0) {
            log.info("No items to import.");
            return Status.OK_STATUS;
        }

        if (null != monitor) {
            // The total work equals the item count; the loop reports one unit per item.
            monitor.beginTask("Importing " + itemsToImport.length + " photos.", itemsToImport.length);
        }

        // p1 times the whole run, p2 each item and p3 each step within an item.
        PerformanceData p1;
        (p1 = new PerformanceData(this)).begin("Entire import.");

        // Must run before the loop: importFile and addImageToShoots read the destination import
        // and shoot from perImportData, which this creates.
        PGCore.getInstance().getModel().doInTransaction(new InitializeDestShootWork(this));

        // Navigation targets the job-level shoot id, even when mirroring places images in child
        // albums of it.
        Long destShootId = jobSpec.getDestinationShootId();
        if (destShootId != null) {
            notifyShoot(destShootId);
        }

        for (final IImageHandle itemToImport : itemsToImport) {

            // Reset per item so a step never sees the image, handle or metadata of the previous
            // item.
            perItemData = new ImportJob$PerImageJobData();

            // /////////////////////////////////////////////////////
            // Update the current monitor.
            // /////////////////////////////////////////////////////

            if (null != monitor) {
                try {
                    // Errors while building or setting the task name are only logged, so they
                    // cannot count as an import failure.
                    String descr = "Importing:   " + describeHandle(itemToImport) + "   from: " + jobSpec.getSourceItemPath();
                    log.info(descr);
                    monitor.setTaskName(descr);
                } catch (Exception ex) {
                    log.error("Failed to update monitor task name.", ex);
                }
            }

            // /////////////////////////////////////////////////////
            // Import per item.
            // /////////////////////////////////////////////////////

            PerformanceData p2;
            (p2 = new PerformanceData(this)).begin("Import individual image " + itemToImport);

            PerformanceData p3 = new PerformanceData(this);

            try {

                p3.begin("performImageImport");

                // Runs before the import transaction, while the item is still only a source
                // handle.
                PGCore.getInstance().getThumbnailProvider().pregenerateThumbnail(itemToImport);

                boolean navToImport = false;
                // Decided before the import work runs, since that work may set the import on
                // perImportData; true only when there is no destination shoot id and
                // getDestImportStale() is null.
                if (null == jobSpec.getDestinationShootId() && null == perImportData.getDestImportStale()) {
                    navToImport = true;
                }

                // Each step from here depends on the one before: the handle wraps the new image,
                // placement and tagging need the image, and the capture date load needs the
                // handle.
                PGCore.getInstance().getModel().doInTransaction(new ImportFileWork(this, itemToImport));

                p3.end();

                // Notify that the import has been created.
                if (navToImport) {
                    // Read after the import work; if getDestImportStale() is still null here, the
                    // exception is caught below and the item counts as failed.
                    Long destImportId = perImportData.getDestImportStale().getId();
                    if (null != destImportId) {
                        notifyImport(destImportId);
                    }
                }

                p3.begin("setImageHandle");

                PGCore.getInstance().getModel().doInTransaction(new CreateDbImageHandleWork(this));
                // Added as soon as the handle exists, so failures in the later steps do not remove
                // the item from this list.
                importedHandles.add(perItemData.getImageHandle());

                p3.begin("performAddKeywordsShootEtcToImage");
                // Creates missing keywords, places the image in its album and attaches the
                // keywords.
                PGCore.getInstance().getModel().doInTransaction(new AddImageToShootsWork(this));

                p3.begin("performAssignExifMetadataToImage");
                // Also stores the loaded metadata that the orientation step reads.
                PGCore.getInstance().getModel().doInTransaction(new LoadCaptureDateWork(this));

            } catch (Exception e) {
                // A failure skips the remaining main steps of this item only; the loop goes on
                // with the next item.
                failedImages.put(itemToImport, e);

                log.error("Failed to import item: " + describeHandle(itemToImport) + "     Cause: " + e, e);
            }

            // Runs even after a failure above; applyExifOrientation returns early when the handle
            // or metadata of this item was never set, and errors here are logged without marking
            // the item as failed.
            try {
                p3.begin("postImport");
                PGCore.getInstance().getModel().doInTransaction(new ApplyExifOrientationWork(this));
            } catch (Exception e) {
                log.error("Failed to post process import item: " + describeHandle(itemToImport) + "     Cause: " + e, e);
            }

            p3.end();
            p2.end();

            if (null != monitor) {
                monitor.worked(1);
                // Checked after the item is fully processed, so a cancel stops between items and
                // keeps all earlier imports.
                if (monitor.isCanceled()) {
                    log.debug("Import job cancelled.");
                    break;
                }
            }
        }

        p1.end();

        // Partial failure is reported as INFO with no exception attached; the exceptions of the
        // items are in getFailedImagesMap.
        if (!failedImages.isEmpty()) {
            return new Status(IStatus.INFO, "org.melleno.client.core", "One or more images failed to import.",
                    null);
        }

        return Status.OK_STATUS;
    }

    /**
     * Leaves out the items of the folders nested in the source folder, unless the job recurses into them.
     */
    private IImageHandle[] leaveOutNestedItems(IImageHandle[] items) {
        // Items come back unchanged when recursion is on, when there is no source path, or when
        // the source path is not an existing directory, such as a single file.
        String sourcePath = jobSpec.getSourceItemPath();
        if (null == items || jobSpec.isRecurseSubfolders() || PGStringUtility.isEmptyString(sourcePath)
                || !new File(sourcePath).isDirectory()) {
            return items;
        }
        File sourceFolder = new File(sourcePath).getAbsoluteFile();
        List<IImageHandle> directItems = new ArrayList<IImageHandle>();
        // Non-filesystem handles are always kept; a file is kept only if its absolute parent
        // equals the absolute source folder. With source /pics, /pics/a.jpg is kept and
        // /pics/2019/b.jpg is dropped.
        for (IImageHandle item : items) {
            if (!(item instanceof FilesystemImageHandle)
                    || sourceFolder.equals(((FilesystemImageHandle) item).getFile().getAbsoluteFile().getParentFile())) {
                directItems.add(item);
            }
        }
        // The result may be empty, which runImpl treats as nothing to import.
        return directItems.toArray(new IImageHandle[directItems.size()]);
    }

    private static void pregenerateThumbnail2(IImageHandle fileItem) {
        PGCore.getInstance().getThumbnailProvider().pregenerateThumbnail(fileItem);
    }

    @SuppressWarnings("unused")
    private static void noOp() {
    }

    /**
     * Navigation is best effort: a null id or callback does nothing, and callback exceptions are
     * logged, never passed on to the import.
     */
    private void notifyImport(Long id) {
        if (id == null) {
            return;
        }
        if (navCallback == null) {
            return;
        }
        try {
            navCallback.navigateToImport(id);
        } catch (Exception e) {
            log.error("Failed to notify import navigation callback of import creattion.", e);
            // Failed to notify navigation callback.
        }
    }

    /**
     * Same best-effort rule as notifyImport, for the destination shoot.
     */
    private void notifyShoot(Long id) {
        if (id == null) {
            return;
        }
        if (navCallback == null) {
            return;
        }
        try {
            navCallback.navigateToShoot(id);
        } catch (Exception e) {
            log.error("Failed to notify import navigation callback of destinatino shoot.", e);
            // Failed to notify navigation callback.
        }
    }

    /**
     * Only FilesystemImageHandle items with a non-null file can be imported; anything else throws,
     * which runImpl records as that item's failure. The path returned is absolute.
     */
    private String getFilePath(IImageHandle item) {
        if (!(item instanceof FilesystemImageHandle)) {
            throw new PGException("Cannot import item of type:" + (item != null ? item.getClass() : null)
                    + "    Value:" + describeHandle(item));
        }
        FilesystemImageHandle fsImageHandle = (FilesystemImageHandle) item;
        File source = fsImageHandle.getFile();
        if (null == source) {
            throw new PGException("The underlying file was null for item: " + describeHandle(item));
        }
        return source.getAbsolutePath();
    }

    /**
     * Resolves where the file will live, copies it when the storage location asks for that, and
     * creates the image in the run's import; the image and the original source path are left in
     * perItemData for the later steps.
     */
    private void importFile(IImageHandle itemArg) {

        // Create import on demand.
        if (null == perImportData.getDestImport()) {
            // Named with the current date and time and kept in perImportData, so the first item
            // creates the import and the rest of the run reuse it.
            IImport newImport = PGCore.getInstance().getModel().getImportManager()
                    .createImport(new Date().toString());
            perImportData.setDestImport(newImport);
        }

        IImage image = null;

        IImport imp3rt = perImportData.getDestImport();
        if (null == imp3rt) {
            throw new PGException("No import created to store imported images in.");
        }

        IImportManager importManager = PGCore.getInstance().getModel().getImportManager();

        IImportStorageLocation importStorageLocation = jobSpec.getStorageLocation();

        String imagePath = getFilePath(itemArg);
        // Stored before any copy, so the mirrored album path comes from the source location, not
        // from the copy.
        perItemData.setImageFullPath(imagePath);
        File sourceFile = new File(imagePath);

        // A missing, non-regular or unreadable source throws before anything is copied or recorded
        // in the model.
        if (!sourceFile.isFile() || !sourceFile.canRead()) {
            throw new PGException("Failed to read source file: " + imagePath);
        }

        // CopyToFolder copies into destFolderPath, or destFolderPath/subdirPath when a subdir is
        // given, and imports the copy; ExistingLocation imports the file where it is; any other
        // option throws.
        if (ImportStorageLocation.DestLocationOption.CopyToFolder.equals(importStorageLocation
                .getDestLocationOption())) {

            if (PGStringUtility.isEmptyString(importStorageLocation.getDestFolderPath())) {
                throw new PGException("Invalid destination folder (null/empty)");
            }

            File destFolder = null;
            if (PGStringUtility.isNonEmptyString(importStorageLocation.getSubdirPath())) {
                destFolder = new File(importStorageLocation.getDestFolderPath(), importStorageLocation.getSubdirPath());
            } else {
                destFolder = new File(importStorageLocation.getDestFolderPath());
            }

            if (!destFolder.isDirectory()) {
                log.debug("Attempting to create destination directory: " + destFolder);
                // Success is judged by the directory check that follows rather than by the return
                // value of mkdirs, so a folder that exists by then is accepted.
                destFolder.mkdirs();
                if (!destFolder.isDirectory()) {
                    throw new PGException("Failed to create destination folder: "
                            + importStorageLocation.getDestFolderPath());
                }
            }

            File destinationFile = copyFile(sourceFile, destFolder);

            // From here the copy's absolute path is the one recorded in the model.
            imagePath = destinationFile.getAbsolutePath();
        } else if (ImportStorageLocation.DestLocationOption.ExistingLocation.equals(importStorageLocation
                .getDestLocationOption())) {
            // Do nothing
        } else {
            throw new PGException("Unknown destination location type: " + importStorageLocation.getDestLocationOption());
        }
        // ////////////////////////////////////////////////////////////
        // File path resolved. It's time to import the image!
        // ////////////////////////////////////////////////////////////
        PGAssert.assertNotNull("Image path cannot be null for item: " + describeHandle(itemArg), imagePath);
        // The image joins the import created or reused at the top of this method.
        image = importManager.importImage(imp3rt, imagePath);
        // The image is named after the final path's file name, e.g. IMG_0042.jpg for
        // /lib/IMG_0042.jpg.
        image.setName(new File(imagePath).getName());

        log.debug("Importing: " + imagePath);

        perItemData.setImage(image);

    }

    /**
     * Turns the orientation found in the metadata loaded by loadCaptureDate into the image's spec.
     * Every case that gets past the null checks updates the spec: raw files and files without a
     * known orientation get a null orientation, the rest get the value read. Any failure is logged
     * as a warning and does not fail the item.
     */
    private void applyExifOrientation() {
        DbImageHandle imghandle = perItemData.getImageHandle();
        if (imghandle == null) {
            log.debug("No image imported!");
            return;
        }
        try {
            IImageMetadata imageMetadata = perItemData.getMetadata();
            if (null == imghandle || null == imageMetadata) {
                return;
            }
            ImageOrientation orientation = new ImageMetadataOrientationHelper().getOrientation(imageMetadata);

            RawFilenameHelper rawFilenameHelper = new RawFilenameHelper();
            // Raw detection comes from RawFilenameHelper on the database handle, and that check is
            // made before the orientation value is looked at.
            if (rawFilenameHelper.isRaw(imghandle)) {
                // dcraw already rotates raw output, so no orientation is
                // applied to raw images.
                if (null != orientation && orientation != ImageOrientation.NO_ROTATION) {
                    log.debug("Skipping applying [ {} ] orientation extracted from image metadata"
                            + " to the raw image {} since dcraw already automatically rotates the output image.",
                            orientation, imghandle);
                }

                orientation = null;

            } else if (null == orientation) {
                log.debug("No known orientation found, skipping rotation for: " + imghandle);
            } else if (orientation == ImageOrientation.NO_ROTATION) {
                log.debug("Normal Exif orientation, skipping rotation for: " + imghandle);
            } else {
                log.debug("Applying Exif orientation to the image spec for: {}", imghandle);
            }

            // Built for every case that reaches here, so the spec is replaced with one carrying
            // the orientation chosen above.
            ImageSpec spec = new ImageSpec(orientation);
            perItemData.getImage().updateImageSpec(spec, false);
        } catch (Exception e) {
            log.warn("Failed to rotate imported image by Exif Orientation.", e);
        }
    }

    private void applyOrientation(IImageHandle imghandle, IImageMetadata imageMetadata) {
        if (null == imghandle || null == imageMetadata) {
            return;
        }
        ImageOrientation orientation = new ImageMetadataOrientationHelper().getOrientation(imageMetadata);

        RawFilenameHelper rawFilenameHelper = new RawFilenameHelper();
        if (rawFilenameHelper.isRaw(imghandle)) {
            // dcraw already rotates raw output, so no orientation is applied
            // to raw images.
            if (null != orientation && orientation != ImageOrientation.NO_ROTATION) {
                log.debug("Skipping applying [ {} ] orientation extracted from image metadata"
                        + " to the raw image {} since dcraw already automatically rotates the output image.",
                        orientation, imghandle);
            }

            orientation = null;

        } else if (null == orientation) {
            log.debug("No known orientation found, skipping rotation for: " + imghandle);
        } else if (orientation == ImageOrientation.NO_ROTATION) {
            log.debug("Normal Exif orientation, skipping rotation for: " + imghandle);
        } else {
            log.debug("Applying Exif orientation to the image spec for: {}", imghandle);
        }

        ImageSpec spec = new ImageSpec(orientation);
        perItemData.getImage().updateImageSpec(spec, false);
    }

    private File ensureDestFolder(IImportStorageLocation importStorageLocation) {

        File destFolder = null;

        if (PGStringUtility.isEmptyString(importStorageLocation.getDestFolderPath())) {
            throw new PGException("Invalid destination folder (null/empty)");
        }

        if (PGStringUtility.isNonEmptyString(importStorageLocation.getSubdirPath())) {
            destFolder = new File(importStorageLocation.getDestFolderPath(), importStorageLocation.getSubdirPath());
        } else {
            destFolder = new File(importStorageLocation.getDestFolderPath());
        }

        if (!destFolder.isDirectory()) {
            log.debug("Attempting to create destination directory: " + destFolder);
            destFolder.mkdirs();
            if (!destFolder.isDirectory()) {
                throw new PGException("Failed to create destination folder: "
                        + importStorageLocation.getDestFolderPath());
            }
        }

        return destFolder;
    }

    /**
     * Copies sourceFile into destFolder under the same name and returns the new file. It never
     * overwrites: an existing target, or a target equal to the source, throws, so a second item
     * with the same file name copied to one folder fails. For example /cam/IMG_1.jpg into /lib
     * gives /lib/IMG_1.jpg.
     */
    private File copyFile(File sourceFile, File destFolder) {

        String fileNamePart = sourceFile.getName();
        if (PGStringUtility.isEmptyString(fileNamePart)) {
            throw new PGException("Failed to determine final part of filename for source file: " + sourceFile);
        }
        File destFile = new File(destFolder, fileNamePart);

        if (sourceFile.equals(destFile)) {
            throw new PGException(
                    "Import configuration problem. Source and destination file are the same for copy: " + sourceFile);
        }
        if (destFile.exists()) {
            throw new PGException("Refusing to overwrite destination file during import because it already exists. "
                + "Destination file: " + destFile + "    Source file to copy: " + sourceFile);
        }

        log.debug("Copying " + sourceFile + " to " + destFile);

        StreamWritingUtility ioWriting = new StreamWritingUtility();

        try {
            ioWriting.write(sourceFile, destFile);
        } catch (Exception e) {
            // Copy errors are wrapped with both paths, so the failure recorded for the item names
            // them.
            throw new PGException("Failed to copy from: " + sourceFile + "  to  " + destFile + "  Cause: " + e, e);
        }

        return destFile;
    }

    private String resolveImagePath(IImageHandle itemArg) {
        String imagePath;
        IImportStorageLocation importStorageLocation = jobSpec.getStorageLocation();

        imagePath = getFilePath(itemArg);
        perItemData.setImageFullPath(imagePath);
        File sourceFile = new File(imagePath);

        if (!sourceFile.isFile() || !sourceFile.canRead()) {
            throw new PGException("Failed to read source file: " + imagePath);
        }

        File destFolder;

        /* Copy file to import. */
        if (ImportStorageLocation.DestLocationOption.CopyToFolder.equals(importStorageLocation
                .getDestLocationOption())) {
            destFolder = ensureDestFolder(importStorageLocation);
            File destinationFile = copyFile(sourceFile, destFolder);
            imagePath = destinationFile.getAbsolutePath();
        } else if (ImportStorageLocation.DestLocationOption.ExistingLocation.equals(importStorageLocation
                .getDestLocationOption())) {
            // Do nothing
        } else {
            throw new PGException("Unknown destination location type: " + importStorageLocation.getDestLocationOption());
        }
        return imagePath;
    }

    private void importAndStore(IImageHandle itemArg) {

        IImage image = null;

        IImport imp3rt = perImportData.getDestImport();
        if (null == imp3rt) {
            throw new PGException("No import created to store imported images in.");
        }

        IImportManager importManager = PGCore.getInstance().getModel().getImportManager();

        String imagePath;
        IImportStorageLocation importStorageLocation = jobSpec.getStorageLocation();

        imagePath = getFilePath(itemArg);
        perItemData.setImageFullPath(imagePath);
        File sourceFile = new File(imagePath);

        if (!sourceFile.isFile() || !sourceFile.canRead()) {
            throw new PGException("Failed to read source file: " + imagePath);
        }

        File destFolder;

        /* Copy file to import. */
        if (ImportStorageLocation.DestLocationOption.CopyToFolder.equals(importStorageLocation
                .getDestLocationOption())) {
            destFolder = ensureDestFolder(importStorageLocation);
            File destinationFile = copyFile(sourceFile, destFolder);
            imagePath = destinationFile.getAbsolutePath();
        } else if (ImportStorageLocation.DestLocationOption.ExistingLocation.equals(importStorageLocation
                .getDestLocationOption())) {
            // Do nothing
        } else {
            throw new PGException("Unknown destination location type: " + importStorageLocation.getDestLocationOption());
        }
        // ////////////////////////////////////////////////////////////
        // File path resolved. It's time to import the image!
        // ////////////////////////////////////////////////////////////
        PGAssert.assertNotNull("Image path cannot be null for item: " + describeHandle(itemArg), imagePath);
        image = importManager.importImage(imp3rt, imagePath);
        image.setName(new File(imagePath).getName());

        log.debug("Importing: " + imagePath);

        perItemData.setImage(image);

    }

    private void createDestImport() {
        IImport newImport = PGCore.getInstance().getModel().getImportManager().createImport(new Date().toString());
        perImportData.setDestImport(newImport);
    }

    /**
     * Returns the folder names between sourceItemPath and the file name, or null when there are
     * none. /src/a/b/x.jpg with /src splits the tail /a/b/x.jpg into "", a, b, x.jpg; the last
     * part (the file) is dropped and empties skipped, giving [a, b]. /src/x.jpg gives null, so
     * that image goes to the root album.
     */
    private String[] extractSubPathParts(String imagePath, String sourceItemPath) {
        if (null == imagePath || null == sourceItemPath) {
            return null;
        }
        // indexOf takes the first occurrence anywhere in the path; a path not containing the
        // source path, or equal to it, goes to the else branch and returns null.
        int sourceItemPathLoc = imagePath.indexOf(sourceItemPath);
        int lastIndex = sourceItemPathLoc + sourceItemPath.length();
        if (sourceItemPathLoc >= 0 && lastIndex < imagePath.length()) {
            String subPathWithOptionalFile = imagePath.substring(lastIndex);
            String[] collectionParts = p.split(subPathWithOptionalFile);
            if (null != collectionParts && collectionParts.length > 0) {
                // Note this may include a filename part at the end as with
                // the input case.
                ArrayList<String> subCollectionNameList = new ArrayList<>();
                // Note subtracting 1 to remove filename at end.
                for (int i = 0; i < collectionParts.length - 1; i++) {
                    String namePart = collectionParts[i];
                    // Ignore empties.
                    if (!PGStringUtility.isEmptyString(namePart)) {
                        subCollectionNameList.add(namePart);
                    }
                }
                if (subCollectionNameList.size() > 0) {
                    String[] subCollectionNames = subCollectionNameList.toArray(new String[0]);
                    return subCollectionNames;
                }
            }
        } else {
            if (log.isInfoEnabled()) {
                log.debug("The imagePath should never be higher in the folder hierarchy than the sourceItemPath. "
                        + "imagePath: " + imagePath + "   sourceItemPath (folder): " + sourceItemPath);
            }
        }
        return null;
    }

    /**
     * Walks down from parentCollection one name at a time, reusing a child album with that name or
     * creating it, and returns the deepest one. Empty names are skipped and keep the current
     * parent. [a, b] under Root yields Root/a/b, with albums created only where missing.
     */
    private IShoot findOrCreateSubShoots(IShoot parentCollection, String[] subCollectionNames) {
        PGAssert.assertNotNullParameter("parentCollection", parentCollection);
        PGAssert.assertNotNullParameter("subCollectionNames", subCollectionNames);

        IShootManager shootModel = PGCore.getInstance().getModel().getShootManager();

        IShoot subCollection = null;
        IShoot parentCollToUse = parentCollection;
        for (String childCollectionName : subCollectionNames) {
            if (PGStringUtility.isNonEmptyString(childCollectionName)) {
                subCollection = parentCollToUse.findChildShoot(childCollectionName);
                if (null == subCollection) {
                    // The new album becomes the parent for the next name, so a whole missing chain
                    // is created in one pass.
                    subCollection = shootModel.createShoot(parentCollToUse, childCollectionName);
                }
                parentCollToUse = subCollection;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("Invalid sub-album name: " + childCollectionName + " from parentShoot: "
                            + parentCollection.getName());
                }
            }
        }
        return parentCollToUse;
    }

    /**
     * Does nothing when the import step left no image. Keywords are created first, then the image
     * is placed, then each keyword is looked up again and attached. A creation error other than
     * PGAlreadyExistsException throws and fails the item before placement.
     */
    private void addImageToShoots() {

        IImage image = perItemData.getImage();
        if (null == image) {
            return;
        }

        if (null != jobSpec.getKeywords()) {
            IImageKeywordManager kwMgr = PGCore.getInstance().getModel().getImageKeywordManager();
            for (String keywordStr : jobSpec.getKeywords()) {
                IImageKeyword keyword = kwMgr.findKeyword(keywordStr);
                if (null == keyword) {
                    try {
                        // PGAlreadyExistsException is tolerated because the keyword only needs to
                        // exist for the attach loop below.
                        kwMgr.createKeyword(keywordStr);
                    } catch (PGAlreadyExistsException pgaee) {
                        if (log.isDebugEnabled()) {
                            log.debug("Tag already exists: " + keywordStr);
                        }
                    }
                }
            }
        }

        /* Import into shoot with mirrored shoots or fall back on single dest shoot params. */

        IShoot destCollection = perImportData.getDestShoot();
        // Without mirroring, the image goes straight into the destination shoot. With mirroring,
        // it goes into the root album or the sub-album matching its source folders. With no
        // destination shoot, or with mirroring and an empty source path, the image joins no album
        // and is only tagged.
        if (null != destCollection && !jobSpec.isMirroringDestShootsFromSourcePaths()) {
            /* Import into concrete single shoot. */
            destCollection.addImage(image);
        } else if (jobSpec.isMirroringDestShootsFromSourcePaths() && null != destCollection) {

            String sourceItemPath;
            if (PGStringUtility.isNonEmptyString(sourceItemPath = jobSpec.getSourceItemPath())) {

                // See if the stored image full path has a sub path at this point.
                String[] subCollectionNames = extractSubPathParts(perItemData.getImageFullPath(), sourceItemPath);

                // No folders between the source folder and the file means the image belongs in the
                // root album itself.
                if (null == subCollectionNames || subCollectionNames.length == 0) {
                    PGAssert.assertNotNull("Root destination album cannot be null.", null != destCollection);
                    if (log.isDebugEnabled()) {
                        log.debug("Added image: " + perItemData.getImageHandle() + " to root album: "
                                + destCollection.getName() + " (id: " + destCollection.getId() + ").");
                    }
                    destCollection.addImage(image);
                } else {
                    PGAssert.assertNotNull("Root destination album cannot be null.", null != destCollection);
                    // Store into the album matching the deepest folder of the file path.
                    IShoot targ = findOrCreateSubShoots(destCollection, subCollectionNames);
                    if (log.isDebugEnabled()) {
                        log.debug("Added image: " + perItemData.getImageHandle() + " to sub album: " + targ.getName()
                                + " (id: " + targ.getId() + ").");
                    }
                    targ.addImage(image);
                }
            }
        }

        // Looked up by name again, so keywords created above are found and attached to the image.
        if (null != jobSpec.getKeywords()) {
            IImageKeywordManager kwMgr = PGCore.getInstance().getModel().getImageKeywordManager();
            for (String keywordStr : jobSpec.getKeywords()) {
                IImageKeyword keyword = kwMgr.findKeyword(keywordStr);
                if (null != keyword) {
                    kwMgr.addKeyword(keyword, image);
                }
            }
        }
    }

    private void createMissingKeywords() {
        if (null == jobSpec.getKeywords()) {
            return;
        }
        IImageKeywordManager kwMgr = PGCore.getInstance().getModel().getImageKeywordManager();
        for (String keywordStr : jobSpec.getKeywords()) {
            IImageKeyword keyword = kwMgr.findKeyword(keywordStr);
            if (null == keyword) {
                try {
                    kwMgr.createKeyword(keywordStr);
                } catch (PGAlreadyExistsException pgaee) {
                    log.debug("Tag already exists: " + keywordStr);
                }
            }
        }
    }

    /**
     * Loads metadata through the image service with the parameter from
     * createLoadMetadataParameterBlocking, built on the database handle, so
     * CreateDbImageHandleWork must have run. When DATE_TIME_ORIGINAL is present it becomes the
     * image's date created; otherwise the date is left as the import set it.
     */
    private void loadCaptureDate() {

        IImage image = perItemData.getImage();
        if (null == image) {
            return;
        }

        IImageService imageService = PGCore.getInstance().getImageService();

        // Set the capture date on the image.

        ILoadImageParameterMutable inParam = imageService.getLoadImageParameterFactory()
                .createLoadMetadataParameterBlocking(perItemData.getImageHandle());
        IImageContainer container = imageService.getImageContainer(inParam);

        IImageMetadata metadata = null;
        if (null != container && null != (metadata = container.getImageMetadata())) {
            // The image keeps its existing date when the tag is absent, the container is null or
            // the metadata is null.
            Date captureTime = metadata.getTagDateValue(ImageMetadataExifTag.DATE_TIME_ORIGINAL);
            if (null != captureTime) {
                image.setDateCreated(captureTime);
            }
        }
        // Stored even when null; applyExifOrientation then returns without touching the spec.
        perItemData.setMetadata(metadata);
    }

    /**
     * Each call gives a new helper bound to this job.
     */
    public ImportJob$ImportJobInnerTestHelper createImportJobInnerTestHelper() {
        return new ImportJob$ImportJobInnerTestHelper(this);
    }

    /**
     * Returns a map containing which image handles (as keys) failed to import
     * and the exception each image caused.<br/>
     * May return null!
     */
    @Override
    public Map<IImageHandle, Exception> getFailedImagesMap() {
        return failedImages;
    }

    /**
     * Returns the list of the latest run as held by the job, or null before runImpl has run.
     */
    public List<IImageHandle> getImportedImageHandles() {
        return importedHandles;
    }

    /**
     * Each of these small classes lets one step run as ITransactionalWorkVoid work through the
     * model's doInTransaction. They hold the job and, for ImportFileWork, the item, and exchange
     * results only through the job's perItemData and perImportData.
     */
    private static class InitializeDestShootWork implements ITransactionalWorkVoid {
        private final ImportJob job;

        InitializeDestShootWork(ImportJob job) {
            this.job = job;
        }

        @Override
        public void doInTransaction(final IModel model) {
            job.initializeDestShoot();
        }
    }

    /**
     * Carries the item because importFile needs the handle being imported; the other steps read
     * the current item from perItemData.
     */
    private static class ImportFileWork implements ITransactionalWorkVoid {
        private final ImportJob job;
        private final IImageHandle handle;

        ImportFileWork(ImportJob job, IImageHandle handle) {
            this.job = job;
            this.handle = handle;
        }

        @Override
        public void doInTransaction(final IModel model) {
            job.importFile(handle);
        }
    }

    /**
     * Only reached when ImportFileWork succeeded, since runImpl's try skips the remaining steps
     * after a failure.
     */
    private static class CreateDbImageHandleWork implements ITransactionalWorkVoid {
        private final ImportJob job;

        CreateDbImageHandleWork(ImportJob job) {
            this.job = job;
        }

        @Override
        public void doInTransaction(final IModel model) {
            // The handle is built from the model image rather than from the source handle, so
            // later steps such as the capture date load address the imported image.
            final IImage image = job.perItemData.getImage();
            final DbImageHandle handle = new DbImageHandle(image);
            job.perItemData.setImageHandle(handle);
        }
    }

    private static class AddImageToShootsWork implements ITransactionalWorkVoid {
        private final ImportJob job;

        AddImageToShootsWork(ImportJob job) {
            this.job = job;
        }

        @Override
        public void doInTransaction(final IModel model) {
            job.addImageToShoots();
        }
    }

    private static class LoadCaptureDateWork implements ITransactionalWorkVoid {
        private final ImportJob job;

        LoadCaptureDateWork(ImportJob job) {
            this.job = job;
        }

        @Override
        public void doInTransaction(final IModel model) {
            job.loadCaptureDate();
        }
    }

    /**
     * Runs in runImpl's separate post-import try, so its errors never mark the item as failed.
     */
    private static class ApplyExifOrientationWork implements ITransactionalWorkVoid {
        private final ImportJob job;

        ApplyExifOrientationWork(ImportJob job) {
            this.job = job;
        }

        @Override
        public void doInTransaction(final IModel model) {
            job.applyExifOrientation();
        }
    }
}
