/*
 * Callbacks from JobTracker for when the tracked job list becomes empty or still holds a job.
 */
package org.melleno.client.jobs;

public interface IJobTrackerListener
{
	void onAllJobsFinished();
	
	void onActiveJob( String jobDescription );

}
