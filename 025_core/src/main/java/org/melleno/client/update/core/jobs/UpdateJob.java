/*
 * Checks the configured update sites for features newer than those in the local install site,
 * installs them, and reports the outcome to registered listeners. runImpl drives the flow: it
 * clears saved update state, reads the local features, and takes the feature list of the first
 * update site that yields any. It then reduces both sides to the newest version per feature id and
 * installs each remote feature that is new or newer, in the order FeatureDependencyOrderHelper
 * returns. Any exception on this path triggers a rollback of feature versions, and listeners
 * receive one UpdateStatus with a message. The job returns OK in every case, so listeners are the
 * only channel for the result.
 */
package org.melleno.client.update.core.jobs;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.ISiteFeatureReference;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.standalone.InstallCommand;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.jobs.PGJob;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.preferences.UpdatePreferences;
import org.melleno.client.service.connectivity.IConnectivityService;
import org.melleno.client.update.core.FeatureDataManager;
import org.melleno.client.update.core.FeatureDependencyOrderHelper;
import org.melleno.client.update.core.FeatureRollback;
import org.melleno.client.update.core.UpdateSiteManager;
import org.melleno.client.update.core.UpdateSiteUrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateJob extends PGJob {

	/**
	 * Outcome passed to listeners. UPDATED is sent after every selected feature installed, and
	 * SKIPPED when nothing newer was found or the sites could not be reached offline. ERROR means
	 * an install step failed but rollback completed; the fatal value means rollback failed too.
	 */
	public static enum UpdateStatus
	{
		UPDATED,
		SKIPPED,
		ERROR,
		FATAL_ERROR_MANUAL_INSTALL_REQUIRED
	}

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Keyed and valued by the listener itself, so adding the same listener twice (by
	 * equals/hashCode) keeps one entry and it is notified once.
	 */
	private HashMap<UpdateFinishedListener, UpdateFinishedListener> updateFinishedListeners;
	/**
	 * Base text for failure messages; generateExceptionMessage may append a cause, and a failed
	 * rollback replaces it entirely.
	 */
	private static String DEFAULT_ERROR = "Unable to install updates. We'll check again the next time ImageApp starts. If you still cannot update the latest version, please download it from www.imageapp.example";

	public UpdateJob() {
		// The job name is reused as the progress task label in runImpl.
		super("Checking for updates...");
		updateFinishedListeners = new HashMap<UpdateFinishedListener, UpdateFinishedListener>();
	}

	@Override
	protected IStatus runImpl(IProgressMonitor monitor) {

		try
		{
			// Runs before anything else, so stored feature data and update preferences from an
			// earlier run are cleared before this check starts.
			resetUpdatePreferences();

			// The monitor may be null, and progress is then not reported; the total is UNKNOWN
			// because the feature count is learned only later.
			if( monitor != null) {
				monitor.beginTask("Checking for updates...", IProgressMonitor.UNKNOWN);
			}

			IConfiguredSite localSite = getLocalSite();
			List<ISiteFeatureReference> localFeatures = getLocalFeatures(localSite.getSite());
			RemoteFeaturesContainer remoteFeaturesContainer = findRemoteFeatures();
			// A null remote array yields an empty list here, which is how the offline case from
			// findRemoteFeatures ends as SKIPPED.
			List<ISiteFeatureReference> remoteFeaturesToInstall = determineFeaturesToInstall(localFeatures, remoteFeaturesContainer.getFeatures());

			if( !remoteFeaturesToInstall.isEmpty()) {
				FeatureDependencyOrderHelper depOrderHelper = new FeatureDependencyOrderHelper();
				List<ISiteFeatureReference> orderedRemoteFeatures = depOrderHelper.createFeatureReferenceListDependencyOrdered(remoteFeaturesToInstall);

				for( ISiteFeatureReference remoteFeature : orderedRemoteFeatures) {
					// Every feature is installed from the site URL its reference came from. The
					// first failing install throws, skips the remaining features and goes straight
					// to rollback.
					installFeature(remoteFeature, localSite.getSite(), remoteFeaturesContainer.getUpdateSiteUrl());
					conditionallyForceInstallFeatureFailure(remoteFeature);
				}

				// Reached only after every install returned, so a partial update never sets this
				// flag.
				setUpdateInProgressPreference();
				notifyUpdateFinishedListeners(UpdateStatus.UPDATED, "");
			} else {
				notifyUpdateFinishedListeners(UpdateStatus.SKIPPED, "");
			}
		}
		catch( Exception e) {
			// Computed before rollback so the message reflects the install failure, not any
			// rollback error.
			String errorMessage = generateExceptionMessage(e);
			UpdateStatus status = rollbackFeatures();
			// Only a failed rollback replaces the message; on ERROR listeners get the default
			// text, possibly with the first nested cause appended.
			if (status == UpdateStatus.FATAL_ERROR_MANUAL_INSTALL_REQUIRED)
			{
				errorMessage =
						"Fatal update error. Manual update is now required. (Install failed, then rollback failed.)";
				log.error(e.getMessage(), e);
			}
			notifyUpdateFinishedListeners(status, errorMessage);
		}

		// Returned for failures as well; callers learn the outcome only through the listeners.
		return Status.OK_STATUS;
	}

	/**
	 * Restores earlier feature versions after a failed install. Returns ERROR when rollback
	 * completes and FATAL_ERROR_MANUAL_INSTALL_REQUIRED when it throws, in which case the
	 * manual-update preference is also set.
	 */
	private UpdateStatus rollbackFeatures()
	{
		UpdateStatus status = UpdateStatus.ERROR;

		FeatureDataManager featureDataManager = new FeatureDataManager();

		UpdatePreferences updatePrefs = new UpdatePreferences(PGBootstrap.getInstance().createPreferencesHelper());
		try
		{
			FeatureRollback featureRollback = new FeatureRollback(featureDataManager);
			featureRollback.rollbackFeatureVersions();
			conditionallyForceRollbackFailure();
		}
		catch (Exception anyException)
		{
			// Rollback failed. Nothing to do but require manual update
			// and log the exception.
			updatePrefs.setManualUpdateRequired(true);
			status = UpdateStatus.FATAL_ERROR_MANUAL_INSTALL_REQUIRED;
			log.error(anyException.getMessage(), anyException);
			return status;
		}
		finally
		{
			// Runs on both paths, including the early return from the catch block, so recorded
			// feature data is cleared after every rollback attempt.
			featureDataManager.clearFeatureData();
		}

		return status;
	}

	private void conditionallyForceInstallFeatureFailure(ISiteFeatureReference remoteFeature)
	{
		boolean forceFailure = false;
		if (forceFailure)
		{
			String whichFeature = "";
			try
			{
				whichFeature = remoteFeature.getVersionedIdentifier().toString();
			}
			catch (Exception e)
			{
			}
			throw new PGException("Forcing failure to install feature: " + whichFeature + "     (DEBUG) ");
		}

	}

	private void conditionallyForceRollbackFailure()
	{
		boolean forceFailure = false;
		if (forceFailure)
		{
			throw new PGException("Forcing update feature rollback failure. (DEBUG)");
		}
	}

	/**
	 * Resets persisted update state, both the recorded feature data and the update preferences,
	 * before a new check.
	 */
	private void resetUpdatePreferences()
	{
		FeatureDataManager featureDataManager = new FeatureDataManager();
		featureDataManager.clearFeatureData();

		UpdatePreferences updatePrefs = new UpdatePreferences(PGBootstrap.getInstance().createPreferencesHelper());
		updatePrefs.clearPreferences();
	}

	/**
	 * A missing configured site or one without an ISite throws, which runImpl handles like an
	 * install failure, with a rollback.
	 */
	private IConfiguredSite getLocalSite() {

		UpdateSiteUrlHelper updateSiteUrlHelper = new UpdateSiteUrlHelper();
		IConfiguredSite localSite = updateSiteUrlHelper.getConfiguredInstallSite();

		if( localSite == null) {
			throw new PGException("No local site (RCP installation) found. (SiteManager returned no configured sites.)");
		}

		PGAssert.assertNotNull("ISite cannot be null on IConfiguredSite", localSite.getSite());
		return localSite;
	}

	private List<ISiteFeatureReference> getLocalFeatures(ISite localSite) throws CoreException {

		ISiteFeatureReference[] localFeatures = localSite.getFeatureReferences();
		// Wraps the array as a fixed-size list view; callers only iterate it.
		List<ISiteFeatureReference> localFeaturesList = Arrays.asList(localFeatures);
		return localFeaturesList;
	}

	/**
	 * Keeps the chosen feature list together with the URL of the site it came from, so
	 * installFeature pulls from that same site. Both fields stay null when no site was usable
	 * because the machine was offline.
	 */
	private static class RemoteFeaturesContainer
	{
		private URL updateSiteUrl;
		private ISiteFeatureReference[] features;

		public URL getUpdateSiteUrl()
		{
			return updateSiteUrl;
		}

		public void setUpdateSiteUrl(URL updateSiteUrl)
		{
			this.updateSiteUrl = updateSiteUrl;
		}

		public ISiteFeatureReference[] getFeatures()
		{
			return features;
		}

		public void setFeatures(ISiteFeatureReference[] features)
		{
			this.features = features;
		}
	}

	/**
	 * Tries each configured site in order and keeps the first whose feature list is non-empty. A
	 * malformed URL is logged and skipped; a fetch failure is classed by a connectivity check.
	 * Example: two sites, the first throwing while offline and the second malformed, leave both
	 * flags false, so an empty container is returned instead of an exception and runImpl reports
	 * SKIPPED.
	 */
	private RemoteFeaturesContainer findRemoteFeatures() {

		RemoteFeaturesContainer rval = new RemoteFeaturesContainer();
		UpdateSiteManager updateSiteManager = new UpdateSiteManager();
		String[] updateSitesUrls = updateSiteManager.getUpdateSites();
		// Contract check
		if( updateSitesUrls == null || updateSitesUrls.length == 0) {
			throw new PGException("No update sites found.");
		}
		ISiteFeatureReference[] remoteFeatures = (ISiteFeatureReference[])null;
		boolean foundValidUpdateSite = false;
		boolean hasConnectivity = true;
		for( String updateSiteUrl : updateSitesUrls) {
			URL actualURL = getURL(updateSiteUrl);
			if( actualURL != null) {
				foundValidUpdateSite = true;
				try {
					ISite updateSite = SiteManager.getSite(actualURL, false, null);
					remoteFeatures = updateSite.getFeatureReferences();
				} catch( Exception anyException) {
					// Online, the failure is logged as a site error and the loop moves on;
					// offline, this site stops counting as valid.
					hasConnectivity = checkNetworkConnectivity();
					if (hasConnectivity)
					{
						hasConnectivity = true;
						log.error("Failed to get features from update site: " + updateSiteUrl + " Cause: " + anyException);
					}
					else
					{
						hasConnectivity = false;
						foundValidUpdateSite = false;
						log.warn("Failed to get features from update site: " + updateSiteUrl + " because it is currently offline.");
					}
				}
				// If there are any remote features, get the first successful
				// one, and don't look at any more sites
				if( remoteFeatures != null && remoteFeatures.length > 0) {
					rval.setUpdateSiteUrl(actualURL);
					rval.setFeatures(remoteFeatures);
					break;
				}
			}
		}

		// Both flags hold what the last parsed site left, and a later site with a good URL sets
		// foundValidUpdateSite again. Any remaining problem outside the offline case is thrown as
		// an error.
		if (!foundValidUpdateSite && !hasConnectivity)
		{
			// Abort, but not in an error state, because no internet.
		}
		else
		{
			// Contract check
			if( !foundValidUpdateSite) {
				throw new PGException("No update sites were valid. Checked: " +
						PGStringUtility.join(updateSitesUrls, ", "));
			}

			// Checks the container rather than remoteFeatures, because remoteFeatures can still
			// hold an empty array from the last site tried.
			Object[] array = rval.getFeatures();
			// Contract check
			if( array == null || array.length == 0) {
				throw new PGException("No features found on any of the update sites.");
			}

			if( rval.getUpdateSiteUrl() == null) {
				throw new PGException("No remote update site URL set.");
			}
		}

		return rval;
	}

	/**
	 * Asked only after a fetch failure, to tell an offline machine apart from a broken update
	 * site.
	 */
	private boolean checkNetworkConnectivity()
	{
		IConnectivityService connectivityRegistry = PGCore.getInstance().getConnectivityService();
		boolean connected = connectivityRegistry.checkGeneralConnectivity();
		return connected;
	}

	/**
	 * Returns null for a malformed address after logging it, and findRemoteFeatures then skips
	 * that entry.
	 */
	private URL getURL(String urlStr) {
		try {
			return new URL(urlStr);
		} catch (Exception anyException) {
			log.error("Malformed update URL: " + urlStr, anyException);
		}

		return null;
	}

	private boolean isUserAuthorizedForFeature(String featureId) {
		boolean rval = true;
		log.debug("Checking user authorization for feature: " + featureId);

		// All updates are currently authorized

		log.debug("User authorized for feature: " + featureId + "? " + rval);
		return rval;
	}

	/**
	 * Wraps any lookup failure in a PGException, so one unreadable feature reference aborts the
	 * whole check and leads to rollback.
	 */
	private String getFeatureId(ISiteFeatureReference feature) {
		try
		{
			String featureId = feature.getVersionedIdentifier().getIdentifier();
			return featureId;
		}
		catch( Exception anyException)
		{
			throw new PGException("Failed to get feature ID for feature: " + feature + " Cause: " + anyException, anyException);
		}

	}

	private String getFeatureIdAndVersionId(ISiteFeatureReference feature) {
		try
		{
			String featureIdAndVersionId = feature.getVersionedIdentifier().toString();
			return featureIdAndVersionId;
		}
		catch( Exception anyException)
		{
			throw new PGException("Failed to get feature ID and version for feature: " + feature + " Cause: " + anyException, anyException);
		}
	}

	private String getVersionString(VersionedIdentifier versionId) {
		return versionId.getVersion().toString();
	}

	/**
	 * Strict comparison: an equal version is not newer, so a remote feature matching the local
	 * version is never reinstalled.
	 */
	private boolean isNewerFeatureVersion(ISiteFeatureReference checkIfNewer, ISiteFeatureReference checkAgainst) {
		try {
			VersionedIdentifier checkIfNewerVersionId = checkIfNewer.getVersionedIdentifier();
			VersionedIdentifier checkAgainstVersionId = checkAgainst.getVersionedIdentifier();

			return isNewerFeatureVersion(checkIfNewerVersionId, checkAgainstVersionId);
		} catch (Exception anyException) {
			throw new PGException("Failed to check version identifiers for feature: " + checkIfNewer + " or feature: " + checkAgainst + "  Cause: " + anyException, anyException);
		}
	}

	private boolean isNewerFeatureVersion(VersionedIdentifier checkIfNewer, VersionedIdentifier checkAgainst) {
		boolean rval = checkIfNewer.getVersion().isGreaterThan(checkAgainst.getVersion());
		return rval;
	}

	private List<ISiteFeatureReference> getOnlyNewestFeatures(ISiteFeatureReference[] features) {

		if( features == null) {
			return new ArrayList<ISiteFeatureReference>();
		}

		List<ISiteFeatureReference> featuresList = Arrays.asList(features);
		return getOnlyNewestFeatures(featuresList);
	}

	/**
	 * Reduces the list to one reference per feature id, keeping the highest version, and the
	 * LinkedHashMap keeps each id where it was first seen. Example: a 1.0, b 2.0, a 1.2 gives [a
	 * 1.2, b 2.0]; for two equal versions of an id, the first one seen stays.
	 */
	private List<ISiteFeatureReference> getOnlyNewestFeatures(List<ISiteFeatureReference> features) {

		LinkedHashMap<String, ISiteFeatureReference> newestFeatures = new LinkedHashMap<String, ISiteFeatureReference>();

		if( features != null) {
			for( ISiteFeatureReference feature : features) {

				String featureId = getFeatureId(feature);
				if( !newestFeatures.containsKey(featureId)) {
					newestFeatures.put(featureId, feature);
				} else {
					ISiteFeatureReference checkAgainst = newestFeatures.get(featureId);
					if( isNewerFeatureVersion(feature, checkAgainst)) {
						newestFeatures.put(featureId, feature);
					}
				}
			}
		}

		ArrayList<ISiteFeatureReference> newestFeaturesList = new ArrayList<ISiteFeatureReference>();
		newestFeaturesList.addAll(newestFeatures.values());
		return newestFeaturesList;
	}

	/**
	 * Equal when both ids are the same reference, including both null, or equal as strings.
	 */
	private boolean isEqualFeatureIds(ISiteFeatureReference left, ISiteFeatureReference right) {
		String leftId = getFeatureId(left);
		String rightId = getFeatureId(right);
		return (leftId == rightId) || (leftId != null && leftId.equals(rightId));
	}

	/**
	 * Example with local a 1.0: remote a 1.2 returns true, remote a 1.0 or a 0.9 returns false,
	 * and remote c, absent locally, returns true through the authorization check. Local features
	 * arrive already reduced to one per id, so at most one local entry matches.
	 */
	private boolean shouldInstallFeature(ISiteFeatureReference remoteFeature, List<ISiteFeatureReference> localFeatures) {

		boolean rval = false;
		boolean foundLocally = false;
		for( ISiteFeatureReference localFeature : localFeatures) {
			if( isEqualFeatureIds(localFeature, remoteFeature)) {
				foundLocally = true;
				if( isNewerFeatureVersion(remoteFeature, localFeature)) {
					log.debug("Newer version of local feature found: " + getFeatureIdAndVersionId(remoteFeature) + "     Local version: " + getFeatureIdAndVersionId(localFeature));
					rval = true;
					break;
				} else {
					// Ignore older (or same) version
					log.debug("Ignored older (or identical) remote version of feature: " + getFeatureIdAndVersionId(remoteFeature) + "     Local version: " + getFeatureIdAndVersionId(localFeature));
				}
			}
		}

		if( !foundLocally) {
			String remoteFeatureId = getFeatureId(remoteFeature);
			// New feature found remotely
			if( isUserAuthorizedForFeature(remoteFeatureId)) {
				log.debug("New feature: " + remoteFeatureId);
				rval = true;
			} else {
				// Fail silently
				log.debug("User not authorized to update feature: " + remoteFeatureId);
			}
		}

		return rval;
	}

	/**
	 * A null or empty remote array returns an empty list. Local features are also reduced to their
	 * newest version per id, so an older local duplicate cannot make a remote version look newer.
	 */
	private List<ISiteFeatureReference> determineFeaturesToInstall(List<ISiteFeatureReference> localFeatures
			, ISiteFeatureReference[] allRemoteFeatures) {

		List<ISiteFeatureReference> featuresToInstall = new ArrayList<ISiteFeatureReference>();

		if( allRemoteFeatures == null || allRemoteFeatures.length == 0) {
			return featuresToInstall;
		}

		List<ISiteFeatureReference> newestRemoteFeatures = getOnlyNewestFeatures(allRemoteFeatures);
		List<ISiteFeatureReference> newestLocalFeatures = getOnlyNewestFeatures(localFeatures);

		for( ISiteFeatureReference remoteFeature : newestRemoteFeatures) {
			if( shouldInstallFeature(remoteFeature, newestLocalFeatures)) {
				featuresToInstall.add(remoteFeature);
			}

		}

		return featuresToInstall;
	}

	/**
	 * Records that an update was applied; called only after all installs succeeded.
	 */
	private void setUpdateInProgressPreference()
	{
		PGPreferencesHelper prefsHelper;
		prefsHelper = PGCore.getInstance().createPreferencesHelper();
		UpdatePreferences updatePrefs = new UpdatePreferences(prefsHelper);
		updatePrefs.setUpdateInProgress(true);
	}

	/**
	 * Starts from DEFAULT_ERROR and appends a cause only for a CoreException whose status is a
	 * MultiStatus with children, using the localized message of the first child's exception when
	 * it has one. Every other exception yields the default text alone.
	 */
	private String generateExceptionMessage(Exception e) {

		String errorMessage = DEFAULT_ERROR;

		if( e instanceof CoreException) {
			CoreException coreException = (CoreException)e;
			IStatus status = coreException.getStatus();
			if( status instanceof MultiStatus) {
				MultiStatus multiStatus = (MultiStatus)status;
				IStatus[] allStatus = multiStatus.getChildren();
				if( allStatus != null && allStatus.length > 0) {
					IStatus firstStatus = allStatus[0];
					Throwable firstException = firstStatus.getException();
					if( firstException != null) {
						errorMessage += " \n " + firstException.getLocalizedMessage();
					}
				}
			}
		}

		return errorMessage;
	}

	private VersionedIdentifier getVersionedIdentifier(ISiteFeatureReference feature) {
		try
		{
			VersionedIdentifier remoteFeatureVersion = feature.getVersionedIdentifier();
			return remoteFeatureVersion;
		}
		catch (Exception anyException)
		{
			throw new PGException("Failed to get version for feature: " + feature + " Cause: " + anyException, anyException);
		}

	}

	/**
	 * Installs one feature version from updateSiteUrl into the local site's file path through the
	 * standalone InstallCommand, whose last argument "false" turns off verify-only mode. A false
	 * return from run or any exception is rethrown as a PGException naming the feature. featureId
	 * and featureVersion start empty so that message still builds when the identifier lookup
	 * itself fails.
	 */
	private void installFeature(ISiteFeatureReference feature
			, ISite localSite, URL updateSiteUrl) {

		String featureId = "";
		String featureVersion = "";
		try {
			VersionedIdentifier remoteFeatureVersion = getVersionedIdentifier(feature);
			featureId = remoteFeatureVersion.getIdentifier();
			featureVersion = getVersionString(remoteFeatureVersion);

			log.debug("Attempting to install feature: " + featureId + " version " + featureVersion);

			// Install the feature from the update site into the local site
			PGAssert.assertNotNull("URL cannot be null on ISite", localSite.getURL());
			String localSiteFileStr = localSite.getURL().getFile();
			InstallCommand ic = new InstallCommand(featureId, featureVersion
					, updateSiteUrl.toExternalForm(), localSiteFileStr, "false");

			if( !ic.run()) {
				throw new PGException(InstallCommand.class.getSimpleName() + ".run returned false.");
			}
		} catch (Exception anyException) {
			throw new PGException("Failed to install " + featureId + " " + featureVersion, anyException);
		}
	}

	/**
	 * errorDesc is empty for UPDATED and SKIPPED and holds the user-facing message for the two
	 * error statuses.
	 */
	public static interface UpdateFinishedListener {
		public void updateFinished(UpdateStatus updateStatus, String errorDesc);
	}

	public void addUpdateFinishedListener(UpdateFinishedListener updateFinishedListener) {
		updateFinishedListeners.put(updateFinishedListener, updateFinishedListener);
	}

	public void removeUpdateFinishedListener(UpdateFinishedListener updateFinishedListener) {
		updateFinishedListeners.remove(updateFinishedListener);
	}

	/**
	 * Listeners are called in hash order, not registration order. The catch sits outside the loop,
	 * so an exception from one listener is logged and the listeners after it are not called.
	 */
	private void notifyUpdateFinishedListeners(UpdateStatus updateStatus, String errorDesc) {
		try {
			for( Iterator<UpdateFinishedListener> iter = updateFinishedListeners.values().iterator(); iter.hasNext();) {
				UpdateFinishedListener listener = iter.next();
				listener.updateFinished(updateStatus, errorDesc);
			} // end for each UpdateFinishedListener
		} catch (Exception anyException) {
			// Don't let a bad event handler escape this method
			log.error("Failed to notify update finished listener: " + anyException, anyException);
		}
	}
}
