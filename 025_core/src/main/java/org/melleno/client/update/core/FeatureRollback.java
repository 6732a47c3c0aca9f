/*
 * Rolls back feature versions. It reads the set of newly installed features and the set of
 * previously unconfigured features from a FeatureDataManager, then prunes both sets against the
 * local configured install site. The main feature is taken out so it can be handled apart from the
 * rest, and the remaining features are put in dependency order. Standalone update commands then
 * run in a fixed sequence: disable the new features, enable the old features, and finally disable
 * the main feature. The first failing command throws a PGException and stops the sequence.
 * Commands that already ran are not undone.
 */
package org.melleno.client.update.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.standalone.DisableCommand;
import org.eclipse.update.standalone.EnableCommand;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureRollback {
    private Logger log = LoggerFactory.getLogger(getClass());
    private FeatureDataManager featureDataManager;
    
    /**
     * Create a FeatureRollback object.
     * @param featureDataManager
     */
    public FeatureRollback(FeatureDataManager featureDataManager) {
        this.featureDataManager = featureDataManager;
    }
    
    /**
     * Roll back feature versions; i.e. disable the newly installed features
     * and enable the previously unconfigured ones.
     */
    public void rollbackFeatureVersions() throws PGException {
        log.debug("rollbackFeatureVersions");
        
        // Rollback (disable/unconfigure) new feature versions that were only installed
        Set<FeatureData> featuresToDisable = this.featureDataManager.getInstalledFeatureData();

        // Enable (configure) old feature versions that were previously configured.
        Set<FeatureData> featuresToEnable = this.featureDataManager.getUnconfiguredFeatureData();

        FeatureConverter featureConverter = new FeatureConverter();
        UpdateSiteUrlHelper siteUrlHelper = new UpdateSiteUrlHelper();
        IConfiguredSite localSite = siteUrlHelper.getConfiguredInstallSite();
        // Both sets are changed in place, so from here on they hold only the features whose state
        // would actually change.
        featureConverter.pruneFeatures(featuresToDisable, featuresToEnable, localSite);
        
        // Disable main feature last.
        List<FeatureData> mainFeature = removeMainFeature(featuresToDisable);
        FeatureDependencyOrderHelper dependencyOrderHelper = new FeatureDependencyOrderHelper();
        // Disables run in reverse dependency order and enables in forward dependency order.
        List<FeatureData> featuresToDisableOrdered = dependencyOrderHelper.createListReverseDependencyOrdered(featuresToDisable);
        List<FeatureData> featuresToEnableOrdered = dependencyOrderHelper.createListDependencyOrdered(featuresToEnable);
        
        rollbackFeatureVersionsImpl(featuresToDisableOrdered, featuresToEnableOrdered, mainFeature);
    }

    /**
     * Moves every entry whose identifier equals the main feature identifier from the set into the
     * returned list, whatever its version. Null entries are skipped. The loop walks an array copy
     * because it removes from the set it is iterating. A warning is logged for each match after
     * the first one.
     */
    private List<FeatureData> removeMainFeature(Set<FeatureData> featuresToDisable) {
        // Use a list although it should have at most one entry.
        ArrayList<FeatureData> mainFeature = new ArrayList<FeatureData>();
        FeatureDependencyOrder order = new FeatureDependencyOrder();
        String mainFeatureId = order.getMainFeatureId();
        for (FeatureData featureData : featuresToDisable.toArray(new FeatureData [0])) {
            if (featureData != null && mainFeatureId.equals(featureData.getFeatureId())) {
                featuresToDisable.remove(featureData);
                if (!mainFeature.isEmpty()) {
                    log.debug("Warning: multiple main features found from feature data preferences: " 
                            + featureData.getFeatureId() + " "  + featureData.getVersion());
                }
                mainFeature.add(featureData);
            }
        }
        return mainFeature;
    }
    
    private void rollbackFeatureVersionsImpl(List<FeatureData> featuresToDisable, List<FeatureData> featuresToEnable, 
            List<FeatureData> mainFeatureToDisable) {
        UpdateSiteUrlHelper siteUrlHelper = new UpdateSiteUrlHelper();
        String fromSite = siteUrlHelper.getInstallSiteUrl();
        // The commands take the install site as a file path, built here from its URL form. This is
        // done once and shared by all three passes.
        String toSite = siteUrlHelper.convertFileUrlToFilePath(fromSite);        
        disableFeatures(featuresToDisable, toSite);
        enableFeatures(featuresToEnable, toSite);
        // Skipping an empty list avoids a needless call. disableFeatures would do nothing with it
        // anyway.
        if (!mainFeatureToDisable.isEmpty()) {
            disableFeatures(mainFeatureToDisable, toSite);
        }
    }
    
    /**
     * A null list does nothing, and null entries are skipped. A false result from a command is
     * thrown inside the try block, so it is caught again and rewrapped with the feature identifier
     * and version. Features processed before a failure stay disabled.
     */
    private void disableFeatures(List<FeatureData> featuresToDisable, String toSite) {
        if (featuresToDisable == null) {
            return;
        }
        
        // Run the command, not just verify it.
        String verifyOnly = Boolean.FALSE.toString();
        DisableCommand cmd = null;
        for (FeatureData data : featuresToDisable) {
            if (data == null) {
                continue;
            }
            
            try {
                cmd = new DisableCommand(data.getFeatureId(), data.getVersion(), toSite, verifyOnly);
                if (!cmd.run()) {
                    throw new PGException("DisableCommand for new feature versions returned false. See log.");
                }
                log.debug("Disabled (unconfigured) feature: " + data.getFeatureId() + " " + data.getVersion());
            } catch (Exception anyException) {
                throw new PGException("Failed to disable (unconfigure) feature: "
                        + data.getFeatureId() + " " + data.getVersion()
                        + " Cause: " + anyException, anyException);
            }
        }
    }

    /**
     * Mirrors disableFeatures but runs an EnableCommand. Because it is called after the non-main
     * disables, a failure here leaves those features already disabled.
     */
    private void enableFeatures(List<FeatureData> featuresToEnable, String toSite) {
        if (featuresToEnable == null) {
            return;
        }
        
        // Run the command, not just verify it.
        String verifyOnly = Boolean.FALSE.toString();
        EnableCommand cmd = null;
        for (FeatureData data : featuresToEnable) {
            if (data == null) {
                continue;
            }
            
            try {
                cmd = new EnableCommand(data.getFeatureId(), data.getVersion(), toSite, verifyOnly);
                if (!cmd.run()) {
                    throw new PGException("EnableCommand for old feature versions returned false. See log.");
                }
                log.debug("Enabled (configured) feature: " + data.getFeatureId() + " " + data.getVersion());
            } catch (Exception anyException) {
                throw new PGException("Failed to enable (configure) feature: "
                        + data.getFeatureId() + " " + data.getVersion()
                        + " Cause: " + anyException, anyException);
            }
        }
    }
}
