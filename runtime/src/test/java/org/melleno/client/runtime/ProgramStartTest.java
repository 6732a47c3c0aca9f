package org.melleno.client.runtime;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the assembled program (target/melleno/melleno, the README's start command) on the current DISPLAY with a
 * copy of its configuration that adds the test-only bundle target/test-classes (StartCheck): MelleNoApplication
 * runs the bootstrap, the lock, the core and the workbench; StartCheck reports the page and the General preference
 * page's "Confirm quitting" box, and closes the workbench.
 */
public class ProgramStartTest extends ProgramRunSupport
{

	private static final File run = new File(target, "start-test");

	private static String page;

	/**
	 * One start serves both tests, and its check file is kept in page.
	 */
	@BeforeClass
	public static void startTheProgram() throws Exception
	{
		delete(run);
		File check = new File(run, "check.txt");
		runProgram(new File(target, "melleno"), run, "-Dmelleno.startcheck=" + check, 240);
		page = read(check);
	}

	@Test
	public void opensTheLibraryPerspectiveAndStopsCleanly() throws Exception
	{
		assertTrue(page, page.startsWith("perspective=org.melleno.client.ui.perspectives.LibraryPerspective\n"));
		String[] views = { "org.melleno.client.ui.library.filter.LibraryNavView",
				"org.melleno.client.ui.library.info.MetadataView",
				"org.melleno.client.ui.views.adjustments.EditAdjustmentsView",
				"org.melleno.client.ui.gallery.GalleryView", "org.melleno.client.ui.imagebrowser.ImageBrowserView",
				"org.melleno.client.ui.strip.StripView" };
		for (int i = 0; i < views.length; i++)
		{
			// The check writes " created" only when the view part exists, not just a reference to
			// it.
			assertTrue(page, page.contains("view=" + views[i] + " created\n"));
		}
		// melleno.1.log is written in MELLENO_WORKDIR, and these two lines show the core and
		// bootstrap stopped after StartCheck closed the workbench.
		String log = read(new File(run, "work/melleno.1.log"));
		assertTrue(log, log.contains("PGCore stopped.") && log.contains("Stopping PGBootstrap..."));
	}

	/** Quit asks unless the box is unticked; a first start shows it ticked. */
	@Test
	public void theConfirmQuittingBoxDecidesWhetherQuitAsks()
	{
		// shown is the box as a first start reads it; the other two follow StartCheck storing
		// unticked, then ticked.
		assertTrue(page, page.contains("confirm quitting: shown=true, unticked quit asks=false, ticked quit asks=true\n"));
	}

}
