package org.melleno.client.ui.imagebrowser;

import java.util.List;

import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageRatedModelDelta;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.IImagePaneAggregate;
import org.melleno.client.ui.infrastructure.imagepane.input.BasicImagePaneInputHandler;
import org.melleno.client.ui.runtime.BasicSelectionProvider;

/**
 * The controller counterpart to the {@link ImageBrowserView} model, GUI and event handling.
 *
 */
public class ImageBrowserController extends AbstractImageBrowserController {

	/** Model change listener. */
	private IModelChangeListener modelChangeListener;

	
	/**
	 * Constructor.
	 * 
	 * @param imagePaneAggregate
	 *            The image pane aggregate that the image browser will use.
	 * @param workbenchPart
	 *            The workbench part with which this image browser is associated.
	 */
	public ImageBrowserController(IImagePaneAggregate imagePaneAggregate, IWorkbenchPart workbenchPart) {
		super(imagePaneAggregate);
		
		this.inputHandler = new ImageBrowserInputHandler(new BasicImagePaneInputHandler(null, imagePaneController), imagePaneController);

		ImageEditorController imageEditorController = ImageEditorController.getInstance();
		// Give the image editor controller access to the image pane.
		imageEditorController.registerImagePaneController(imagePaneController);
		
		// Tell the image editor controller that input states can be passed
		// up to this controller (the caller) for handling.
		imageEditorController.registerParentImagePaneInputHandler(inputHandler);
		
		// Initialize the image editor controller.
		imageEditorController.init();
		
		this.selectionProvider = new BasicSelectionProvider();
		if (workbenchPart != null) {
			workbenchPart.getSite().setSelectionProvider(this.selectionProvider);
		}
		
		final ImageBrowserController controller = this;
		this.modelChangeListener = new IModelChangeListener() {
			@Override
			public void onModelChanged(IModelDelta modelDelta) {
				ModelDeltaProcessor modelDeltaProcessor = new ModelDeltaProcessor();
				if (modelDeltaProcessor.isImageRatedModelDelta(modelDelta)) {
					List<ImageRatedModelDelta> eventList = modelDeltaProcessor.getImageRatedModelDeltas(modelDelta);
					for (ImageRatedModelDelta imageRatedModelDelta : eventList) {
						// We can be notified of a rating change of an image that is not shown, 
						// we need only react to this kind of event if the current event's image handle is our image handle. 
						if (imageRatedModelDelta.getImageHandle().equals(controller.imageHandle)) {
							controller.updateDisplayedImageRating();
						}
					}
				}
			}
		};
		PGCore.getInstance().getModel().addChangeListener(this.modelChangeListener);
	}


	/**
	 * Activate the image editor's input context.
	 * 
	 * @param imageHandle The handle of the image to open.
	 */
	@Override
	public void openImage(IImageHandle imageHandle) {
		super.openImage(imageHandle);
		
		// Activate image editor input context.
		ImageEditorController imageEditorController = ImageEditorController.getInstance();
		imageEditorController.openImage(this.imageHandle);
		
		updateDisplayedContentProviderPosition();
		updateDisplayedImageRating();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void updateDisplayedContentProviderPosition() {
		PGAssert.assertNotNull("contentProvider", contentProvider);
		PGAssert.assertNotNull("imageHandle", imageHandle);
		
		int index = contentProvider.getImageIndex(imageHandle);
		int totalImages = contentProvider.getNumImages();
		
		ImageBrowserView view = getImageBrowserView();
		view.updateContentProviderPosition(index, totalImages);
	}
	

	/**
	 * Update the image rating that's displayed by the view.
	 */
	@Override
	protected void updateDisplayedImageRating() {
		RatingHelper ratingHelper = new RatingHelper();
		ImageRating currentImageRating = ratingHelper.getRating(imageHandle);
		ImageBrowserView view = getImageBrowserView();
		view.updateImageRating(currentImageRating);
	}
	
	/**
	 * Rate the image currently being viewed.
	 * 
	 * @param rating The rating to give to the image.
	 */
	public void setImageRating(ImageRating rating) {
		RatingHelper ratingHelper = new RatingHelper();
		ratingHelper.setRating(this.imageHandle, rating);
	}
	

	private void registerModelListener() {
		final ImageBrowserController controller = this;
		this.modelChangeListener = new IModelChangeListener() {
			@Override
			public void onModelChanged(IModelDelta modelDelta) {
				ModelDeltaProcessor modelDeltaProcessor = new ModelDeltaProcessor();
				if (modelDeltaProcessor.isImageRatedModelDelta(modelDelta)) {
					List<ImageRatedModelDelta> eventList = modelDeltaProcessor.getImageRatedModelDeltas(modelDelta);
					for (ImageRatedModelDelta imageRatedModelDelta : eventList) {
						// We can be notified of a rating change of an image that is not shown, 
						// we need only react to this kind of event if the current event's image handle is our image handle. 
						if (imageRatedModelDelta.getImageHandle().equals(controller.imageHandle)) {
							controller.updateDisplayedImageRating();
						}
					}
				}
			}
		};
		PGCore.getInstance().getModel().addChangeListener(this.modelChangeListener);
	}


	private static ImageBrowserView getImageBrowserView() {
		ImageBrowserView imageBrowserView = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup().getImageBrowserView();
		return imageBrowserView;
	}
	
}
