/*
 * Contract for a background job that fills a content provider, can be stopped and reports to
 * listeners.
 */
package org.melleno.client.model.content;

public interface IContentProviderPopulator {

    /**
     * Start population.
     */
    void start();
    
    void requestStop();
    
    boolean isStopRequested();
    
    void addListener(IContentProviderPopulatorListener listener);
    
    void removeListener(IContentProviderPopulatorListener listener);
    
    boolean isComplete();
    
}
