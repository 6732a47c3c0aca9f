package org.melleno.client.runtime;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Test only (the bundle target/test-classes, see UpdateInstallTest), when -Dmelleno.updatecheck names a file: at each
 * start of the workbench, writes there the version of org.melleno.client.ui that runs. At version 1.0.0 it waits for
 * the popup that offers the restart once UpdateJob has installed the newer feature, writes the installed features the
 * preferences record and presses the popup's Yes; at another version it closes the workbench.
 */
public class UpdateCheck implements IStartup
{

	private static final String InstalledFeaturesPreference = "org.melleno.client.update.core.FeatureDataManager.installed_features";

	public void earlyStartup()
	{
		String file = System.getProperty("melleno.updatecheck");
		if (file == null)
		{
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		// 1.0.0 is the copy before the update, and the popup is awaited only then.
		Version version = Platform.getBundle("org.melleno.client.ui").getVersion();
		append(file, "ui=" + version + "\n");
		// An array, so the Runnable can hand the button back.
		final Button[] yes = new Button[1];
		// Polls every 250 ms, at most 240 times (about 60 s). With no popup by then, yes stays
		// null and the workbench is closed, so no offered line is written.
		for (int i = 0; version.equals(new Version(1, 0, 0)) && yes[0] == null && i < 240; i++)
		{
			sleep(250);
			display.syncExec(new Runnable()
			{
				public void run()
				{
					yes[0] = findYes(display.getShells());
				}
			});
		}
		// Read once the popup shows, so after the install has been recorded.
		if (yes[0] != null)
		{
			append(file, "offered, installed_features="
					+ Platform.getPreferencesService().getString("org.melleno.client", InstalledFeaturesPreference, "", null) + "\n");
		}
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				if (yes[0] != null)
				{
					// Fires the Selection listeners directly, as a press would, on the UI thread.
					yes[0].notifyListeners(SWT.Selection, new Event());
				}
				else
				{
					workbench.close();
				}
			}
		});
	}

	/** The Yes button of the shell whose message offers the restart (ApplyUpdatesPopup). */
	private static Button findYes(Control[] controls)
	{
		for (int i = 0; i < controls.length; i++)
		{
			// Returns at the first label that offers the restart, even if its shell has no Yes
			// button.
			if (controls[i] instanceof Label && ((Label) controls[i]).getText().indexOf("restart now") >= 0)
			{
				return findButton(controls[i].getShell().getChildren(), "Yes");
			}
			Button found = controls[i] instanceof Composite ? findYes(((Composite) controls[i]).getChildren()) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	static Button findButton(Control[] controls, String text)
	{
		for (int i = 0; i < controls.length; i++)
		{
			// Exact text, so a label with a mnemonic such as "&Yes" would not match; the first
			// match in depth-first order wins.
			if (controls[i] instanceof Button && text.equals(((Button) controls[i]).getText()))
			{
				return (Button) controls[i];
			}
			Button found = controls[i] instanceof Composite ? findButton(((Composite) controls[i]).getChildren(), text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt, so every later sleep returns at once and the polling loop ends
			// quickly.
			Thread.currentThread().interrupt();
		}
	}

	static void append(String file, String text)
	{
		try
		{
			// Appends, so each start adds its line. Failures are only printed and show as a
			// missing line in the test's comparison.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(text);
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
