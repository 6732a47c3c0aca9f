/*
 * Drives an SWT progress bar from a progress monitor: beginTask resets the bar's range and
 * position, worked adds to its position, and done notifies the optional callback. Bar updates and
 * the callback go through DisplayRunner, so callers on any thread can use this monitor, and
 * updates are skipped once the bar is disposed.
 */
package org.melleno.client.ui.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class BarProgressMonitor implements IProgressMonitor {
	
	protected boolean canceled;
	
	protected ProgressBar progressBar;
	
	protected IProgressMonitorCallback callback;

	protected Display display;
	
	public BarProgressMonitor(ProgressBar progressBar)  {
		this(progressBar, null);
	}
	
	public BarProgressMonitor(ProgressBar progressBar, IProgressMonitorCallback callback) {
		this.progressBar = progressBar;
		this.callback = callback;
		// The display is captured once here so later updates can be posted to it without going
		// back through the bar.
		display = progressBar.getDisplay();
	}
	
	private Display getDisplay() {
		return display;
	}
	
	public void beginTask(String name, final int totalWork) {
	
		DisplayRunner.asyncExec(getDisplay(), new Runnable() {
			public void run() {
				if (!progressBar.isDisposed()) {
					progressBar.setMinimum(0);
					// A totalWork of 0 or less sets the maximum to -1 instead of a real range;
					// beginTask(name, 50) gives a range of 0 to 50.
					if (totalWork < 1) {
						progressBar.setMaximum(-1);
					} else {
						progressBar.setMaximum(totalWork);
					}
					progressBar.setSelection(0);			
				} 
			}
		});		
	}

	public void done() {		
		// Without a callback, done does nothing and the bar keeps its last position.
		if (callback != null) {
			DisplayRunner.asyncExec(getDisplay(), new Runnable() {
				public void run() {
					callback.done();
				}						
			});					
		}
	}

	public void internalWorked(double work) {
	}

	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * Only stores the flag for isCanceled to report; nothing here stops work or touches the bar.
	 */
	public void setCanceled(boolean value) {
		canceled = value;		
	}

	public void setTaskName(String name) {		
	}

	public void subTask(String name) {		
	}

	public void worked(final int work) {
		DisplayRunner.asyncExec(getDisplay(), new Runnable() {
			public void run() {
				if (!progressBar.isDisposed()) {
					// Adds to the selection read on the UI thread, so two worked(5) calls after
					// beginTask move the bar from 0 to 5 to 10.
					int currentSelection = progressBar.getSelection();
					currentSelection += work;
					progressBar.setSelection(currentSelection);
				}				
			}
		});
	}

}
