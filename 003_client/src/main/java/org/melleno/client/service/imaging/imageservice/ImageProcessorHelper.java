/*
 * Applies an image's stored spec (its edits) to pixel data with JAI. processImage converts a
 * BufferedImage to a PlanarImage, runs it at scale 1.0 through processScaledOriginalImage, and
 * converts the result back. The spec is read through a model transaction in loadImageSpec. When
 * the spec has deferred dimensions and the scale is 1.0, the image's own width and height resolve
 * them, and the resolved spec is written back to the model image before processing. Bicubic
 * scaling and a fit-to-target scale factor are also provided for callers.
 */
package org.melleno.client.service.imaging.imageservice;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.core.imaging.IImageProcessor;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageProcessor;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageProcessorHelper
{
    /**
     * Set per instance in the constructor and named after the runtime class, so subclasses log
     * under their own name.
     */
    Logger logger;
    
    public ImageProcessorHelper()
    {
        logger = LoggerFactory.getLogger(getClass());
    }

    private PlanarImage processFullScaleImage(IImageHandle imageHandle,
            PlanarImage originalPlanarImage)
    {
        // 1.0 is also the only scale at which processScaledOriginalImage resolves deferred
        // dimensions.
        double scale = 1.0;
        return processScaledOriginalImage(imageHandle, originalPlanarImage, scale);
    }
    
    public BufferedImage processImage(IImageHandle imageHandle, BufferedImage originalBufferedImage)
    {
        // The timing covers both conversions as well as the processing itself.
        PerformanceData data = new PerformanceData(this);
        data.begin("processImage (originalBufferedImage)");
        
        ImageConverter converter = new ImageConverter();
        PlanarImage originalPlanarImage = converter.convertToPlanarImage(originalBufferedImage);
        
        PlanarImage outputPlanarImage = processFullScaleImage(imageHandle, originalPlanarImage);
        
        BufferedImage outputBufferedImage = converter.convertToBufferedImage(outputPlanarImage);
        
        data.end();
        
        return outputBufferedImage;
    }

    public PlanarImage scaleImage(PlanarImage planarImage, double scale)
    {
        // The JAI "scale" operation takes its source, then x factor, y factor, x translation and y
        // translation as floats, then the interpolation. Equal factors keep the aspect ratio, and
        // zero translation keeps the origin in place.
        ParameterBlock params = new ParameterBlock();
        params.addSource(planarImage);
        params.add((float) scale);
        params.add((float) scale);
        params.add(0F);
        params.add(0F);
        params.add(Interpolation.getInstance(Interpolation.INTERP_BICUBIC));    // Bicubic interpolation

        // BORDER_COPY supplies edge pixels for the bicubic kernel where it reads past the image
        // bounds, instead of falling back to JAI's default border handling.
        RenderedOp scaledImage = JAI.create("scale", params, new RenderingHints (JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_COPY)));
        
        return scaledImage;
    }
    
    /**
     * Scales and processes the image according to the imageHandle's ImageSpec
     * 
     * @param imageHandle A handle to the image
     * @param originalPlanarImage The image to be processed
     * @param scale The scale by which to resize the originalPlanarImage before applying the ImageSpec
     * 
     * @return The imageHandle's ImageSpec applied to originalPlanarImage at the scale 'scale'
     */
    public PlanarImage processScaledOriginalImage(IImageHandle imageHandle,
            PlanarImage originalPlanarImage, double scale)
    {
        // If no spec is found, the original image is returned untouched and no processor is
        // created.
        PlanarImage outputPlanarImage = originalPlanarImage;
        
        IImageSpec imageSpec = loadImageSpec(imageHandle);
        if (imageSpec != null)
        {
            // At any other scale the spec goes to the processor with its deferred dimensions still
            // unresolved.
            if (imageSpec.hasDeferredDimensions() && scale == 1.0)
            {
                logger.debug("Resolving deferred image dimensions for {}", imageHandle);

                final IImageSpec deferredSpec = imageSpec;

                final PlanarImage image = originalPlanarImage;
                // Resolution and write-back happen in one transaction, and the resolved spec
                // replaces the local one so the processor below receives concrete dimensions.
                imageSpec = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageSpec>() {
                    @Override
                    public IImageSpec doInTransaction(IModel model)
                    {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        
                        ImageSpecEditor editor = new ImageSpecEditor(deferredSpec);
                        
                        IImageSpec resolvedImageSpec = editor.resolveDeferredDimensions(width, height);
                        
                        IImage modelImage = model.getImageManager().findImage(imageHandle);
                        // The spec was loaded for this handle moments earlier, but in a separate
                        // transaction, so the image is re-fetched and asserted present here.
                        PGAssert.assertNotNull("", modelImage);
                        
                        modelImage.updateImageSpec(resolvedImageSpec, false);
                        
                        return resolvedImageSpec;
                    }
                });
            }
            
            // A new processor is used for each call. Its input, scale and spec are set before
            // processImage runs, and it is disposed only after the primary output has been taken.
            IImageProcessor processor = new ImageProcessor();
            processor.setInputImage(originalPlanarImage);
            processor.setScale(scale);
            processor.setImageSpec(imageSpec);
            
            outputPlanarImage = processor.processImage().getPrimaryOutput();
            
            processor.dispose();
        }
        
        return outputPlanarImage;
    }
    
    public double calculateTargetScale(int actualWidth, int actualHeight,
            int targetWidth, int targetHeight)
    {
        // The ratio of the longer target side to the longer actual side. For example, 4000x3000
        // into 800x600 gives 800/4000 = 0.2. Sides are not matched individually, so 4000x1000 into
        // 800x800 also gives 0.2, which produces 800x200.
        double maxDimension = (double) Math.max(targetWidth, targetHeight);
        double maxDimensionActual = (double) Math.max(actualWidth, actualHeight);
        double scale = 1.0;
        // A longest actual side below 1 would divide by zero or flip the sign, so 1.0 is returned
        // instead.
        if (maxDimensionActual >= 1)
        {
            scale = maxDimension /  maxDimensionActual;
        }
        return scale;
    }
    
    public boolean isImageProcessingRequired(IImageHandle imageHandle)
    {
        // A missing model image also yields a null spec here, so it is reported as needing no
        // processing.
        IImageSpec imageSpec = loadImageSpec(imageHandle);
        if (imageSpec == null)
        {
            return false;
        }
        return imageSpec.hasEdits();
    }
    
    /**
     * @param imageHandle
     * 
     * @return the ImageSpec for the provided ImageHandle
     */
    public IImageSpec loadImageSpec(final IImageHandle imageHandle)
    {
        // Each call opens its own transaction.
        IImageSpec imageSpec = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<IImageSpec>() {
            @Override
            public IImageSpec doInTransaction(IModel model)
            {
                return loadImageSpecFromModel(model, imageHandle);
            }
        });
        
        return imageSpec;
    }
    
    private IImageSpec loadImageSpecFromModel(IModel model, IImageHandle imageHandle)
    {
        IImage image = model.getImageManager().findImage(imageHandle);
        IImageSpec imageSpec = null;
        if (image != null)
        {
            imageSpec = image.loadImageSpec();       
        }
        else
        {
            // Null is returned in this case, and callers treat it as having no spec to apply.
            logger.warn("loadImageSpecImpl: when attempting to load the ImageSpec, no Image was found for the handle: {}", imageHandle);
        }
        return imageSpec;
    }
}
