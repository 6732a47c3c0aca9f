/*
 * Background thread that polls for root import sources every waitMillis milliseconds. It adds
 * newly found directory sources to the registry and removes directory sources that have gone. Each
 * loop checks for a stop request before each step, so a stop ends it within one poll or one
 * registry call.
 */
package org.melleno.client.ui.importsources;

import java.util.Iterator;
import java.util.Set;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGThreadBase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class polls the filesystem roots and adds or removes import sources
 * in the registry when they appear or disappear.
 *
 */
public final class ImportSourceMonitor extends PGThreadBase {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private static final int MAX_ERRORS = 16;
	/**
	 * Never reset, so failures build up across the thread's whole life, and the 17th failure ends
	 * the loop because the check is strictly greater than 16.
	 */
	private volatile int errorCount = 0;
	private int waitMillis = 2000;
	

	private ImportSourceRegistry sourceContainer = null; 

	public ImportSourceMonitor(ImportSourceRegistry sourceContainer) {

		//validate parameters
		PGAssert.assertNotNullParameter("import source container", sourceContainer);
		this.sourceContainer = sourceContainer;
	}
	
	@Override
	protected final void runImpl() {

		while ( !isStopRequested() ) {

			try {

				syncSources(); 
				
			}
			catch (Exception ex) {

				logger.error("Failed to find new/removed import sources. Cause: " + ex);
				errorCount++;
				logger.error(ex.getMessage(), ex);
			}
			
			if (errorCount > MAX_ERRORS) {

				logger.debug(this.getClass().getSimpleName() + " exiting because it exceeded " + MAX_ERRORS + " exceptions.");
				return;
			}
			
			// wait needs this object's monitor, and waiting on it lets a notify on the same
			// monitor end the pause early.
			synchronized(this) {				
	
				// Checked again inside the lock, so a stop requested after the sync does not still
				// cost a full wait.
				if ( !isStopRequested() ) {
							
					// The interrupt is rethrown as it is, without wrapping, which ends runImpl.
					try { this.wait(waitMillis); } catch (InterruptedException e) { throw rethrowUnchecked(e); }
				}
			}
		}
	}
	
	// lets the interrupt escape runImpl without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		
		// At the call site T is inferred as an unchecked type, so the compiler needs no throws
		// clause. The return type exists only so callers can write "throw".
		throw (T) thrown;
	}
	
	//------------------------------------------------------------------------------
	
	private void syncSources() {
	
		
		//identify which import sources have been added or removed...
		RootSourceScanner scanner = new RootSourceScanner();
		// Each poll uses a new scanner and builds a fresh set, so nothing from earlier scans is
		// carried over.
		Set<DirectoryImportSource> found = scanner.findRootSources();
		Set<ImportSource> current = sourceContainer.getSources();			
		
		//register any new sources
		for (Iterator<DirectoryImportSource> iterator = found.iterator(); iterator.hasNext(); ) {
			
			DirectoryImportSource anItem = iterator.next();
			
			if (isStopRequested()) {
				
				return;
			}
			
			// Matching uses DirectoryImportSource.equals, so a source already registered for the
			// same directory is not added twice.
			if ( !current.contains(anItem)) {
			
				sourceContainer.addSource(anItem);
			}
		}
			
		//unregister directory sources which have been removed
		for (Iterator<ImportSource> iterator = current.iterator(); iterator.hasNext(); ) {
			
			ImportSource anItem = iterator.next();
			
			if (isStopRequested()) {
				
				return;
			}
			
			// Only directory sources are removed when they are missing, and sources of any other
			// ImportSource type stay registered.
			if ((anItem instanceof DirectoryImportSource) && !found.contains(anItem)) {
			
				sourceContainer.removeSource(anItem);
			}
		}
	}
}
