package org.melleno.client.ui.notification;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.jobs.PostImportJob;
import org.melleno.client.jobs.imports.ImportJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is append JobListener to import images job and process import job result of display suitable notification popup.
 * 
 */
public class ImportJobNotificationUtil {
    Logger logger = LoggerFactory.getLogger(getClass());

    private static final String IMPORT_TITLE = "Import Images";
    
    public void addImportJobChangeListener(final ImportJob job){
        JobChangeAdapter jobListener = new JobChangeAdapter(){
            public void done(IJobChangeEvent event) {
                handleJobResult(event, job);
            }
        };
        job.addJobChangeListener(jobListener);
    }
    
    /**
     * When importjob finished by any condition, display feed back popup according to result status code.
     * If any image imported successful, schedule a post-import job.
     * 
     * @param event
     * @param job
     */
    private void handleJobResult(IJobChangeEvent event, ImportJob job){

        // If workbench is no longer running,
        // ignore this event.
        if (!PlatformUI.isWorkbenchRunning())
            return;

        // Get import job result
        IStatus statusResult = event.getResult();

        // Get status code
        int resultCode = statusResult.getSeverity();

        // Get failed images
        Map failedImagesMap = job.getFailedImagesMap();
        Set keySet = failedImagesMap.keySet();

        // Get imported image handles
        List importedImageHandles = job.getImportedImageHandles();

        // Display notification popup 
        NotificationPopupHelper npHelper = new NotificationPopupHelper();
        npHelper.setEffectiveDelayClose(8000);
        if(resultCode == IStatus.OK){

            int imageNum = 0;
            if(null != importedImageHandles && importedImageHandles.size()>0){
                imageNum = importedImageHandles.size();
            }
            String picWord = " photo.";
            if(imageNum > 1){
                picWord = " photos.";
            }
            npHelper.simpleNotificationPopup(IMPORT_TITLE, "Imported " + imageNum + picWord);
        }
        else if (resultCode == IStatus.CANCEL) {
            logger.debug(statusResult.getMessage() + " Abort import.");
            npHelper.simpleNotificationPopup(IMPORT_TITLE, "Cancel import. ");
        }
        else if (resultCode == IStatus.INFO && null != keySet  && keySet.size()>0) {
            String message = describeStatus(
                    statusResult, "Some of your photos failed to import.  ");

            npHelper.setEffectiveDelayClose(0); //never close;
            npHelper.multiImagesErrorNotificationPopup(IMPORT_TITLE, message, job);
        }
        else{
            logger.debug("Error happened in images import job.  ResultCode is : " 
                    + resultCode + ".");
            String message = describeStatus(statusResult,"Error happened in Import job.  ");
            npHelper.setEffectiveDelayClose(0); //never close;
            npHelper.simpleNotificationPopup(IMPORT_TITLE, message);
        }
        
        // Schedule post-import processing for imported images.
        if(null != importedImageHandles && importedImageHandles.size() >0){
            PostImportJob postImportJob = new PostImportJob(importedImageHandles);
            postImportJob.setPriority(Job.DECORATE);
            postImportJob.scheduleWithTracking();
        }
    }


    /**
     * If Throwable exist, append exception message
     * 
     * @param status
     * @param preFix
     * @return IStatus describtion  
     */
    private static String describeStatus(IStatus status, String preFix) {
        Throwable exception = status.getException();
        String description = "";
        if (exception != null)
            description = exception.getMessage();

        String reason = preFix;
        if (PGStringUtility.isNonEmptyString(description))
            reason += description;

        return reason;
    }
    
}
