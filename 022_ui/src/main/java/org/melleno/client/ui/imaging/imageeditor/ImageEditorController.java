package org.melleno.client.ui.imaging.imageeditor;

import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.media.jai.PlanarImage;

import org.eclipse.jface.action.IAction;
import org.melleno.client.PGCore;
import org.melleno.client.common.IDisposable;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.core.imaging.IImageModsSpec;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageAdjustmentsParameter;
import org.melleno.client.core.imaging.ImageModsSpec;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.ui.actions.RedoImageEditAction;
import org.melleno.client.ui.actions.UndoImageEditAction;
import org.melleno.client.ui.imaging.imageeditor.editmode.notool.NoToolMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.rotate.Rotate90CounterclockwiseMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.rotate.Rotate90ClockwiseMode;
import org.melleno.client.ui.imaging.imageeditor.crop.handles.CropLevelMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditModeHandler;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.clone.CloneBrushMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge.BurnDodgeBrushMode;
import org.melleno.client.ui.imaging.imageeditor.watch.ImageSpecWatcher;
import org.melleno.client.ui.infrastructure.imagepane.IImagePaneRenderingController;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneControlsOverlay;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry.State;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneRenderingController;
import org.melleno.client.ui.infrastructure.imagepane.IntermediaryImageRenderingController;
import org.melleno.client.ui.infrastructure.imagepane.NullImagePaneRenderingController;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.imagepane.overlays.NullImagePaneOverlay;
import org.melleno.client.ui.infrastructure.imagepane.painters.ExposureWarningsImageOverlayPainter;
import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;
import org.melleno.client.ui.views.AdjustmentControlsView.AdjustmentControlsController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>ImageEditorController</code> is the owner of the EditMode based Image Editor.
 * It is the mediator between the EditMode based Image Editor components, holds and keeps
 * track of the intermediate Image Editor state, and orchestrates the state transitions
 * from one edit mode to the next.
 * When an edit is committed, the ImageEditorController persists the committed image spec
 * to the model, registers it with the undo manager and removes the image from the
 * rendered image cache.
 * 
 * The ImageEditorController implements the following interfaces:
 * 
 *   - IImageEditorController:
 *       - Target Clients: Components external to the Image Editor, such as the adjustment
 *         controls.
 *       - Goal: Allows outside components to access ImageEditorController information
 *         and to execute commands on the Image Editor.
 *   - IImageEditor:
 *       - Target Clients: Components external to the Image Editor, EditModes and
 *         Editor Mode Helpers.
 *       - Goal: Allows these components to share the active mode Image Editor state.
 *   - IImageEditorUndoChainListener
 *       - Target Clients: ImageEditorUndoManager
 *       - Goal: Allows the ImageEditorUndoManager to notify the ImageEditorController that 
 *         the Undo / Redo Chain has changed.
 */
