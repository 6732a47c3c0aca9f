/*
 * Drives the report-issue action end to end against a report server that is started once for the
 * class. The server's URL goes into the system property the reporting service reads. Class setup
 * also writes a log file into a work folder, loads LogFilesLocator while user.dir points there,
 * and creates a plug-in instance whose dialog settings live in memory. Each test queues its
 * whenOpen answers before run, because run blocks in the dialog. The first test then waits for all
 * jobs and unzips the posted logs; the second expects the validation message and no new report.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.service.reporting.ReportingService;
import org.melleno.client.service.reporting.log.LogFilesLocator;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.MelleNoUIPlugin;
import org.melleno.stubs.reporting.IssueReportServer;

/**
 * Help > Report Issue: what the dialog collected goes with the working folder's logs to the issue-report endpoint,
 * here the stand-in server of stubs/issue-reporting.
 */
public class ReportIssueActionTest extends CoreTestSupport {

	/**
	 * A class rule, so the reports and work folders live as long as the static server does.
	 */
	@ClassRule
	public static TemporaryFolder classFolder = new TemporaryFolder();

	private static IssueReportServer server;

	/**
	 * Label texts seen in every dialog answered during one test; each test instance gets a new
	 * list.
	 */
	private final List<String> labels = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new IssueReportServer(classFolder.newFolder("reports"));
		server.start(0);
		// Set before any report is sent and cleared again in stopServer.
		System.setProperty(ReportingService.ISSUEREPORTING_URL_PROPERTY, server.getUrl());
		// LogFilesLocator collects the logs of the working folder (user.dir) it finds when its class is loaded
		File work = classFolder.newFolder("work");
		FileOutputStream log = new FileOutputStream(new File(work, "melleno.log"));
		log.write("the program's log".getBytes("UTF-8"));
		log.close();
		String userDir = System.getProperty("user.dir");
		// user.dir is changed only around the class load and restored in finally, so later code
		// sees the original folder even if loading fails.
		System.setProperty("user.dir", work.getPath());
		try {
			// forName initializes the class, running its static setup now, while user.dir names
			// the work folder.
			Class.forName(LogFilesLocator.class.getName());
		} finally {
			System.setProperty("user.dir", userDir);
		}
		// the dialog keeps its bounds in the plug-in's dialog settings, which need a running platform: here in memory
		new MelleNoUIPlugin() {
			private final IDialogSettings settings = new DialogSettings("Workbench");

			@Override
			public IDialogSettings getDialogSettings() {
				return settings;
			}
		};
	}

	@AfterClass
	public static void stopServer() {
		// Clearing the property keeps the server URL from reaching other test classes.
		server.stop();
		System.clearProperty(ReportingService.ISSUEREPORTING_URL_PROPERTY);
	}

	@Test
	public void theDescriptionTheEmailAndTheZippedLogsArePosted() throws Exception {
		whenOpen("Submit", "It crashed on import.", "someone@example.org");
		new ReportIssueAction(window(null)).run();
		// find(null) returns every job; joining each one waits for the background send before the
		// server is checked.
		for (Job job : Job.getJobManager().find(null)) {
			job.join();
		}

		assertEquals(1, server.getReports().size());
		IssueReportServer.Report report = server.getReports().get(0);
		assertEquals("It crashed on import.", report.text("issueDescription"));
		assertEquals("someone@example.org", report.text("contactEmail"));
		assertEquals("Unknown", report.text("clientId"));
		Map<String, String> logs = new HashMap<String, String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(report.parts.get("compressedLogFiles")));
		// Each entry is read to its end and decoded as UTF-8, keyed by its name in the archive.
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			logs.put(entry.getName(), new String(readAll(zip), "UTF-8"));
		}
		assertEquals("the program's log", logs.get("melleno.log"));
	}

	@Test
	public void anEmptyDescriptionGivesTheDialogsMessageAndNothingIsSent() throws Exception {
		// The count is taken first, since the server keeps reports from earlier tests of the
		// class.
		int reports = server.getReports().size();
		// A single space must count as an empty description.
		whenOpen("Submit", " ", "someone@example.org");
		// Second answer, for the message box that follows, pressed with OK; it keeps re-queuing
		// until a shell with an OK button appears.
		whenOpen("OK");
		new ReportIssueAction(window(null)).run();

		// labels.toString is the failure message and lists every label that was seen.
		assertTrue(labels.toString(), labels.contains("Please describe the problem you have encountered."));
		assertEquals(reports, server.getReports().size());
	}

	/**
	 * Once a dialog shows (each runs its own event loop), fills its text fields in order with the texts, keeps the texts
	 * of its labels and presses the button of that label.
	 */
	private void whenOpen(final String button, final String... texts) {
		// Queued so that it runs inside the event loop the dialog spins once run has been called.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell open : display.getShells()) {
					// The test's own shell and any hidden shell are skipped.
					if (open != shell && open.isVisible()) {
						List<Control> controls = new ArrayList<Control>();
						collect(open, controls);
						int next = 0;
						for (Control control : controls) {
							// Text fields are filled in tree order, and fields beyond the number
							// of texts are left unchanged; labels are recorded even in a shell
							// that lacks the button.
							if (control instanceof Text && next < texts.length) {
								((Text) control).setText(texts[next++]);
							} else if (control instanceof Label) {
								labels.add(((Label) control).getText());
							}
						}
						for (Control control : controls) {
							// The button is matched by its shown text, and the Selection event is
							// sent without a real click.
							if (control instanceof Button && button.equals(((Button) control).getText())) {
								control.notifyListeners(SWT.Selection, new Event());
								return;
							}
						}
					}
				}
				// Reached when no visible shell has the button; the runnable queues itself again
				// and retries on a later pass.
				display.asyncExec(this); // not open yet
			}
		});
	}

	/**
	 * Depth first, each parent before its children, so controls come in widget-tree order.
	 */
	private static void collect(Composite parent, List<Control> controls) {
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				collect((Composite) child, controls);
			}
		}
	}

	private static byte[] readAll(ZipInputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the current zip entry, so only that entry's bytes are
		// copied.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
