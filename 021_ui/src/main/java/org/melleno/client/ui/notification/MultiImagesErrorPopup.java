/*
 * A notification popup for a MultiImagesJob that stays until closed. It keeps the keys of the
 * job's failed-images map as its set of failed images. When that set is not empty, it adds a
 * scrollable list of their names below the message. The set is a keySet view, so later changes to
 * the map also show through getFailedImages.
 */
package org.melleno.client.ui.notification;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.melleno.client.jobs.MultiImagesJob;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.notification.MessageNotificationPopup;

public class MultiImagesErrorPopup extends MessageNotificationPopup {

    private List imageList;

    private Map failedImagesMap;
    
    private Set failedImages;

    public MultiImagesErrorPopup(Display aParent, String title, String message,
            String[] buttonLabels, int defaultResponse, MultiImagesJob job) {
        super(aParent, title, message, buttonLabels, defaultResponse);

        // Not disappear by itself (after a delay).
        setDelayClose(0l);

        // The job and its map must be non-null here, or the constructor throws a
        // NullPointerException.
        failedImagesMap = job.getFailedImagesMap();
        failedImages = failedImagesMap.keySet();
    }
    
    protected boolean hasErrorDetails() {
        return (failedImages != null && failedImages.size() > 0);
    }
    
    protected void createAdditionalContent(Composite parent) {
        // With no failed images, no details area is created, and the popup shows only the message
        // and buttons.
        if (!hasErrorDetails())
            return;

        // Create error details composite.
        Composite details = new Composite(parent, SWT.WRAP);
        // The details area spans getNumButtons() columns of the parent grid and takes spare space
        // in both directions.
        details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                getNumButtons(), 1));
        details.setLayout(new GridLayout(1, false));
        details.setBackground(parent.getBackground());

        imageList = new List(details, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
        imageList.setBackground(parent.getBackground());
        imageList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                1, 1));

        // Names are added in the key set's iteration order, and null keys are skipped, so the list
        // may hold fewer rows than the set.
        for (Iterator iterator = failedImages.iterator(); iterator.hasNext();) {
            IImageHandle image = (IImageHandle) iterator.next();
            if (null != image) {
                String imageName = image.getName();
                imageList.add(imageName);
            }
        }
    }

    public Set getFailedImages(){
        return failedImages;
    }
}