public class ImageEditorController
        implements IImageEditor, IImageEditorController, IImageEditorUndoChainListener {
	
	/**
	 * Singleton accessor. The instance is held by the Singleton holder class.
	 * @return the Singleton instance.
	 */
	public static ImageEditorController getInstance() {
	    return ImageEditorController$Singleton.instance;
	}
    
    
    /*
     * Used by the Singleton holder class.
     */
    ImageEditorController() {}
    
    
	Logger logger = LoggerFactory.getLogger(getClass());
	
	
    private EditMode currentMode;
	private EditTool currentModeType;
	
	/**
	 * Maps each EditTool to its EditMode. It is filled once in init.
	 */
	private HashMap modes = new HashMap();
	
	/*
	 * This lock is obtained whenever switching to, or loading, an on-screen image.
	 */
	private ReentrantLock imageLock = new ReentrantLock();
	
	
	/**
	 * Volatile because it is read without a lock, in closeImage and in the adjustment handlers.
	 */
	volatile IImageHandle imageHandle;
	@SuppressWarnings("unused")
	private volatile boolean dirty;

	
	/*
	 * This lock guards the image loaded flag.
	 */
	private ReentrantLock stateLock = new ReentrantLock();
	
    /**
     * Guarded by stateLock. It becomes true when the original image is accepted and false again on
     * the next openImage.
     */
    private boolean imageLoaded;
    private PlanarImage originalImage;
    private IImageSpec committedImageSpec;
    private IImageSpec workingImageSpec;
    private IImageModsSpec imageModsSpec;
    private IImagePaneRenderingController renderingController;
    
    /*
     * This lock is obtained while working with the ImagePane during image loading.
     */
    private ReentrantLock paneLock = new ReentrantLock();
	private ImagePaneController imagePaneController;
    private IImagePaneInputHandler parentInputHandler;
    private AdjustmentControlsController controlsController;
    private ImageEditorCoordinateMapper coordinateMapper = new ImageEditorCoordinateMapper(this);
    /**
     * Synchronized because listeners may be added or removed from other threads than the one
     * notifying them.
     */
    private List modeListeners = Collections.synchronizedList(new ArrayList());
    private ImageEditorImageLoader imageLoader;
    private ImageEditorUndoManager undoManager;
    private ImageSpecWatcher imageSpecWatcher;
    private boolean initialized;
    private ImageEditorController$ModelListener modelListener;
    
    /**
	 * Initialize and start-up the ImageEditorController.
	 * The ImageEditorController must be initialized before using it.
     *
     * @precondition ImageEditorController may only be initialized once.
     */
	public void init() {
	    // A second init would register a second model listener and a second image loader.
	    PGAssert.assertFalse("Attempt to initialize multiple times", initialized);
	    registerModes();
	    imageLoader = new ImageEditorImageLoader(this);
	    imageLoader.init();
	    modelListener = new ImageEditorController$ModelListener(this);
	    // Removed again in dispose.
	    PGCore.getInstance().getModel().addChangeListener(modelListener);
		initialized = true;
	}
	
	
	/* ----------------------------------------------------------------------------
	 *  Open/Close methods
	 * ---------------------------------------------------------------------------- */

    @Override
    public void openImage(IImageHandle imageHandle) {
        
        if (!initialized) {
            throw new PGException("Edit perspective hasn't been initialized");
        }
        logger.debug("Image open requested on {}", imageHandle);
        
        // The previous image is closed and the handle replaced under imageLock. The loader
        // callbacks check the handle under the same lock, so they never see a half-closed state.
        imageLock.lock();
        try {
            /*
             * Close any existing image.
             */
            closeImage();
            this.imageHandle = imageHandle;
        } finally {
            imageLock.unlock();
        }
        
        // This runs after the lock is released, so until it does, imageLoaded may still be true
        // from the previous image. In that window isCurrentHandle rejects callbacks even for the
        // new handle.
        setImageLoaded(false);
        
        boolean spawnedLoad;
        if (!(spawnedLoad = imageLoader.requestImage(imageHandle))) {
            // The loading message is shown under paneLock, the same lock the loader callbacks hold
            // while they change the pane.
            paneLock.lock();
            try {
                imagePaneController.getMessageOverlay().displayLoadingMessage();
            } finally {
                paneLock.unlock();
            }
        }
    }

    @Override
    public void closeImage() {
        
        /*
         * If no handle exists then an image doesn't exist either.
         */
        if (imageHandle == null) {
            return;
        }
        dirty = false;
        imageHandle = null;
        originalImage = null;
        
        if (undoManager != null) {
            undoManager.removeListener(this);
            undoManager = null;
        }
        updateUndoRedoActions();
        if (imageSpecWatcher != null) {
            imageSpecWatcher.stop();
        }
        imageSpecWatcher =  null;
        
        disableAdjustmentsControls();
        committedImageSpec = null;
        workingImageSpec = null;
        imageModsSpec = null;
        // A null listener handle is passed because no image is open any more.
        setRenderingController(new NullImagePaneRenderingController(), null);
        
        // exitCurrentMode asserts that a mode is active, hence the check.
        if (currentMode != null) {
            exitCurrentMode();
        }
        getImagePaneController().repaint();
    }
    
    /**
     * Close the existing controlled image, and then reopen the later.
     */
    private void reopenImage() {
        if (imageHandle == null) {
            return;
        }
        // The handle has to be saved first, because closeImage clears it. openImage's own
        // closeImage then finds no handle and returns at once.
        IImageHandle oldImageHandle = imageHandle;
        closeImage();
        openImage(oldImageHandle);
    }
    

    /**
     * Checks that the ImageEditorController has been initialized. Errors out if not.
     */
    private void checkInitialized() {
        if (!initialized) {
            throw new PGException("Edit perspective hasn't been initialized");
        }
    }
    
    /**
     * Indicates whether the ImageEditorController has been initialized.
     * @return <code>true</code> if and only if the Image Editor has been initialized.
     */
    public boolean isInitialized() {
        return initialized;
    }

    private void setImageLoaded(boolean imageLoaded) {
        stateLock.lock();
        try {
            this.imageLoaded = imageLoaded;
        } finally {
            stateLock.unlock();
        }
    }

    private boolean isImageLoaded() {
        stateLock.lock();
        try {
            return imageLoaded;
        } finally {
            stateLock.unlock();
        }
    }

    
    public void onOriginalImageLoaded(IImageHandle handle, PlanarImage image) {
        
        // Locks are always taken in the order imageLock, then paneLock, here and in
        // onIntermediaryImageLoaded.
        imageLock.lock();
        try {
            
            /*
             * Ensure that the image we just obtained is still meant to be displayed.
             */
            if (!isCurrentHandle(handle)) {
                return;
            }
            
            /*
             * Register the new image and load its image spec.
             */
            paneLock.lock();
            try {
                // Set first, so intermediary images for this handle that arrive later are rejected
                // by isCurrentHandle.
                setImageLoaded(true);
                logger.debug("Original image loaded for {}", imageHandle);
                this.originalImage = image;
                // The committed spec has to exist before the rendering controller, the adjustments
                // controls and the undo manager are set up, because each of them reads it.
                loadImageSpec(originalImage);
                
                /*
                 * Setup the rendering controller.
                 */
                ImagePaneRenderingController newPanelRenderingController 
                = new ImagePaneRenderingController(originalImage, getImagePaneGeometry());
                newPanelRenderingController.init(committedImageSpec, imageModsSpec);
                // Must come before enterMode, since enterMode calls markRerender2, which asserts
                // an ImagePaneRenderingController is installed.
                setRenderingController(newPanelRenderingController, imageHandle);
                
                /*
                 * Enable and populate the adjustments controls.
                 */
                populateAdjustmentsControls();
                
                /*
                 * Setup the undo manager.
                 */
                undoManager = new ImageEditorUndoManager(this, imageHandle);
                undoManager.addListener(this);
                undoManager.setInitialState(committedImageSpec, getImagePaneGeometry().getState());
                updateUndoRedoActions();
                
                /*
                 * Enter the no tool editor mode.
                 */
                enterMode(EditTool.NoTool);
                
                /*
                 * Repaint the image pane (and overlays).
                 */
                getImagePaneController().repaint();
                
                // The watcher is created only here. commitEdit dereferences it, so no commit may
                // run for this image before this point. loadImageSpec therefore persists directly
                // and does not commit.
                imageSpecWatcher = new ImageSpecWatcher(imageHandle, originalImage);
                imageSpecWatcher.start();
                imageSpecWatcher.imageSpecChanged(committedImageSpec);
                
                imagePaneController.getMessageOverlay().clearLoadingMessage();
            } finally {
                paneLock.unlock();
            }
            
        } finally {
            imageLock.unlock();
        }
    }

    /*
     * Replaces the rendering controller, disposing of the previous one if it is disposable.
     */
    private void setRenderingController(IImagePaneRenderingController newRenderingController,
            IImageHandle listenerHandle) {
        // The new controller is handed to the pane before the old one is disposed, so the pane
        // never holds a disposed controller. Only IDisposable controllers are disposed.
        IImagePaneRenderingController oldRenderingController = renderingController;
        renderingController = newRenderingController;
        imagePaneController.setRenderingController(listenerHandle, renderingController);
        if (oldRenderingController != null 
                && (oldRenderingController instanceof IDisposable)) {
            ((IDisposable) oldRenderingController).dispose();
        }
    }

    public void onIntermediaryImageLoaded(IImageHandle handle, BufferedImage image, 
            DisplayableImageQuality quality) {
        
        imageLock.lock();
        try {
            
            /*
             * Ensure that the image we just obtained is still meant to be displayed.
             */
            if (!isCurrentHandle(handle)) {
                return;
            }
            
            paneLock.lock();
            try {
                if (logger.isDebugEnabled()) {
                    int width = image.getWidth();
                    int height = image.getHeight();
                    logger.debug("Intermediary image of dimensions [{}x{}] and quality {} loaded for {}", 
                            new Object[] { width, height, quality, imageHandle });
                }
                IntermediaryImageRenderingController intermediaryImageRenderingController
                = new IntermediaryImageRenderingController(image, getImagePaneGeometry());
                // Only the pane gets the intermediary controller. The renderingController field
                // keeps its previous value, so markRerender2 fails its assertion until
                // onOriginalImageLoaded installs an ImagePaneRenderingController.
                imagePaneController.setRenderingController(imageHandle, intermediaryImageRenderingController);
                // No edit mode is active while only an intermediary image is shown, so pane input
                // goes to the parent input handler.
                getImagePaneController().getImagePaneAggregate().unhookInputHandler();
                getImagePaneController().getImagePaneAggregate().hookInputHandler(parentInputHandler);
            } finally {
                paneLock.unlock();
            }
            
        } finally {
            imageLock.unlock();
        }
    }
    
    /**
     * Accepts a loader callback only while no original image is loaded yet and the handle equals
     * the current one. Once the original image is in, late intermediary or duplicate callbacks for
     * the same handle are dropped. After closeImage leaves a null handle, every callback is
     * dropped.
     */
    private boolean isCurrentHandle(IImageHandle imageHandle) {
        boolean matchesCurrentHandle = true;
        if (isImageLoaded()) {
            matchesCurrentHandle = false;
        } else if (this.imageHandle == null) {
            matchesCurrentHandle = false;
        } else if (!this.imageHandle.equals(imageHandle)) {
            matchesCurrentHandle = false;
        }
        return matchesCurrentHandle;
    }

    private void showLoadingMessage() {
        paneLock.lock();
        try {
            imagePaneController.getMessageOverlay().displayLoadingMessage();
        } finally {
            paneLock.unlock();
        }
    }
    
    private void populateAdjustmentsControls() {
        // Both are set before the adjustments controls are enabled. The controls controller must
        // be registered before any image is loaded.
        PGAssert.assertNotNull("committedImageSpec", committedImageSpec);
        PGAssert.assertNotNull("controlsController", controlsController);
        ImageAdjustmentsParameter adjustmentsParameter = ImageAdjustmentsParameter.fromImageSpec(committedImageSpec);
        controlsController.populateAndEnableAdjustmentsControls(adjustmentsParameter);
    }
    
    private void disableAdjustmentsControls() {
        controlsController.disableAndResetAdjustmentsControls();
    }
    
    /* ----------------------------------------------------------------------------
     * Interface methods
     * ---------------------------------------------------------------------------- */

    @Override
    public void completeMode() {
        completeModeAndSwitchTo(EditTool.NoTool);
    }
    
    @Override
    public void requestCompleteMode() {
        completeMode();
    }

    @Override
    public void requestCancelMode() {
        // Cancelling is handled exactly like completing, so a changed working spec of the mode is
        // still committed.
        completeMode();
    }

    @Override
    public void rerenderAndRepaint() {
        markRerender2(getDisplayImageSpec(), imageModsSpec);
        getImagePaneController().repaint();
    }

    private void markRerender2(IImageSpec imageSpec, IImageModsSpec imageModsSpec) {
        // Adjustments controls are enabled only after this controller type is installed, which
        // keeps rerenders from user input past this assertion.
        PGAssert.assertTrue("Expected an instance of ImagePaneRenderingController at this point in the life-cycle", 
                renderingController instanceof ImagePaneRenderingController);
        ((ImagePaneRenderingController) renderingController).markRerender(imageSpec, imageModsSpec);
    }

    /**
     * Handles adjustments that are still being changed.
     */
    @Override
    public void adjustmentsChanging(IImageAdjustmentsParameter controlsResults) {
        // Adjustments that arrive after the image was closed are ignored.
        if (imageHandle == null) {
            return;
        }
        /*
         * Apply the adjustments on top of the working image spec currently in use.
         */
        workingImageSpec = new ImageSpecEditor(workingImageSpec).applyAdjustments(controlsResults);
        
        rerenderAndRepaint();
        imageSpecWatcher.imageSpecChanged(workingImageSpec);
    }
    
    /**
     * Handles adjustments that have been changed.
     */
    @Override
    public void adjustmentsChanged(String adjustmentId, String changeMessage, IImageAdjustmentsParameter controlsResults) {
        if (imageHandle == null) {
            return;
        }
        /*
         * Determine whether the changed adjustment affects the committed image spec,
         * which is not the case for the exposure warning toggles.
         */
        boolean modsAffectCommittedImage = isNotExposureWarningKey(adjustmentId);

        // Runs for every change, including committed adjustments, so the painter always matches
        // the current warning flags.
        updateExposureWarningPainter(controlsResults);
        
        /* 
         * The following two conditions determine how the ImageEditorController
         * will handle the cases when configuration mods may (true) or
         * may not (false) impact the committed image state. */
        if (modsAffectCommittedImage) {
            /*
             * Apply the adjustments on top of the working image spec currently in use.
             */
            workingImageSpec = new ImageSpecEditor(workingImageSpec).applyAdjustments(controlsResults);
            committedImageSpec = workingImageSpec;
            commitWithMessage(changeMessage);
            
        } else {
            
            /*
             * Modify the applied image modifications.
             */
            imageModsSpec = ImageModsSpec.fromAdjustments(controlsResults);
        }

        rerenderAndRepaint();
    }

    private static boolean isNotExposureWarningKey(String adjustmentId) {
        return 
        !"org.melleno.imaging.control.exposurewarnings.UnderexposureEnabled".equals(adjustmentId) 
        && 
        !"org.melleno.imaging.control.exposurewarnings.OverexposureEnabled".equals(adjustmentId);
    }

    /**
     * Adds or removes the exposure warnings painter depending on whether
     * any exposure warning is enabled.
     */
    private void updateExposureWarningPainter(IImageAdjustmentsParameter adjustmentsParameters) {
        
        // The painter is added when either warning is on and none is installed. It is disposed and
        // removed when both are off. Otherwise it is left as is. The casts need an
        // ImagePaneRenderingController.
        boolean exposureWarningsChange = adjustmentsParameters.isUnderexposureWarningEnabled()
                || adjustmentsParameters.isOverexposureWarningEnabled();
        
        boolean painterAdded = false;
        IImagePanePainter painter;
        if ((painter = renderingController.getImageOverlayPainter()) != null) {
            if (painter instanceof ExposureWarningsImageOverlayPainter) {
                painterAdded = true;
            }
        }
        
        if (exposureWarningsChange && !painterAdded) {
            ExposureWarningsImageOverlayPainter exposureWarningsImageOverlayPainter = 
                new ExposureWarningsImageOverlayPainter((ImagePaneRenderingController) renderingController);
            ((ImagePaneRenderingController) renderingController).setImageOverlayPainter(exposureWarningsImageOverlayPainter);
            getImagePaneController().getImagePaneAggregate().getImageOverlay().setPainter(exposureWarningsImageOverlayPainter);
            
        } else if (painterAdded && !exposureWarningsChange) {
            ((ExposureWarningsImageOverlayPainter) painter).dispose();
            ((ImagePaneRenderingController) renderingController).setImageOverlayPainter(null);
            getImagePaneController().getImagePaneAggregate().getImageOverlay().setPainter(null);
        }
    }
    
    /* ----------------------------------------------------------------------------
     * Undo / Redo 
     * ---------------------------------------------------------------------------- */
    
    public void applyUndoRedo(IImageSpec newImageSpec, State newPaneState, 
            String displayedUndoInfo) {
        
        /*
         * Set the new working and committed Image Spec instances as determined by the 
         * ImageEditorUndoManager.
         */
        workingImageSpec = currentMode.getHandler().adaptToImageSpec(newImageSpec);
        committedImageSpec = newImageSpec;

        /*
         * Commit the newly applied change, and then re-populate the adjustments controls with 
         * the new state.
         */
        commitEdit(false, null);
        populateAdjustmentsControls();
        
        rerenderAndRepaint();
        
        /*
         * Let the user know what was undone or redone.
         */
        getImagePaneController().getImagePaneAggregate().getMessageOverlay().displayFadingUndoMessage(
                displayedUndoInfo);
        
    }

    public boolean isUndoRedoVetoed() {
        // A busy mode handler blocks undo and redo. This requires an active mode.
        EditModeHandler modeHandler = currentMode.getHandler();
        return modeHandler.isBusy();
    }

    @Override
    public void onUndoChainChange() {
        updateUndoRedoActions();
    }

    private void updateUndoRedoActions() {
        IAction undoAction = UndoImageEditAction.getAction();
        IAction redoAction = RedoImageEditAction.getAction();
        // The actions may not exist yet. Without an undo manager, that is with no image loaded,
        // both are disabled.
        if (undoManager != null) {
            if (undoAction != null) {
                undoAction.setEnabled(undoManager.canUndo());
            }
            if (redoAction != null) {
                redoAction.setEnabled(undoManager.canRedo());
            }
        } else {
            if (undoAction != null) {
                undoAction.setEnabled(false);
            }
            if (redoAction != null) {
                redoAction.setEnabled(false);
            }
        }
    }
    
    /* ----------------------------------------------------------------------------
     * IImageEditor impl
     * ---------------------------------------------------------------------------- */
    
    /**
     * Return the Image Pane Geometry currently used by the ImagePaneController.
     */
    @Override
    public ImagePaneGeometry getImagePaneGeometry() {
        return imagePaneController.getImagePaneGeometry();
    }
    
    @Override
    public IImageHandle getCurrentImageHandle() {
        return imageHandle;
    }
    
    public EditMode getCurrentMode() {
        return currentMode;
    }
    
    @Override
    public void commitImageSpec(IImageSpec newImageSpec, String displayedUndoInfo) {
        committedImageSpec = newImageSpec;
        workingImageSpec = newImageSpec;
        commitWithMessage(displayedUndoInfo);
    }
    
    @Override
    public void updateWorkingImageSpec(IImageSpec imageSpec) {
        workingImageSpec = imageSpec;
    }
    
    /* ----------------------------------------------------------------------------
     *  Edit mode methods
     * ---------------------------------------------------------------------------- */

    @Override
    public void completeModeAndSwitchTo(EditTool newModeType) {
        PGAssert.assertNotNull("Current mode cannot be null",
                currentMode);
        
        /*
         * Commit the currently modified image spec.
         */
        IImageSpec imageSpec;
        // A commit and an undo entry are made only when the mode's working spec differs from the
        // committed one. Switching tools without editing adds nothing to the undo chain.
        if (!(imageSpec = currentMode.getHandler().getWorkingSpec()).equals(committedImageSpec)) {
            committedImageSpec = imageSpec;
            commitWithMessage(null);
        }
        
        exitCurrentMode();
        enterMode(newModeType);
        getImagePaneController().repaint();
    }
    
    /**
     * Cleanly exit the currently running mode.
     */
    private void exitCurrentMode() {
        
        /*
         * Asserts.
         */
        PGAssert.assertNotNull("currentMode", currentMode);
        PGAssert.assertNotNull("currentModeType", currentModeType);
        PGAssert.assertNotNull("currentModeController", currentMode.getHandler());

        /*
         * Disable all input from the mode.
         */
        getImagePaneController().getImagePaneAggregate().unhookInputHandler();
        
        /*
         * Finally, remove the mode's supplied overlay and reset the cursor.
         */
        ImagePaneControlsOverlay controlsOverlay = getImagePaneController()
        .getImagePaneAggregate().getControlsOverlay();
        controlsOverlay.setOverlay(new NullImagePaneOverlay());
        controlsOverlay.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        
        /*
         * Notify all listeners that the current edit mode was exited.
         */
        notifyModeExited();
        
        currentMode = null;
        currentModeType = null;
    }

    /**
     * Prepare and enter a new edit mode specified by <code>newModeType</code>.
     * @param newModeType the EditModeType to enter.
     * 
     * @precondition <code>currentMode == null</code>
     * @precondition <code>currentModeType == null</code>
     * 
     * @postcondition <code>currentMode != null</code>
     * @postcondition <code>currentModeType == newModeType</code>
     */
    private void enterMode(EditTool newModeType) {
        
        /*
         * There shouldn't be a mode running at this time.
         */
        PGAssert.assertNull("currentMode", currentMode);
        PGAssert.assertNull("currentModeType", currentModeType);
        
        /*
         * Retrieve the edit mode responsible for the new mode.
         */
        EditMode newMode;
        // Every EditTool used here must have been registered in registerModes.
        PGAssert.assertNotNull("newMode", (newMode = (EditMode) modes.get(newModeType)));
        
        /*
         * Let the mode know that it is about to be entered.
         */
        newMode.applySpec(committedImageSpec);
        
        /*
         * Set the working image spec instance.
         */
        EditModeHandler edModHnd;
        workingImageSpec = (edModHnd = newMode.getHandler())
        	.transformSpec(committedImageSpec);
        
        /*
         * Configure the ImagePaneController and its subordinate widgets and input handlers.
         */
        
        // Set the edit mode input handler.
        getImagePaneController().getImagePaneAggregate().unhookInputHandler();
        getImagePaneController().getImagePaneAggregate().hookInputHandler(
                newMode.getInputHandler());

        /* Set the mode's overlay */
        getImagePaneController().getImagePaneControlsOverlay().setOverlay(newMode.getOverlay());
        
        currentMode = newMode;
        currentModeType = newModeType;
        
        // Renders the handler's current spec, not the committed one, so the mode's own
        // transformation is shown from the start.
        markRerender2(edModHnd.getCurrentSpec(), imageModsSpec); 
        
        getImagePaneController().getImagePaneAggregate().setFocus();
        edModHnd.onActivate();
        
        // Listeners hear of the new mode only after the handler has been activated and the mode is
        // fully installed.
        notifyModeEntered(newModeType);
    }

    private void registerModes() {
        // The same mode instances are reused for every image that is opened.
        modes.put(EditTool.NoTool, NoToolMode.getInstance());
        modes.put(EditTool.Rotate90Clockwise, Rotate90ClockwiseMode.getInstance());
        modes.put(EditTool.Rotate90Counterclockwise, 
        		Rotate90CounterclockwiseMode.getInstance());
        modes.put(EditTool.CropLevel, CropLevelMode.getInstance());
        modes.put(EditTool.CloneBrush, CloneBrushMode.getInstance());
        modes.put(EditTool.BurnDodgeBrush, BurnDodgeBrushMode.getInstance());
    }
    
    @Override
    public IImageSpec getCommittedImageSpec() {
        return committedImageSpec;
    }
    
    @Override
    public IImageSpec getWorkingImageSpec() {
        return workingImageSpec;
    }

    public IImageSpec getDisplayImageSpec() {
        // Taken from the active mode's handler, not from workingImageSpec. Requires an active
        // mode.
        return currentMode.getHandler().getCurrentSpec();
    }
    
    @Override
    public ImageEditorUndoManager getUndoManager() {
        return undoManager;
    }

    @Override
    public ImageEditorCoordinateMapper getCoordinateMapper() {
        return coordinateMapper;
    }
    
    /* ----------------------------------------------------------------------------
     * Listeners
     * ---------------------------------------------------------------------------- */
    
    @Override
    public void addModeListener(IEditModeSwitchListener modeListener) {
        PGAssert.assertNotNullParameter("modeListener", modeListener);
        modeListeners.add(modeListener);
    }

    public void removeModeListener(IEditModeSwitchListener modeListener) {
        PGAssert.assertNotNullParameter("modeListener", modeListener);
        modeListeners.remove(modeListener);
    }
    
    public void registerImagePaneController(ImagePaneController ipc) {
        this.imagePaneController = ipc;
    }
    
    public void registerControlsController(AdjustmentControlsController controlsController) {
        this.controlsController = controlsController;
    }
    
    public void registerParentImagePaneInputHandler(IImagePaneInputHandler parentInputHandler) {
        this.parentInputHandler = parentInputHandler;
    }

    
    public AdjustmentControlsController getControlsController() {
        return controlsController;
    }
    
    public IImagePaneInputHandler getParentInputHandler() {
        return parentInputHandler;
    }
    
    
    @Override
    public ImagePaneController getImagePaneController() {
        return imagePaneController;
    }

    
    /**
     * Commits the committed image spec as an undoable edit.
     */
    private void commitWithMessage(String changeMessage) {
        commitEdit(true, changeMessage);
    }

    /*
     * Persists the committed image spec and, if undoable, registers it with the undo manager.
     */
    private void commitEdit(boolean undoable, String changeMessage) {
        
        /*
         * Commit the change to the database.
         */
        persistImageSpec(true);
        
        /*
         * Register the change with the undo manager.
         */
        if (undoable) {
            // Requires an undo manager, which exists only between onOriginalImageLoaded and
            // closeImage.
            undoManager.dodo(committedImageSpec, null, null, changeMessage);
        }
        
        dirty = false;
        
        /*
         * Remove the entries which may exist in the rendered image cache for the image.
         */
        PGCore.getInstance().getRenderedImageCache().removeAllImages(imageHandle, false);
        
        imageSpecWatcher.imageSpecChanged(committedImageSpec);        
    }

    /**
     * Load image spec state from database.
     */
    private void loadImageSpec(PlanarImage image) {
        PGAssert.assertNotNull("", image);
        logger.debug("Loading image spec for image handle {}.", imageHandle);
        
        IImageSpec loadedParameters = null;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        // A null result means the image entity has no stored spec yet. In that case a new spec
        // with the image's own dimensions is created and persisted.
        if ((loadedParameters = (IImageSpec) 
                PGCore.getInstance().getModel()
                .doInTransaction(new ResolveImageSpecWork(this, imageWidth, imageHeight))) != null) {
            committedImageSpec = loadedParameters;
        } else {
            logger.debug("Image spec not found for image handle {}. Creating and persisting a new image spec with normal image orientation.",
                    imageHandle);
            loadedParameters = new ImageSpec(originalImage.getWidth(), originalImage.getHeight());
            committedImageSpec = loadedParameters;
            // Persisted directly rather than committed: there is no undo manager or watcher yet,
            // and the initial spec is not an undoable step.
            persistImageSpec(false);
        }
    }
    
    private IImageSpec resolveImageSpec(IModel model, int width, int height) {
        IImage imageEntity;
        IImageSpec imageSpec;
        imageEntity = model.getImageManager().findImage(imageHandle);
        PGAssert.assertNotNull("", imageEntity);
        // A stored spec with deferred dimensions is resolved with the loaded image's size. It is
        // written back within the same transaction, so later loads find it already resolved.
        if ((imageSpec = imageEntity.loadImageSpec()) != null 
                && imageSpec.hasDeferredDimensions()) {
            logger.debug("Resolving deferred image dimensions for {}", imageHandle);
            imageSpec = 
                (new ImageSpecEditor(imageSpec)).resolveDeferredDimensions(width, height);
            imageEntity.updateImageSpec(imageSpec, false);
        }
        return imageSpec;
    }


    private void persistImageSpec(boolean apply) {
        logger.debug("Persisting image spec for image handle "
                + imageHandle + ".");
        IImageSpec imageSpec = committedImageSpec;
        PGAssert.assertNotNull("", imageSpec);
        PGCore.getInstance().getModel().doInTransaction(
                new UpdateStoredImageSpecWork(this, imageSpec, apply));
    }

    private void updateStoredImageSpec(IModel model, IImageSpec imageSpec, boolean apply) {
        IImage imageEntity;
        imageEntity = model.getImageManager().findImage(imageHandle);
        PGAssert.assertNotNull("", imageEntity);
        imageEntity.updateImageSpec(imageSpec, apply);
    }
    
    /* ----------------------------------------------------------------------------
     *  Others
     * ---------------------------------------------------------------------------- */
    
    
    @Override
    public void dispose() {
        
        // dispose does not close the current image. It only detaches the listener, the loader and
        // the watcher.
        if (modelListener != null) {
            PGCore.getInstance().getModel().removeChangeListener(modelListener);
        }
        
        if (imageLoader != null) {
            imageLoader.dispose();
            imageLoader = null;
        }
        
        if (imageSpecWatcher != null) {
            imageSpecWatcher.stop();
            imageSpecWatcher = null;
        }
    }
    
    
    /**
     * Notify listeners that a new edit mode has been entered,
     * with the entered mode type being passed in.
     * @param modeType EditModeType entered.
     */
    private void notifyModeEntered(EditTool modeType) {
        // The listeners are copied to an array, so a listener may add or remove listeners while
        // being notified. If the size changes between size and toArray, toArray still returns
        // every element.
        IEditModeSwitchListener[] listenerArray = (IEditModeSwitchListener[]) 
                modeListeners.toArray(new IEditModeSwitchListener[modeListeners.size()]);
        for (int listenerIndex = 0; listenerIndex < 
        listenerArray.length; listenerIndex++) {
            
            IEditModeSwitchListener listener = listenerArray[listenerIndex];
            // An exception from one listener is logged so that the remaining listeners are still
            // notified.
            try {
                listener.modeEntered(modeType);
            } catch (Exception ex) {
                logger.error("Exception while notifying edit mode lister ["
                        + listener + "]. Cause: " + ex.toString(), ex);
            }
        }
    }
    
    /**
     * Notify listeners that the current edit mode is being exited,
     * with the current mode type being passed in.
     */
    private void notifyModeExited() {
        IEditModeSwitchListener[] listenerArray = (IEditModeSwitchListener[]) 
                modeListeners.toArray(new IEditModeSwitchListener[modeListeners.size()]);
        for (int listenerIndex = 0; listenerIndex < 
        listenerArray.length; listenerIndex++) {
            
            IEditModeSwitchListener listener = listenerArray[listenerIndex];
            try {
                listener.modeExited(currentModeType);
            } catch (Exception ex) {
                logger.error("Exception while notifying edit mode lister ["
                        + listener + "]. Cause: " + ex.toString(), ex);
            }
        }
    }

    /* ----------------------------------------------------------------------------
     *  Accessors for the separately compiled model listener and transaction callbacks
     * ---------------------------------------------------------------------------- */

    static void reopenImage(ImageEditorController controller) {
        // These static methods let the model listener and the transaction work objects reach the
        // private methods they stand for.
        controller.reopenImage();
    }

    static IImageSpec resolveImageSpec(ImageEditorController controller, IModel model, int width, int height) {
        return controller.resolveImageSpec(model, width, height);
    }

    static void updateStoredImageSpec(ImageEditorController controller, IModel model, IImageSpec imageSpec, boolean apply) {
        controller.updateStoredImageSpec(model, imageSpec, apply);
    }

}
