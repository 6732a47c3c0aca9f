/*
 * Runs the open-in-external-editor action on an imported photo, with the editor preference
 * pointing at a generated shell script. A new thumbnail reported for that photo is taken as the
 * sign that the editor has exited. One test reads back the path the editor was given and checks
 * the copy it names. The other has the editor write a large amount of output first and checks that
 * it still reaches its last command and is followed by a new thumbnail.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailConsumer;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;

public class OpenExternalEditorActionTest extends CoreTestSupport {

	/** ImageMagick's convert makes the library's thumbnails: bundle 007's programs, JMagick from java.library.path. */
	@Override
	protected void startingCore() throws Exception {
		useImageMagick();
	}

	@Test
	public void theEditorOpensACopyBesideThePhotoWhoseThumbnailIsMadeAgainWhenTheEditorExits() throws Exception {
		final File photo = photo(folder.newFile("photo.jpg"));
		final IImageHandle handle = importPhoto(photo);
		// an editor that notes the file it is given
		final File opened = new File(folder.getRoot(), "opened.txt");
		// printf with '%s' writes $1 without a trailing newline, so readLine below returns exactly
		// the path the editor received.
		useEditor("printf '%s' \"$1\" > " + opened.getPath());

		assertTrue(editUntilTheThumbnailIsMadeAgain(handle));
		File copy = new File(new BufferedReader(new FileReader(opened)).readLine());
		assertEquals(photo.getParentFile(), copy.getParentFile());
		// Expects the base name, eight hex digits, then .edit and a jpg or jpeg extension, e.g.
		// photo.1a2b3c4d.edit.jpg; the actual name is the failure message.
		assertTrue(copy.getName(), copy.getName().matches("photo\\.[0-9a-f]{8}\\.edit\\.jpe?g"));
		// The copy must decode as an image 16 pixels wide.
		assertEquals(16, ImageIO.read(copy).getWidth());
	}

	@Test
	public void theThumbnailIsMadeAgainAfterAnEditorThatWritesMuchToItsConsole() throws Exception {
		IImageHandle handle = importPhoto(photo(folder.newFile("photo.jpg")));
		File exited = new File(folder.getRoot(), "exited");
		// head writes 200000 zero bytes to standard output, and touch then leaves a marker that
		// exists only if the script ran past that output.
		useEditor("head -c 200000 /dev/zero\ntouch " + exited.getPath());

		assertTrue(editUntilTheThumbnailIsMadeAgain(handle));
		assertTrue(exited.isFile());
	}

	/** The editor named in the preferences: a script that runs the given command. */
	private void useEditor(String command) throws Exception {
		File editor = folder.newFile("editor.sh");
		FileWriter script = new FileWriter(editor);
		script.write("#!/bin/sh\n" + command + "\n");
		script.close();
		editor.setExecutable(true);
		// The preference holds only the script path; the file to edit arrives as the script's
		// first argument, as the first test shows.
		PGBootstrap.getInstance().createPreferencesHelper().setPreference("OpenExternalEditor_CommandArray", editor.getPath());
	}

	private boolean editUntilTheThumbnailIsMadeAgain(final IImageHandle handle) throws Exception {
		// Synchronized because the consumer callback and the polling in dispatchUntil may run on
		// different threads.
		final List<IImageHandle> thumbnailsMade = Collections.synchronizedList(new ArrayList<IImageHandle>());
		core.getThumbnailProvider().addConsumer(new IThumbnailConsumer() {
			// An empty list, since this consumer only listens for finished thumbnails.
			public List<IImageHandle> getVisibleThumbnails() {
				return Collections.emptyList();
			}

			public void onThumbnailAvailable(IImageHandle imageHandle) {
				thumbnailsMade.add(imageHandle);
			}
		});

		new OpenExternalEditorAction(window(new ThumbnailPartSelection(handle, new IImageHandle[] { handle }))).run();
		// Spins the event loop until the handle appears; the check is repeated afterwards, so the
		// result is false if dispatchUntil returned without it.
		dispatchUntil(new Callable<Boolean>() {
			public Boolean call() {
				return thumbnailsMade.contains(handle);
			}
		});
		return thumbnailsMade.contains(handle);
	}
}
