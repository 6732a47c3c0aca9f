/*
 * Opens the one selected photo in an external program named in preferences and refreshes its
 * thumbnail once that program exits. The action switches itself on and off from the window's
 * selection events, registering in the constructor and unregistering in dispose. On run it reads
 * the editor command, loads the photo at original quality, writes a JPEG copy beside the original
 * file under a randomized name, and starts the editor on that copy. A ProcessMonitor thread then
 * consumes the editor's output, waits for it to exit and asks the thumbnail provider to regenerate
 * the thumbnail.
 */
package org.melleno.client.ui.actions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.FilenameUtility.FilenameParts;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.notification.NotificationPopupHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Errors inside run are logged rather than thrown, and popups from the notification helper are how
 * the user learns about missing preferences, bad selections and failed launches.
 */
public class OpenExternalEditorAction extends Action implements
		ISelectionListener, ActionFactory.IWorkbenchAction {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	public static final String ID = "org.melleno.client.ui.actions.OpenExternalEditorAction";

	/**
	 * Marker placed between the random id and the extension of every copy, so copies can be told
	 * apart from the original file.
	 */
	private static final String EDIT_SUFFIX = "edit";

	private IWorkbenchWindow workbenchWindow;

	private NotificationPopupHelper notificationHelper;

	private static final String TITLE = "Open External Editor";

	/**
	 * Starts disabled; selectionChanged enables it once the window reports a non-empty thumbnail
	 * selection.
	 */
	public OpenExternalEditorAction(IWorkbenchWindow workbenchWindow) {
		this.workbenchWindow = workbenchWindow;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Open in External Application");
		setToolTipText("Open the selected photo in an external application");
		setEnabled(false);
		notificationHelper = new NotificationPopupHelper();
		// Registering here ties this listener's lifetime to dispose, which removes it from the
		// same selection service.
		this.workbenchWindow.getSelectionService().addSelectionListener(this);
	}

	/** {@inheritDoc} */
	public void run() {

		// With no active page there is nothing to read a selection from, so run does nothing.
		IWorkbenchPage page = workbenchWindow.getActivePage();
		if (page == null) {
			// No active workbench page
			return;
		}

		try {
			openSelectionInEditor(page);

		} catch (Exception e) {
			log.error(
					"Failed to open external editor for image selection.   Cause is: "
							+ e.getMessage(), e);
		}

	}

	private void openSelectionInEditor(IWorkbenchPage page) {
		// The command is fetched before the selection is checked, so a missing editor preference
		// is reported even when the selection is invalid; getEditorCommand shows its own popup and
		// then throws, and run's handler logs the exception.
		String editorCommand = getEditorCommand();

		// Open the selected image in the editor
		ISelection selection = page.getSelection();
		if (selection instanceof IThumbnailPartSelection) {
			IThumbnailPartSelection selectedPhotos = (IThumbnailPartSelection) selection;
			if (selectedPhotos != null) {
				IImageHandle[] imageHandles = selectedPhotos.toArrayTyped();
				// Selections of zero or of two or more photos get a popup instead of opening
				// anything.
				if ((imageHandles == null) || (imageHandles.length != 1)) {
					notificationHelper
							.simpleNotificationPopup(TITLE,
									"Please select a single photo to be opened in the external editor.");
				} else {
					try {
						IImageHandle imageHandle = imageHandles[0];
						openInExternalEditor(editorCommand, imageHandle);
					} catch (Exception e) {
						log.error(
								"Failed to open external editor for photo: "
										+ imageHandles[0] + ".  Cause is: "
										+ e.getMessage(), e);

						notificationHelper
								.simpleNotificationPopup(
										TITLE,
										"Failed to open external editor for photo: "
												+ imageHandles[0].getName()
												+ ".  \nCause is: "
												+ e.getMessage());
					}
				}
			}
		}

	}

	/**
	 * Builds a blocking load request for the handle at original quality and returns whatever
	 * container the image service gives back, which may be null.
	 */
	private static IImageContainer loadImageContainer(IImageHandle handle) {
		IImageService imageService = PGCore.getInstance().getImageService();

		ILoadImageParameterMutable loadParam = imageService
				.getLoadImageParameterFactory()
				.createLoadImageParameterBlocking(handle);
		loadParam
				.setRequestedDisplayableImageQuality(DisplayableImageQuality.Original);
		IImageContainer imgContainer = imageService
				.getImageContainer(loadParam);
		return imgContainer;
	}

	/**
	 * Loads the original-quality rendering, writes it to an editable copy and launches the editor
	 * on that copy; a null container or null image stops it with a PGException before any file is
	 * written.
	 */
	private void openInExternalEditor(String command, IImageHandle handle) {
		IImageService imageService = PGCore.getInstance().getImageService();

		ILoadImageParameterMutable loadParam = imageService
				.getLoadImageParameterFactory()
				.createLoadImageParameterBlocking(handle);
		loadParam
				.setRequestedDisplayableImageQuality(DisplayableImageQuality.Original);
		IImageContainer imgContainer = imageService
				.getImageContainer(loadParam);
		if (imgContainer == null) {
			throw new PGException(
					"Failed to get a displayable image container for " + handle);
		}
		BufferedImage bImage = imgContainer.getDisplayableImage();
		if (bImage == null) {
			throw new PGException(
					"Failed to get a displayable image for " + handle);
		}
		log.debug("Creating new editable image for {}.", handle);

		// The editor receives the new copy, not the original file.
		File imageFile = writeEditableCopy(bImage, handle);

		log.debug("Opening in external editor: " + imageFile);

		launchEditor(command, handle, imageFile);

	}

	/**
	 * The preference value is returned exactly as stored and becomes a single element of the
	 * process command, so it is not split on spaces into arguments.
	 */
	private String getEditorCommand() {
		PGPreferencesHelper prefs = PGBootstrap.getInstance()
				.createPreferencesHelper();
		String command = prefs
				.getString("OpenExternalEditor_CommandArray");
		if (PGStringUtility.isEmptyString(command)) {
			notificationHelper
					.simpleNotificationPopup(TITLE,
							"Cannot open photo because no external editor is defined."
									+ "  \nPlease select an external editor in preference.");
			throw new PGException("No external editor defined.");
		}
		return command;
	}

	/**
	 * Produces a two-element array: the preference string as executable and the copy's absolute
	 * path as its only argument.
	 */
	private ExternalCommand createCommand(String command, File imageFile) {
		ExternalCommand externalCommand = new ExternalCommand();
		externalCommand.setCommandArray(new String[] { command,
				imageFile.getAbsolutePath() });

		return externalCommand;
	}

	private void launchEditor(String command, IImageHandle handle,
			File imageFile) {
		ExternalCommand externalCommand = createCommand(command, imageFile);

		String[] commandArray = externalCommand.getCommandArray();

		if ((commandArray == null) || (commandArray.length == 0)) {
			throw new PGException("No external editor defined.");
		}

		// The copy must exist as a regular file before the process is started.
		if (!imageFile.isFile()) {
			throw new PGException(
					"Image file doesn't exist or is not a file: " + imageFile);
		}
		// The working directory is only set when the copy's parent is an existing directory;
		// otherwise the process inherits the current one.
		File parentFile = imageFile.getParentFile();
		if (parentFile.isDirectory()) {
			externalCommand.setWorkingDir(parentFile);
		}

		// Launch the process
		String executableName = commandArray[0];
		try {
			log.debug(externalCommand.getLogMessage());
			// Entries from the command's environment map are added on top of the inherited
			// environment instead of replacing it.
			ProcessBuilder procBuilder = new ProcessBuilder(commandArray);
			if (externalCommand.getEnv() != null) {
				Map env = procBuilder.environment();
				env.putAll(externalCommand.getEnv());
			}
			if (externalCommand.getWorkingDir() != null) {
				procBuilder.directory(externalCommand.getWorkingDir());
			}

			// Set redirection
			procBuilder.redirectErrorStream(true);

			// Because error output was merged into standard output just above, the monitor only
			// has to read one stream; start failures are wrapped in a PGException naming the
			// executable.
			Process proc = procBuilder.start();
			// The monitor runs separately, so run returns as soon as the process has started
			// instead of blocking the user interface until the editor closes.
			ProcessMonitor monitor = new ProcessMonitor(proc, handle);
			monitor.start();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new PGException("Failed to execute external editor: "
					+ executableName + " Cause: " + e, e);
		}

	}

	/**
	 * Requires the original file to exist, since the copy's name is derived from its path and the
	 * copy is written into the same location.
	 */
	private File writeEditableCopy(BufferedImage bImage, IImageHandle handle) {
		File imageFile = PGCore.getInstance().getImageFile(handle);
		if ((imageFile == null) || (!imageFile.exists())) {
			throw new PGException("Failed to find image file for handle: "
					+ handle);
		}

		// Build a randomized filename next to the original
		FilenameUtility utility = new FilenameUtility();
		FilenameParts parts = utility.createFilenameParts(imageFile
				.getAbsolutePath());
		// The first eight characters of a random UUID string are hex digits, so repeated edits of
		// one photo get distinct names; if the prefix were /photos/beach the copy would be
		// /photos/beach.1a2b3c4d.edit. followed by the primary JPEG extension.
		String uniqueId = UUID.randomUUID().toString().substring(0, 8);
		StringBuffer buf = new StringBuffer(parts.getPrefix());
		buf.append(".");
		buf.append(uniqueId);
		buf.append(".");
		buf.append(EDIT_SUFFIX);
		buf.append(".");

		// Note, for now always set to jpeg
		ImageExtensions imageExtensions = new ImageExtensions();
		buf.append(imageExtensions.getPrimaryJpegExtension());

		File editImageFile = new File(buf.toString());

		// Write a copy to disk
		log.debug("Writing editable rendering of " + handle + " to "
				+ editImageFile + " for external editing.");
		try {
			// Write the image to the file
			ImageFileSaver imgFileSaver = new ImageFileSaver();
			PGPreferencesHelper prefs = PGCore.getInstance()
					.createPreferencesHelper();

			// Assuming editing in the external editor is high quality; default
			// to 96%.
			int jpegOutputQuality = prefs
					.getInt(
							"org.melleno.client.imaging.JpegOutputQuality",
							96);
			// Output quality comes from the shared JPEG quality preference, falling back to 96
			// when unset.
			SaveImageParameter saveImageParameter = new SaveImageParameter();
			((ISaveImageParameterMutable) saveImageParameter).setOutputQuality(jpegOutputQuality);

			// Save the image to the file path
			imgFileSaver.save(bImage, saveImageParameter, editImageFile);
		} catch (Exception e) {
			// Any save failure is reported as a PGException naming the handle and the target file.
			throw new PGException("Failed to write editable rendering of "
					+ handle.getName() + "  to  " + editImageFile);
		}

		return editImageFile;

	}

	/**
	 * Reads the same JPEG quality preference used when writing copies, with the same default of
	 * 96.
	 */
	private static int getJpegOutputQuality() {
		PGPreferencesHelper prefs = PGCore.getInstance()
				.createPreferencesHelper();

		int jpegOutputQuality = prefs
				.getInt(
						"org.melleno.client.imaging.JpegOutputQuality",
						96);

		return jpegOutputQuality;
	}

	/**
	 * Builds the same randomized copy name as writeEditableCopy from a given file, without writing
	 * anything.
	 */
	private static File createEditableFileName(File imageFile) {
		// Build a randomized filename next to the original
		FilenameUtility utility = new FilenameUtility();
		FilenameParts parts = utility.createFilenameParts(imageFile
				.getAbsolutePath());
		String uniqueId = UUID.randomUUID().toString().substring(0, 8);
		StringBuffer buf = new StringBuffer(parts.getPrefix());
		buf.append(".");
		buf.append(uniqueId);
		buf.append(".");
		buf.append(EDIT_SUFFIX);
		buf.append(".");

		// Note, for now always set to jpeg
		ImageExtensions imageExtensions = new ImageExtensions();
		buf.append(imageExtensions.getPrimaryJpegExtension());

		File editImageFile = new File(buf.toString());
		return editImageFile;
	}

	/**
	 * Looks the handle up through the model's image manager and throws a PGException when no image
	 * is found for it.
	 */
	private static IImage findImage2(IImageHandle handle) {
		IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
		IImage image = imageManager.findImage(handle);
		if (image == null) {
			throw new PGException("Failed to find image handle: " + handle
					+ "  in the database");
		}
		return image;
	}

	/** {@inheritDoc} */
	public void dispose() {
		// Must run when the action is discarded so the selection service drops its reference to
		// this listener.
		workbenchWindow.getSelectionService().removeSelectionListener(this);
	}

	/** {@inheritDoc} */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Any non-empty thumbnail selection enables the action, including multiple photos; run
		// rejects those with a popup.
		if (selection instanceof IThumbnailPartSelection) {
			setEnabled(!selection.isEmpty());
		} else {
			setEnabled(false);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	//
	// Inner Classes
	//
	// //////////////////////////////////////////////////////////////////////////////////

	class ExternalCommand {
		private String[] commandArray;
		private Map env = null;
		private File workingDir = null;

		public String[] getCommandArray() {
			return commandArray;
		}

		public void setCommandArray(String[] commandArray) {
			this.commandArray = commandArray;
		}

		public Map getEnv() {
			return env;
		}

		public void setEnv(Map env) {
			this.env = env;
		}

		public File getWorkingDir() {
			return workingDir;
		}

		public void setWorkingDir(File workingDir) {
			this.workingDir = workingDir;
		}

		/**
		 * Produces a multi-line description of the command, environment keys and working directory
		 * for the debug log; a missing working directory prints as an empty line.
		 */
		public String getLogMessage() {
			StringBuffer buf = new StringBuffer();
			buf.append("Launching external editor.");
			buf.append("\n");
			buf.append("Command:");
			buf.append("\n");
			buf.append(PGStringUtility.join(commandArray, " "));
			buf.append("\n");
			buf.append("Environment:");
			buf.append("\n");
			appendEnvironment(buf, env);
			buf.append("Working directory: ");
			buf.append("\n");
			buf.append(workingDir != null ? workingDir.toString() : "");
			buf.append("\n");
			return buf.toString();
		}

		/**
		 * Only environment keys are written, each followed by an empty value, and null keys are
		 * skipped; a null map adds nothing.
		 */
		private void appendEnvironment(StringBuffer buf, Map env) {
			if (env == null) {
				return;
			}

			// Only the keys are logged, not their values
			Set keys = env.keySet();
			for (Object key : keys) {
				if (key == null) {
					continue;
				}
				buf.append(key.toString());
				buf.append(" = ");
				buf.append("\n");
			}
		}

	}

	/**
	 * Ties one started editor process to the photo handle whose thumbnail must be refreshed after
	 * that process ends.
	 */
	class ProcessMonitor extends PGThreadBase {
		private Process process;
		/**
		 * Volatile so a thread other than the monitor can read the last exit code it recorded.
		 */
		private volatile int exitValue;
		private IImageHandle image;

		public ProcessMonitor(Process process, IImageHandle image) {
			this.process = process;
			this.image = image;
		}

		@Override
		protected void runImpl() {
			log.debug("Monitoring process: " + process);
			// Output is read to end of stream before waiting, so a full pipe buffer cannot stall
			// the editor while the monitor waits for it to exit.
			drainOutput();
			// An interrupted wait is logged and retried; the loop ends after a normal exit or when
			// a stop is requested.
			while (!isStopRequested()) {
				try {
					this.exitValue = process.waitFor();
					log.debug("Process exited with exit value: " + exitValue
							+ "    Proc: " + process + "   Image: " + image);
					log
							.debug("Refreshing image thumbnail for: " + image);
					IThumbnailProvider thumbnailProvider = PGCore
							.getInstance().getThumbnailProvider();
					// The thumbnail is regenerated whatever the exit value, since the editor may
					// have saved changes regardless of how it ended.
					thumbnailProvider.regenerateThumbnail(image);
					return;
				} catch (InterruptedException e) {
					log.error("Wait interrupted: " + "Proc: " + process
							+ "   Image: " + image, e);
				}
			}
		}

		private void drainOutput() {
			InputStream in = process.getInputStream();
			try {
				// Closing the editor's standard input tells it no input will arrive from this
				// side.
				process.getOutputStream().close();
				byte[] buf = new byte[4096];
				// read returns -1 only at end of stream, which normally comes when the process
				// closes its output or exits.
				while (in.read(buf) != -1) {
					// Discard the editor's console output
				}
			} catch (IOException e) {
				log.debug("Failed to read output of process: " + process, e);
			} finally {
				try {
					// Both streams are closed even when reading failed, and close failures are
					// only logged.
					in.close();
					process.getErrorStream().close();
				} catch (IOException e) {
					log.debug("Failed to close streams of process: " + process, e);
				}
			}
		}

	}

}
