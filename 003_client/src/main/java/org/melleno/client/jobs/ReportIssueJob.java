/*
 * Submits an issue report: the constructor requires a non-null description, while details may be
 * null. runImpl hands both values to the ReportingService singleton's reportIssue under
 * indeterminate progress, and returns OK once that call returns normally.
 */
package org.melleno.client.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.common.PGAssert;
import org.melleno.client.service.reporting.ReportingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportIssueJob extends PGJob {

    private Logger log;

    private final String issueDescription;
    private final String details;

    public ReportIssueJob(final String issueDescription, final String details) {
        super("Submitting issue report...");
        LoggerFactory.getLogger(this.getClass());

        // Only the description is checked; details is stored as given.
        PGAssert.assertNotNullParameter("issueDescription", issueDescription);

        this.issueDescription = issueDescription;
        this.details = details;
    }

    @Override
    protected IStatus runImpl(IProgressMonitor monitor) {
        if (monitor != null) {
            monitor.beginTask("Submitting issue report...", IProgressMonitor.UNKNOWN);
        }

        ReportingService reportingService = ReportingService.getInstance();
        reportingService.reportIssue(issueDescription, details);

        if (monitor != null) {
            monitor.done();
        }

        return Status.OK_STATUS;
    }

}
