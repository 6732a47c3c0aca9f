package org.melleno.client.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the assembled program (target/melleno/melleno, the README's start command) on the current DISPLAY with a
 * copy of its configuration that adds the test-only bundle target/test-classes (StartCheck): MelleNoApplication
 * runs the bootstrap, the lock, the core and the workbench; StartCheck reports the page and closes the workbench.
 */
public class ProgramStartTest
{

	@Test
	public void opensTheLibraryPerspectiveAndStopsCleanly() throws Exception
	{
		File target = new File("target").getAbsoluteFile();
		File run = new File(target, "start-test");
		delete(run);
		File configuration = new File(run, "configuration");
		configuration.mkdirs();
		String configIni = read(new File(target, "melleno/configuration/config.ini"));
		String checkBundle = new File(target, "test-classes").toURI().toString();
		write(new File(configuration, "config.ini"),
				configIni.replace("osgi.bundles=", "osgi.bundles=reference:" + checkBundle + ",\\\n "));
		File check = new File(run, "check.txt");

		ProcessBuilder builder = new ProcessBuilder(new File(target, "melleno/melleno").getPath(),
				"-configuration", configuration.getPath());
		Map<String, String> env = builder.environment();
		env.put("MELLENO_WORKDIR", new File(run, "work").getPath());
		env.put("MELLENO_VMARGS", "-Duser.home=" + new File(run, "home") + " -Dmelleno.startcheck=" + check);
		env.put("HOME", new File(run, "home").getPath());
		builder.redirectErrorStream(true).redirectOutput(new File(run, "console.log"));
		Process program = builder.start();
		boolean exited = program.waitFor(240, TimeUnit.SECONDS);
		if (!exited)
		{
			program.destroyForcibly().waitFor();
		}
		assertTrue("still running after 240 s (console: target/start-test/console.log)", exited);
		assertEquals("exit code (console: target/start-test/console.log)", 0, program.exitValue());

		String page = read(check);
		assertTrue(page, page.startsWith("perspective=org.melleno.client.ui.perspectives.LibraryPerspective\n"));
		String[] views = { "org.melleno.client.ui.library.filter.LibraryNavView",
				"org.melleno.client.ui.library.info.MetadataView",
				"org.melleno.client.ui.views.adjustments.EditAdjustmentsView",
				"org.melleno.client.ui.gallery.GalleryView", "org.melleno.client.ui.imagebrowser.ImageBrowserView",
				"org.melleno.client.ui.strip.StripView" };
		for (int i = 0; i < views.length; i++)
		{
			assertTrue(page, page.contains("view=" + views[i] + " created\n"));
		}
		String log = read(new File(run, "work/melleno.1.log"));
		assertTrue(log, log.contains("PGCore stopped.") && log.contains("Stopping PGBootstrap..."));
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		file.delete();
	}

}
