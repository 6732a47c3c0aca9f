/*
 * Serves a gallery's image handles from a list that a subclass supplies through getList, and every
 * method here reads or changes that list only while holding the inherited lock. The public query
 * methods first require the provider to be initialized and not yet disposed, while the protected
 * add and remove helpers skip that check so subclasses can fill the list at any time. Offset
 * navigation wraps around the ends of the list.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.IImageHandle;

public abstract class AbstractListBasedContentProvider extends AbstractContentProvider {
    
    /**
     * Subclasses return the live backing list; the methods here change it in place rather than a
     * copy.
     */
    protected abstract List<IImageHandle> getList();
    
    @Override
    public int getNumImages() {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            return getList().size();
        }
    }

    @Override
    public boolean isEmpty() {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            // Calls getNumImages while already holding lock, which works because Java monitors are
            // reentrant.
            return (getNumImages() == 0) ? true : false;
        }
    }
    
    @Override
    public IImageHandle getImageHandle(int index) {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            // An out-of-range index yields null instead of an exception, as the interface
            // promises.
            if ((index >= 0) && (index < getList().size())) {
                return getList().get(index);
            }
            return null;
        }
    }
    
    @Override
    public IImageHandle[] getImageHandles() {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            return getList().toArray(new IImageHandle[getList().size()]);
        }
    }
    
    protected void addImageHandle(IImageHandle handle) {
        synchronized (lock) {
            getList().add(handle);
        }
    }
    
    protected void removeImageHandle(IImageHandle handle) {
        synchronized (lock) {
            getList().remove(handle);
        }
    }
    
    protected void addAllImageHandles(Collection<IImageHandle> handles) {
        synchronized (lock) {
            getList().addAll(handles);
        }
    }
    
    /**
     * Adds all handles from the specified Collection that don't already exist in this provider.
     * @param handles
     * @return The list of handles actually added to the provider.
     */
    protected List<IImageHandle> addImageHandlesWithoutDuplication(Collection<? extends IImageHandle> handles) {
        synchronized (lock) {
            // Copying into a LinkedHashSet drops repeats within the input but keeps their order,
            // and removing the current entries leaves only new handles. Example: list [A, B] and
            // input [B, C, C, D] appends and returns [C, D].
            LinkedHashSet<? extends IImageHandle> handlesWithoutDup = new LinkedHashSet<IImageHandle>(handles);
            handlesWithoutDup.removeAll(new HashSet<IImageHandle>(getList()));
            getList().addAll(handlesWithoutDup);
            return new ArrayList<IImageHandle>(handlesWithoutDup);
        }
    }
    
    protected void removeAllImageHandles(Collection<IImageHandle> handles) {
        synchronized (lock) {
            getList().removeAll(handles);
        }
    }
    
    @Override
    public int getImageIndex(IImageHandle handle) {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            // A null handle gives -1 without searching the list.
            int index = (handle != null) ? getList().indexOf(handle) : -1;
            return index;
        }
    }
    
    @Override
    public int getImageIndex(int fromIndex, int offset) {
        synchronized (lock) {
            checkInitializedAndNotDisposed();
            // A fromIndex equal to the count is accepted, so on an empty provider fromIndex 0
            // passes and the next check returns -1.
            if ((fromIndex < 0) || (fromIndex > getNumImages())) {
                throw new PGException("Invalid fromIndex: " + fromIndex);
            }
            if (getNumImages() == 0) {
                return -1;
            }
            // Wraps by adding or subtracting the count until in range. Example: 5 images,
            // fromIndex 3 and offset 4 give 7, minus 5 gives 2; fromIndex 1 and offset -9 give -8,
            // plus 5 twice gives 2.
            int ridx = fromIndex + offset;
            if (ridx < 0) {
                while (ridx < 0) {
                    ridx = ridx + getNumImages();
                }
            }
            else if (ridx >= getNumImages()) {
                while (ridx >= getNumImages()) {
                    ridx = ridx - getNumImages();
                }
            }
            return ridx;
        }
    }
    
}
