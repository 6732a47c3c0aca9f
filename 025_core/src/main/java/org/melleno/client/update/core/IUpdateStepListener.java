/*
 * Callback contract for an update run. It supplies the progress monitors for the database update
 * and the database backup, and receives start, success and failure notices for the database update
 * and copy, feature rollback failures, and exit.
 */
package org.melleno.client.update.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IUpdateStepListener {
    public IProgressMonitor getUpdateDatabaseProgressMonitor();
    public IProgressMonitor getBackupDatabaseProgressMonitor();
    public void onUpdateDatabaseStart();
    public void onUpdateDatabaseFailure(Exception exception);
    public void onCopyDatabaseStart();
    public void onCopyDatabaseFailure(Exception exception);
    public void onCopyDatabaseSuccess();
    public void onRollbackFeatureVersionsFailure(Exception exception);
    public void onUpdateDatabaseSuccess();
    public void onExit();
}
