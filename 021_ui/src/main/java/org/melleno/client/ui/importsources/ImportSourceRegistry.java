package org.melleno.client.ui.importsources;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSourceRegistry {
		
	Logger logger = LoggerFactory.getLogger(getClass());
	
	HashSet listeners = new HashSet();
	LinkedHashSet sources;
		
	ImportSourceMonitor poller;
	
	public ImportSourceRegistry() { }
	
	public void addListener(ImportSourceListener listener) { listeners.add(listener); }
	public void removeListener(ImportSourceListener listener) { listeners.remove(listener); }
	
	
	public void start() {
		
		// start must run before addSource or getSources, since both use this set. LinkedHashSet
		// keeps insertion order, and adding a source twice keeps one entry.
		sources = new LinkedHashSet();
		
		// find the platform's import sources (the filesystem roots).
		RootSourceScanner roots = new RootSourceScanner();
		Set<DirectoryImportSource> rootList = roots.findRootSources();
		
		// add all import sources
		for (Iterator<DirectoryImportSource> it = rootList.iterator(); it.hasNext(); ) {
			
			DirectoryImportSource item = it.next();
			this.addSource(item);
		}
		
		// start monitoring for new and removed drives/source directories.
		poller = new ImportSourceMonitor(this);
		// The monitor starts only after the roots are registered.
		poller.start();
	}
	
	public void stop() { 
		
		// stop monitoring volumes
		if (poller != null) { poller.requestStop(); }
		
		//remove all source directories
		for (Object obj  : getSources()) { this.removeSource((ImportSource)obj); }
		sources = null;
	}
	
	
	/** get a list of all registered import sources. */
	public Set getSources() {
		
		// The copy is taken under the lock, so callers can iterate without holding it.
		LinkedHashSet itemList = new LinkedHashSet();
		
		synchronized (this) {
			itemList.addAll(sources);
		}
		
		return itemList;
	}
	
	/** add a source to the register. */
	public void addSource(ImportSource source) {
			
		PGAssert.assertNotNullParameter("import source", source);
		
		synchronized (this) {
			sources.add(source);
		}
		logger.debug("Added import source: " + source.getName());
		// Listeners are notified outside the lock.
		notifyListeners(source, false);
	}
	
	/** remove a source from the register. */
	public void removeSource(ImportSource source) {

		PGAssert.assertNotNullParameter("import source", source);
		
		synchronized (this) {
			sources.remove(source);
		}
		logger.debug("Removed import source: " + source.getName());
		notifyListeners(source, true);
	}
	

	
	final void notifyListeners(ImportSource source, boolean isRemoved) {
			
		//create a snapshot of the listeners.
		HashSet set = new HashSet();
		set.addAll(listeners);
		
		// the listeners are not called here
		for (Iterator it = set.iterator(); it.hasNext();) {
		
			ImportSourceListener node = (ImportSourceListener)it.next();
		}
	}
}
