package org.melleno.client.ui.statusbar;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.service.imaging.imageservice.IImageService;
import org.melleno.client.service.imaging.imageservice.LoadImagePriority;
import org.melleno.client.service.imaging.imageservice.status.IImageStatus;
import org.melleno.client.service.imaging.imageservice.status.IImageStatusListener;
import org.melleno.client.ui.PGUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the part of the status bar that displays whether or not there is an operation in progress
 * and tells the user what is happening in a human readable format, next to a progress bar.
 */
public final class ImageStatusContributionItem  extends ControlContribution implements IImageStatusListener
  {
    private Logger  logger   = LoggerFactory.getLogger( this.getClass() );
    private static final    String  ITEM_ID = "ImageStatusContributionItem";

    private Composite   container;
    private ProgressBar progressBar;
    private Label       messageLabel;

    public  ImageStatusContributionItem()
      {
        super(ITEM_ID);
      }

    /***************************************************************************************************
     * Initialise the GUI control here, and tell the imageservice to notify us with updates.
     ***************************************************************************************************/
    @Override
    protected final Control createControl(Composite parent)
      {
        container = new Composite(parent, 4);
        messageLabel = new Label(container, SWT.NONE);
        progressBar = new ProgressBar(container, SWT.SMOOTH | SWT.HORIZONTAL | SWT.INDETERMINATE);

        resetLayout();
        updateStatus(null);

        IImageService  imageService = PGCore.getInstance().getImageService();
        PGAssert.assertNotNull("imageService", imageService);
        imageService.addImageStatusListener(this);

        return container;
      }

    /***************************************************************************************************
     * Here we tell the imageservice to stop notifying us.
     ***************************************************************************************************/
    @Override
    public final void dispose()
      {
        try
          {
            IImageService  imageService = PGCore.getInstance().getImageService();
            PGAssert.assertNotNull("imageService", imageService);
            imageService.removeImageStatusListener(this);
          } catch ( Exception e ) { /* Ignore attempts to dispose uninitialised services */ }
        super.dispose();
      }

    /***************************************************************************************************
     * Set the size and layout of all of the controls here.
     ***************************************************************************************************/
    private void resetLayout()
      {
        container.setLayout(new RowLayout(SWT.HORIZONTAL));
        RowData messageData = new RowData(95, -1);
        messageLabel.setLayoutData(messageData);
        RowData progressData = new RowData(30, 14);
        progressBar.setLayoutData(progressData);
      }


    /***************************************************************************************************
     * Whenever an IImageStatus object is updated in ImageService, it calls this method.
     *
     * The status is handed to the UI thread asynchronously, where updateStatus() applies it.
     ***************************************************************************************************/
    public final void onStatusUpdate(final IImageStatus status)
      {
        PGUI.getInstance().asyncExec(new ImageStatusUpdateRunnable(this, status));
      }


    /***************************************************************************************************
     * All of the GUI updates are done in this call, which runs on the UI thread.  A null status or an
     * empty message hides the label and the progress bar.
     ***************************************************************************************************/
     final void updateStatus(IImageStatus status)
      {
        if (container.isDisposed() == true) return;
        logger.debug( "Image status: {}", status == null ? null : status.getShortMessage());
        if (   status == null
            || PGStringUtility.isEmptyString(status.getShortMessage()) == true
           )
          {
            messageLabel.setText("");
            messageLabel.setVisible(false);
            progressBar.setVisible(false);
            progressBar.setToolTipText("");
            container.layout(true);
          }
        else if (   status.getLoadImageParameter() != null
                 && LoadImagePriority.High.equals(status.getLoadImageParameter().getLoadImagePriority()) == true
                )
          {
            messageLabel.setText(status.getShortMessage());
            messageLabel.setVisible(true);
            progressBar.setVisible(true);
            container.layout(true);
            if (status.getImageHandle() != null)
              {
                String  tooltip = new StringBuilder(String.valueOf(status.getShortMessage())).append(" for ").append(status.getImageHandle().getName()).toString();
                progressBar.setToolTipText(tooltip);
              }
          }
      }
  }
