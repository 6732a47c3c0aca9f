package org.melleno.client.ui.runtime;

/**
 * Hook that BarProgressMonitor invokes through DisplayRunner when its task reports done.
 */
public interface IProgressMonitorCallback {

	void done();
	
}
