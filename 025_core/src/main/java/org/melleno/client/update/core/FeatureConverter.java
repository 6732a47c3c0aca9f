/*
 * Decides which features a rollback should really disable or enable by checking them against the
 * features an Eclipse configured site reports as installed and as configured. pruneFeatures asks
 * the site for both arrays of feature references, turns each into a set of FeatureData through
 * convertToFeatureData, and edits the two caller-owned sets in place. Each reference becomes an
 * identifier and version string pair, and any failure while reading a reference is rethrown as a
 * PGException.
 */
package org.melleno.client.update.core;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.VersionedIdentifier;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureConverter {
    private Logger log = LoggerFactory.getLogger(getClass());
    
    /**
     * Remove from the features to disable any feature that is not configured (enabled).
     * Also, remove from the features to enable any feature that is already configured (enabled)
     * or not installed.
     * 
     * @param featuresToDisable The features to be disabled.
     * @param featuresToEnable The features to be enabled.
     * @param configuredSite The configured Eclipse update site containing installed and enabled (configured) features.
     */
    public void pruneFeatures(Set<FeatureData> featuresToDisable, Set<FeatureData> featuresToEnable, IConfiguredSite configuredSite) {
        PGAssert.assertNotNullParameter("featuresToDisable", featuresToDisable);
        PGAssert.assertNotNullParameter("featuresToEnable", featuresToEnable);
        
        IFeatureReference [] configuredFeatureReferences = configuredSite.getConfiguredFeatures();
        Set<FeatureData> configuredFeatures = convertToFeatureData(configuredFeatureReferences);
        // Loops over an array copy so that removing from the set during the loop cannot break the
        // iteration. Set membership relies on FeatureData equality.
        for (FeatureData featureData : featuresToDisable.toArray(new FeatureData[0])) {
            if (!configuredFeatures.contains(featureData)) {
                log.debug("Removed feature from rollback disable features list because it was not configured (enabled): " + featureData);
                featuresToDisable.remove(featureData);
            }
        }
       
        IFeatureReference[] allFeatureReferences = configuredSite.getFeatureReferences();
        Set<FeatureData> allFeatures = convertToFeatureData(allFeatureReferences);
        for (FeatureData featureData : featuresToEnable.toArray(new FeatureData[0])) {
            // For example, a feature that is already configured is dropped, a feature the site
            // does not list at all is dropped, and a feature that is installed but unconfigured is
            // kept.
            if (configuredFeatures.contains(featureData) || !allFeatures.contains(featureData)) {
                log.debug("Removed feature from rollback enable features list "
                        + "because it was already configured (enabled) or not installed: " 
                        + featureData);
                featuresToEnable.remove(featureData);
            }
        }
    }
    
    public Set<FeatureData> convertToFeatureData(IFeatureReference [] featureReferences) {
        Set<FeatureData> features = new HashSet<FeatureData>();
        // A null array gives an empty set, so in pruneFeatures every disable entry would be
        // dropped and every enable entry would count as not installed.
        if (featureReferences == null) {
            return features;
        }
        
        for (IFeatureReference feature : featureReferences) {
            String featureId = getFeatureId(feature);
            String versionId = getVersionString(feature);
          
            // Duplicate identifier and version pairs merge into one entry through the HashSet.
            FeatureData featureData = new FeatureData(featureId, versionId);
            features.add(featureData);
        }
        return features;
    }
    
    public String getFeatureId(IFeatureReference feature) {
        try {
            String featureId = feature.getVersionedIdentifier().getIdentifier();
            return featureId;
        } catch (Exception anyException) {
            // Catches runtime exceptions too, and keeps the original exception as the cause.
            throw new PGException("Failed to get feature ID for feature: " + feature + " Cause: " + anyException, anyException);
        }
    }
    
    public String getVersionString(IFeatureReference feature) {
        try {
            String featureId = getVersionString(feature.getVersionedIdentifier());
            return featureId;
        } catch (Exception anyException) {
            throw new PGException("Failed to get feature ID for feature: " + feature + " Cause: " + anyException, anyException);
        }
    }

    /**
     * Has no exception handling of its own, so the caller at the reference-based overload wraps
     * any failure.
     */
    public String getVersionString(VersionedIdentifier versionId) {
        return versionId.getVersion().toString();
    }
    
}
