/*
 * Runs ThumbnailPartSelectionProcessor on selections with removed images, using a content provider
 * on which any call throws AssertionError.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Images removed from the gallery leave the selection; the gallery's content is not asked.
 */
public class ThumbnailPartSelectionProcessorTest {

	private final IImageHandle a = image("a");
	private final IImageHandle b = image("b");
	private final IImageHandle c = image("c");

	private final ThumbnailPartSelectionProcessor processor = new ThumbnailPartSelectionProcessor(
			(IGalleryContentProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IGalleryContentProvider.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							throw new AssertionError("content asked: " + method.getName());
						}
					}));

	@Test
	public void removingTheActiveImageMakesTheFirstRemainingSelectedOneActive() {
		// b is active, and a, b and c are selected.
		IThumbnailPartSelection selection = new ThumbnailPartSelection(b, new IImageHandle[] { a, b, c });

		// Removing b and a leaves only c, which becomes active because b is gone.
		IThumbnailPartSelection result = processor.processImagesRemoved(selection, new IImageHandle[] { b, a });
		assertEquals(c, result.getActive());
		assertArrayEquals(new IImageHandle[] { c }, result.toArrayTyped());

		// Removing the last selected image leaves an empty selection with no active image.
		result = processor.processImageRemoved(result, c);
		assertNull(result.getActive());
		assertTrue(result.isEmpty());
	}

	private static IImageHandle image(final String name) {
		// Anonymous handles use identity equality, so the assertions match the exact instances.
		return new IImageHandle() {
			public String getName() {
				return name;
			}
		};
	}
}
