/*
 * Runs a Runnable on a display's UI thread: directly when the caller is already on that thread,
 * otherwise queued through Display.asyncExec. A null or disposed display is logged and the
 * runnable is dropped.
 */
package org.melleno.client.ui.runtime;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayRunner {
	
	private static Logger log = LoggerFactory.getLogger(DisplayRunner.class);

	private DisplayRunner() {		
	}
	
	public static void asyncExec(Display display, Runnable runnable) {
		
		if (display == null) {
			log.error("Display is null.  Cannot invoke runnable : " + runnable);
			return;
		}
		
		if (display.isDisposed()) {
			log.error("Display is disposed.  Cannot invoke runnable : " + runnable);
			return;
		}
		
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}
	
	public static void asyncExec(Runnable runnable) {
		Display display = Display.getDefault();
		asyncExec(display, runnable);
	}
	
}
