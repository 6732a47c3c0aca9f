package org.melleno.client.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The automatic update of the assembled program (a copy of target/melleno, as installing changes it), started with
 * -Dorg.melleno.client.update.core.update_site naming a local update site made here: it offers
 * org.melleno.client.main.feature 1.0.1 with org.melleno.client.ui 1.0.1 (the program's own bundle, so numbered).
 * UpdateJob installs it, PGInstallHandler records it, UpdateCheck (in target/test-classes) presses Yes on the popup that
 * offers the restart; the start script starts the program again, UpdatePostInstallUI runs the database step and
 * restarts it once more, and then update.configurator runs the new bundle.
 */
public class UpdateInstallTest extends ProgramRunSupport
{

	@Test
	public void aNewerFeatureOnTheUpdateSiteIsInstalledAndRunsAfterTheRestart() throws Exception
	{
		File run = new File(target, "update-test");
		delete(run);
		run.mkdirs();
		File program = new File(run, "melleno");
		// Installing changes the program folder, so it runs on a cp -a copy and target/melleno
		// stays as the other tests expect; this needs a cp command.
		assertEquals(0, new ProcessBuilder("cp", "-a", new File(target, "melleno").getPath(), program.getPath()).start().waitFor());
		File site = new File(run, "site");
		File feature = new File(run, "feature/feature.xml");
		feature.getParentFile().mkdirs();
		// The first replace matches the feature's own version, followed by provider-name, and the
		// second the ui plugin's entry. If feature.xml words them otherwise, nothing is replaced.
		write(feature, read(new File(program, "features/org.melleno.client.main.feature_1.0.0/feature.xml"))
				.replace("version=\"1.0.0\" provider-name", "version=\"1.0.1\" provider-name")
				.replace("id=\"org.melleno.client.ui\" version=\"1.0.0\"", "id=\"org.melleno.client.ui\" version=\"1.0.1\""));
		// feature.xml goes at the root of the jar, since jar() names entries relative to the
		// folder.
		jar(new File(site, "features/org.melleno.client.main.feature_1.0.1.jar"), feature.getParentFile());
		// The ui bundle 1.0.0 repacked, with only its manifest's version changed.
		jar(new File(site, "plugins/org.melleno.client.ui_1.0.1.jar"), new File(program, "plugins/org.melleno.client.ui_1.0.0"));
		write(new File(site, "site.xml"), "<site><feature url=\"features/org.melleno.client.main.feature_1.0.1.jar\""
				+ " id=\"org.melleno.client.main.feature\" version=\"1.0.1\"/></site>\n");

		File check = new File(run, "check.txt");
		// 300 s cover all the starts of one run: the update, the database step's restart and the
		// new bundle.
		runProgram(program, run, "-Dmelleno.updatecheck=" + check + " -Dorg.melleno.client.update.core.update_site=" + site.toURI(), 300);

		// One line per start that reaches the workbench: 1.0.0 with the offer and the recorded
		// feature, then 1.0.1.
		assertEquals("ui=1.0.0\noffered, installed_features=org.melleno.client.main.feature,1.0.1;\nui=1.0.1\n", read(check));
		String preferences = read(new File(run, "work/workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.melleno.client.prefs"));
		assertTrue(preferences, preferences.contains("org.melleno.client.preferences.update_in_progress=false"));
		// The colon is escaped as in a properties file, and the URL points into home/MelleNo under
		// db_.
		assertTrue(preferences, preferences.contains("DatabasePreferences_JdbcUrl=jdbc\\:derby\\:" + new File(run, "home/MelleNo/db_")));
	}

	/** A jar of the folder; the version in a bundle's manifest becomes 1.0.1. */
	private static void jar(File jar, File folder) throws Exception
	{
		jar.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		add(out, folder, "");
		out.close();
	}

	private static void add(ZipOutputStream out, File folder, String prefix) throws Exception
	{
		File[] files = folder.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			String name = prefix + files[i].getName();
			if (files[i].isDirectory())
			{
				// Folder entries end in "/" and nest their files under that name, so
				// META-INF/MANIFEST.MF matches only at the folder's root.
				out.putNextEntry(new ZipEntry(name + "/"));
				add(out, files[i], name + "/");
			}
			else
			{
				out.putNextEntry(new ZipEntry(name));
				byte[] bytes = Files.readAllBytes(files[i].toPath());
				out.write(name.equals("META-INF/MANIFEST.MF")
						? new String(bytes, StandardCharsets.UTF_8).replace("Bundle-Version: 1.0.0", "Bundle-Version: 1.0.1")
								.getBytes(StandardCharsets.UTF_8)
						: bytes);
			}
		}
	}

}
