/*
 * Runs real commands through ExternalProcessHelper and checks either the ExternalProcess it
 * returns or the PGException it throws. The cases are output collected on success, a large piped
 * input that must not stall against unread output, a non-zero exit reported with its value and
 * output, and a command stopped once its time limit passes. Each test builds its command with the
 * local helper and passes a limit of 10000 or 1000.
 */
package org.melleno.client.externalprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.melleno.client.common.PGException;

public class ExternalProcessHelperTest {

	private final ExternalProcessHelper helper = new ExternalProcessHelper();

	/**
	 * Wraps the arguments as the command array of a new ExternalCommand, so each test names its
	 * program and arguments in one call.
	 */
	private static ExternalCommand command(String... commandArray) {
		ExternalCommand cmd = new ExternalCommand();
		cmd.setCommandArray(commandArray);
		return cmd;
	}

	@Test
	public void collectsTheOutputOfACommandThatSucceeds() {
		ExternalProcess proc = helper.run(command("sh", "-c", "echo picture"), 10000, "");
		assertEquals(0, proc.getExitValue());
		// trim removes the newline that echo writes after the word.
		assertEquals("picture", proc.getOutputAsString(1024).trim());
	}

	/** As exiftool is given its file list: a command that writes out what it reads, fed more than a pipe holds. */
	@Test(timeout = 20000)
	public void aLargeInputIsFedWhileTheOutputIsRead() {
		ExternalProcessSettings settings = new ExternalProcessSettings();
		// cat can only finish writing this much if the helper reads its output while still feeding
		// the input; if it stalls, the test's own timeout turns the stall into a failure.
		settings.setProcessInputStream(new ByteArrayInputStream(new byte[1024 * 1024]));
		ExternalProcess proc = helper.run(command("cat"), settings, 10000, "", null);
		// Every byte fed in must come back, so the whole output has to be collected, not just a
		// first chunk.
		assertEquals(1024 * 1024, proc.getOutputCopy().length);
	}

	@Test
	public void nonZeroExitValueIsAnError() {
		try {
			helper.run(command("sh", "-c", "echo broken; exit 3"), 10000, "(test)");
			fail();
		} catch (PGException expected) {
			// The message must carry both the exit value and what the command printed; passing it
			// as the assertion text shows it on failure.
			assertTrue(expected.getMessage(), expected.getMessage().contains("Exit value was: 3"));
			assertTrue(expected.getMessage(), expected.getMessage().contains("broken"));
		}
	}

	@Test
	public void commandPastItsTimeIsKilled() {
		long start = System.currentTimeMillis();
		try {
			helper.run(command("sleep", "30"), 1000, "(test)");
			fail();
		} catch (PGException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("exceeded maximum time"));
		}
		// Left to run, the 30-second sleep would end well past this 20-second bound, so passing
		// shows the process was stopped rather than waited for.
		assertTrue(System.currentTimeMillis() - start < 20000);
	}
}
