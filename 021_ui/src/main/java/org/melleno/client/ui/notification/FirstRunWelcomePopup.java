/*
 * Shows a notification popup that stays until closed. It holds a text link whose "Bulk Import"
 * anchor closes the popup and runs BulkImportAction for the active workbench window.
 * initializeBounds finds the monitor whose client area holds the centre of the workbench window
 * and places the popup in that area's bottom-right corner. When no monitor holds that centre, it
 * falls back to the base placement.
 */
package org.melleno.client.ui.notification;

import org.eclipse.mylyn.internal.provisional.commons.ui.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.ui.actions.BulkImportAction;
import org.melleno.client.ui.actions.ImportFromDiskAction;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;

/**
 * FirstRunWelcomePopup displays a welcome notification badge.
 * The link "Bulk Import" on this popup starts a bulk import; a link
 * "Import from Disk" would start an import from disk.
 * 
 */
public class FirstRunWelcomePopup extends AbstractNotificationPopup {

    public FirstRunWelcomePopup(Display display) {
        super(display);

        // Not disappear by itself (after a delay).
        setDelayClose(0l);
    }

    @Override
    protected String getPopupShellTitle() {
        String welcomeTitle = super.getPopupShellTitle();

        return welcomeTitle;
    }
    
    protected void createContentArea(Composite parent) {
        // The cast expects the base class to have given the content area a GridLayout. The margins
        // are 12 pixels horizontally and 14 vertically.
        GridLayout layout = (GridLayout) parent.getLayout();
        layout.marginWidth = 12;
        layout.marginHeight = 14;

        // SWT Link makes the text between <a> and </a> clickable, and with no href the selection
        // event carries the anchor text.
        Link link = new Link(parent, SWT.NONE);
        link.setBackground(parent.getBackground());
        StringBuilder builder = new StringBuilder();
        builder.append("Welcome to melleno! \n\n");
        builder.append("Import some images to get started:\n\n");
        builder.append("Use <a>Bulk Import</a> to tell melleno the locations of your existing images.");
        link.setText(builder.toString());
        link.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Any click closes the popup first, and only then is the action for the anchor
                // chosen and run.
                close();
                // The anchor text is compared exactly, so a change to the link wording must be
                // matched here.
                String target = e.text;
                IWorkbenchWindow activeWindow = WorkbenchUtil
                        .getActiveWorkbenchWindowSafely();

                if("Bulk Import".equals(target)){
                    BulkImportAction action = new BulkImportAction(
                            activeWindow);
                    action.run();
                }
                else if("Import from Disk".equals(target)){
                    ImportFromDiskAction action = new ImportFromDiskAction(activeWindow);
                    action.run();
                }

                
            }
        });
    }

    @Override
    protected void initializeBounds() {
        Shell workbenchShell = WorkbenchUtil
                .getActiveWorkbenchWindowSafely().getShell();
        Rectangle wbClientArea = workbenchShell.getBounds();
        // For example, window bounds x=100, y=50, width=800, height=600 give a centre of (500,
        // 350).
        Point wbCenter = new Point(wbClientArea.x + wbClientArea.width / 2,
                wbClientArea.y + wbClientArea.height / 2);
        Rectangle monitor = null;
        Shell popupShell = getShell();
        Monitor[] monitors = popupShell.getDisplay().getMonitors();
        int i = 0;
        // Each monitor is checked, and if more than one client area holds the centre, the last one
        // in the array is used.
        while (i < monitors.length) {
            Monitor mon = monitors[i];
            Rectangle clientArea = mon.getClientArea();
            if (clientArea.contains(wbCenter))
                monitor = clientArea;

            ++i;
        }

        if (monitor == null) {
            super.initializeBounds();
            return;
        }

        // The preferred size sets the width. The height is raised to at least the preferred height
        // but never lowered below the current value.
        Point initialSize = popupShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        final int height = initialSize.y;
        if (getHeight() < height)
            setHeight(height);

        // Only the width and height of this rectangle are used; the location is worked out below.
        Rectangle bounds = new Rectangle(monitor.x, monitor.y,
                initialSize.x, getHeight());

        popupShell.setSize(bounds.width, bounds.height);
        // This leaves a 5-pixel gap from the right and bottom edges. For example, a 1920x1040 area
        // at (0,0) with a 300x120 popup gives the location (1615, 915).
        popupShell.setLocation(
                monitor.width + monitor.x - bounds.width -2 - 3, 
                monitor.height + monitor.y - bounds.height - 2 - 3);
    }

}
