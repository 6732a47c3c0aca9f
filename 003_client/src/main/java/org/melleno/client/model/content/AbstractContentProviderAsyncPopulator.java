/*
 * Base for background populators that keeps a listener list and tells each listener when
 * population starts and completes. Subclasses call fireOnStarted and fireOnCompleted from their
 * own run logic. isComplete reports the protected complete flag, which starts false.
 */
package org.melleno.client.model.content;

import org.eclipse.core.runtime.ListenerList;
import org.melleno.client.common.PGThreadBase;

public abstract class AbstractContentProviderAsyncPopulator extends PGThreadBase implements IContentProviderPopulator {
    
    private ListenerList listeners = new ListenerList();
    protected boolean complete = false;
    
    public AbstractContentProviderAsyncPopulator() {
        
    }
    
    @Override
    public boolean isComplete() {
        return complete;
    }
    
    @Override
    public void addListener(IContentProviderPopulatorListener listener) {
        // ListenerList ignores a listener that is already registered.
        listeners.add(listener);
    }
    
    @Override
    public void removeListener(IContentProviderPopulatorListener listener) {
        listeners.remove(listener);
    }
    
    protected void fireOnStarted() {
        // ListenerList is copy-on-write, so listeners added or removed during notification do not
        // change the array being iterated.
        for (Object listener : listeners.getListeners()) {
            ((IContentProviderPopulatorListener) listener).onPopulatorStarted(this);
        }
    }
    
    protected void fireOnCompleted() {
        for (Object listener : listeners.getListeners()) {
            ((IContentProviderPopulatorListener) listener).onPopulatorCompleted(this);
        }
    }
    

}
