package org.melleno.client.ui.imaging.imageeditor.watch;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.melleno.client.PGCore;
import org.melleno.client.core.imaging.IImageProcessor;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageProcessor;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.histogram.HistogramData;
import org.melleno.client.service.imaging.histogram.IHistogramData;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.runtime.DisplayRunner;
import org.melleno.client.ui.views.AdjustmentControlsView.AdjustmentControlsController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the image spec of the image open in the editor. For each change it renders the image
 * with the spec, at a reduced size and in a thread of its own, shows the histogram of the result
 * in the adjustment controls and makes the result the image's thumbnail. Changes that come
 * faster than the rendering are collapsed into the latest one. The spec the image is opened
 * with only makes a thumbnail when the image has no full quality one yet.
 */
public class ImageSpecWatcher implements Runnable {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/** The longest side of the original image as it is rendered */
	private static final int renderSize = 1024;

	private final IImageHandle imageHandle;
	private final PlanarImage originalImage;
	private IImageSpec pendingSpec;
	private boolean changed;
	private boolean stopped;

	public ImageSpecWatcher(IImageHandle imageHandle, PlanarImage originalImage) {
		this.imageHandle = imageHandle;
		this.originalImage = originalImage;
	}

	public void start() {
		Thread thread = new Thread(this, "ImageSpecWatcher " + imageHandle);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public synchronized void imageSpecChanged(IImageSpec imageSpec) {
		if (pendingSpec != null) {
			// the spec replaces one not rendered yet: the image has been edited since it was opened
			changed = true;
		}
		pendingSpec = imageSpec;
		notifyAll();
	}

	@Override
	public void run() {
		double scale = Math.min(1.0, (double) renderSize / Math.max(originalImage.getWidth(), originalImage.getHeight()));
		PlanarImage scaledImage = scale < 1.0 ? new ImageProcessorHelper().scaleImage(originalImage, scale) : originalImage;
		while (true) {
			IImageSpec imageSpec;
			boolean onlyIfThumbnailMissing;
			synchronized (this) {
				while (!stopped && pendingSpec == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (stopped) {
					return;
				}
				imageSpec = pendingSpec;
				pendingSpec = null;
				onlyIfThumbnailMissing = !changed;
				changed = true;
			}
			try {
				render(scaledImage, scale, imageSpec, onlyIfThumbnailMissing);
			} catch (Exception e) {
				logger.error("Failed to render the image spec of " + imageHandle, e);
			}
		}
	}

	private void render(PlanarImage scaledImage, double scale, IImageSpec imageSpec, boolean onlyIfThumbnailMissing) {
		logger.debug("Rendering {} for its histogram and thumbnail", imageSpec);
		IImageProcessor processor = new ImageProcessor();
		processor.setInputImage(scaledImage);
		processor.setScale(scale);
		processor.setImageSpec(imageSpec);
		BufferedImage image = new ImageConverter().convertToDisplayableBufferedImage(processor.processImage().getPrimaryOutput());
		processor.dispose();

		final IHistogramData histogramData = createHistogram(image);
		DisplayRunner.asyncExec(new Runnable() {
			public void run() {
				AdjustmentControlsController controlsController = ImageEditorController.getInstance().getControlsController();
				if (controlsController != null) {
					controlsController.updateHistogram(histogramData);
				}
			}
		});
		PGCore.getInstance().getThumbnailProvider().regenerateThumbnail(imageHandle, image, onlyIfThumbnailMissing);
	}

	private static IHistogramData createHistogram(BufferedImage image) {
		long[] intensities = new long[256];
		long[] reds = new long[256];
		long[] greens = new long[256];
		long[] blues = new long[256];
		int width = image.getWidth();
		int[] row = new int[width];
		for (int y = 0; y < image.getHeight(); y++) {
			image.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++) {
				int red = (row[x] >> 16) & 0xFF;
				int green = (row[x] >> 8) & 0xFF;
				int blue = row[x] & 0xFF;
				reds[red]++;
				greens[green]++;
				blues[blue]++;
				intensities[(int) Math.round(0.299 * red + 0.587 * green + 0.114 * blue)]++;
			}
		}
		return new HistogramData(intensities, reds, greens, blues, max(intensities), max(reds), max(greens), max(blues),
				(long) width * image.getHeight());
	}

	private static long max(long[] counts) {
		long max = 0;
		for (int i = 0; i < counts.length; i++) {
			max = Math.max(max, counts[i]);
		}
		return max;
	}
}
