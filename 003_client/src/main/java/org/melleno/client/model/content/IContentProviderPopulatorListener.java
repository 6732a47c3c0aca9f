/*
 * Callbacks invoked when a populator begins and when it finishes.
 */
package org.melleno.client.model.content;

public interface IContentProviderPopulatorListener {

    public void onPopulatorStarted(IContentProviderPopulator populator);
    
    public void onPopulatorCompleted(IContentProviderPopulator populator);
    
}
