package org.melleno.client.model.content;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.delta.IModelChangeListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an {@link IGalleryContentProvider}.
 * 
 * This class provides listener support.
 */
public abstract class AbstractContentProvider implements IGalleryContentProvider, IModelChangeListener {
    protected Logger log = LoggerFactory.getLogger(getClass());
    protected List<IGalleryContentChangeListener> changeListeners = Collections.synchronizedList(new LinkedList<IGalleryContentChangeListener>());
    protected Object lock = new Object();
    
    private volatile boolean initialized;
    private volatile boolean disposed;
    
    /**
     * This method must be called before the content provider may be used.
     */
    @Override
    public void init() {
        synchronized (lock) {
            if (initialized) {
                throw new IllegalStateException("Already initialized.");
            }
            PGCore.getInstance().getModel().addChangeListener(this);
            initialized = true;
        }
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            if (disposed) {
                return;
            }
            PGCore.getInstance().getModel().removeChangeListener(this);
            disposed = true;
        }
    }
    
    @Override
    public boolean isDisposed() {
        return disposed;
    }
    
    @Override
    public final void addContentChangeListener(IGalleryContentChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        changeListeners.add(listener);
    }
    
    @Override
    public final void removeContentChangeListener(IGalleryContentChangeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        changeListeners.remove(listener);
    }
    
    /**
     * Call to check if the provider has been initialized.
     * @throws IllegalStateException If not initialized.
     */
    protected final void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized.");
        }
    }
    
    /**
     * Call to check if the provider has  not been disposed.
     * @throws IllegalStateException If already disposed.
     */
    protected final void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Already disposed.");
        }
    }
    
    /**
     * Call to check both that the provider is initialized and not disposed.
     * @throws IllegalStateException If not initialized or already disposed.
     */
    protected final void checkInitializedAndNotDisposed() {
        checkInitialized();
        checkNotDisposed();
    }
    
    /**
     * Fires a {@link IGalleryContentDelta}.
     */
    protected void fireContentDelta(IGalleryContentDelta delta) {
        IGalleryContentChangeListener[] listeners = changeListeners.toArray(new IGalleryContentChangeListener[0]);
        for (IGalleryContentChangeListener listener : listeners) {
            try {
                synchronized (lock) {
                    if (isDisposed()) {
                        // don't notify any remaining listeners in this case
                        return;
                    }
                    listener.onContentChanged(delta);
                }
            }
            catch (Exception e) {
                log.error("Failed to notify listener [" + listener + "]. Proceeding to notify remaining listeners." +
                        " Cause: ", e);
            }
        }
    }
    
}
