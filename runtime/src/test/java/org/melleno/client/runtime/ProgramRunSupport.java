package org.melleno.client.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs an assembled program (the README's start command) in a folder of target/ of its own, with a copy of its
 * configuration that adds the test-only bundle target/test-classes.
 */
abstract class ProgramRunSupport
{

	/**
	 * Absolute, since its paths go into config.ini, the environment and the VM arguments of a
	 * child process.
	 */
	protected static final File target = new File("target").getAbsoluteFile();

	/**
	 * Starts the program folder's start script with its configuration, HOME, user.home and MELLENO_WORKDIR in the run
	 * folder and the further VM arguments; checks that it ends within the seconds with exit code 0.
	 */
	protected static void runProgram(File program, File run, String vmArgs, int seconds) throws Exception
	{
		File configuration = new File(run, "configuration");
		// Puts the test-classes bundle first in osgi.bundles, and the ",\\\n " continues the value
		// before the bundles already listed. If config.ini has no "osgi.bundles=", nothing is
		// added and no check file is written.
		write(new File(configuration, "config.ini"), read(new File(program, "configuration/config.ini")).replace("osgi.bundles=",
				"osgi.bundles=reference:" + new File(target, "test-classes").toURI() + ",\\\n "));
		ProcessBuilder builder = new ProcessBuilder(new File(program, "melleno").getPath(), "-configuration", configuration.getPath());
		Map<String, String> env = builder.environment();
		env.put("MELLENO_WORKDIR", new File(run, "work").getPath());
		// HOME and user.home both point into the run folder, so what the program keeps there, such
		// as home/MelleNo, stays per run.
		env.put("MELLENO_VMARGS", "-Duser.home=" + new File(run, "home") + " " + vmArgs);
		env.put("HOME", new File(run, "home").getPath());
		builder.redirectErrorStream(true).redirectOutput(new File(run, "console.log"));
		Process started = builder.start();
		boolean exited = started.waitFor(seconds, TimeUnit.SECONDS);
		if (!exited)
		{
			// A program that hangs is killed and awaited before the assertion below fails.
			started.destroyForcibly().waitFor();
		}
		String console = " (console: target/" + run.getName() + "/console.log)";
		assertTrue("still running after " + seconds + " s" + console, exited);
		assertEquals("exit code" + console, 0, started.exitValue());
	}

	protected static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	protected static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected static void delete(File file)
	{
		// listFiles gives null for a plain or missing file, which ends the recursion; failed
		// deletes are not reported.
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
