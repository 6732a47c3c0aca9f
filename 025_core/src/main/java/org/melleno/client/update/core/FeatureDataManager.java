package org.melleno.client.update.core;

import java.util.HashSet;
import java.util.Set;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.preferences.UpdatePreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureDataManager {
    private Logger log = LoggerFactory.getLogger(getClass());
    
    private static final String InstalledFeaturesPreference = FeatureDataManager.class.getCanonicalName() + ".installed_features";
    private static final String UnconfiguredFeaturesPreference = FeatureDataManager.class.getCanonicalName() + ".unconfigured_features";
    private static final String VersionSeparator = ",";
    private static final String FeatureSeparator = ";";
    private PGPreferencesHelper prefsHelper;
    private UpdatePreferences updatePreferences;
    
    /**
     * Constructor - create a FeatureDataManager object.
     */
    public FeatureDataManager() {
        this.prefsHelper = PGBootstrap.getInstance().createPreferencesHelper();
        this.updatePreferences = new UpdatePreferences(this.prefsHelper);
    }
    
    /**
     * Determine if the Update Database step is in progress.
     * @return true if the Update Database step is in progress, false otherwise.
     */
    public boolean isUpdateInProgress() {
        boolean rval = updatePreferences.isUpdateInProgress();
        return rval;
    }
    
    /**
     * Clear feature data from preference store.
     */
    public void clearFeatureData() {
        // Mark update as complete.
        this.updatePreferences.setUpdateInProgress(false);
        
        // Remove preference data.
        this.prefsHelper.setPreference(InstalledFeaturesPreference, "");
        this.prefsHelper.setPreference(UnconfiguredFeaturesPreference, "");
    }
    
    /**
     * Load feature data for the given property name from the preference store.
     * @param preferenceName The name of the property holding the data.
     * @return The set of feature data.
     */
    private Set<FeatureData> loadFeatureData(String preferenceName) {
        String features = prefsHelper.getString(preferenceName);
        
        HashSet<FeatureData> featureDataSet = new HashSet<FeatureData>();
        
        if (PGStringUtility.isEmptyString(features)) {
            return featureDataSet;
        }
        
        String [] featureDataParts = features.split(FeatureSeparator);
        if (featureDataParts == null) {
            return featureDataSet;
        }
        
        for (String featureDataPart : featureDataParts) {
            boolean valid = false;
            if (PGStringUtility.isNonEmptyString(featureDataPart)) {
                String [] featureAndVersion = featureDataPart.split(VersionSeparator);
                if (featureAndVersion != null && featureAndVersion.length >= 2) {
                    String featureId = featureAndVersion[0];
                    String version = featureAndVersion[1];
                    
                    // Add the feature data to the set only if both the feature ID name and version are not empty strings.
                    if (PGStringUtility.isNonEmptyString(featureId) && PGStringUtility.isNonEmptyString(version)) {
                        valid = true;
                        FeatureData data = new FeatureData(featureId, version);
                        featureDataSet.add(data);
                    }
                }
            }
            
            if (!valid) {
                log.debug("Invalid preference value for: " + preferenceName 
                        + " due to value: " + features
                        + "    Offending part: " + featureDataPart);
            }
        }
        
        return featureDataSet;
    }

    /**
     * Save feature data for the given property name to the preference store.
     * @param preferenceName The name of the property holding the data.
     * @param featureDataToSave The set of feature data.
     */
    private void saveFeatureData(String preferenceName, Set<FeatureData> featureDataToSave) {
        this.updatePreferences.setUpdateInProgress(true);

        StringBuffer buf = new StringBuffer();
        
        if (featureDataToSave != null) {
            for (FeatureData data : featureDataToSave) {
                if (data.getFeatureId() != null && data.getVersion() != null) {
                    buf.append(data.getFeatureId());
                    buf.append(VersionSeparator);
                    buf.append(data.getVersion());
                    buf.append(FeatureSeparator);
                } else {
                    log.debug("Warning: failed to get feature id or version from: " + data);
                }
            }            
        }
        
        String featuresValue = buf.toString();
        prefsHelper.setPreference(preferenceName, featuresValue);
    }    
    
    /**
     * Add the given feature data to the persisted set under the given 
     * preference name without removing existing values.
     * @param preferenceName
     * @param featureData
     */
    private void addFeatureData(String preferenceName, FeatureData featureData) {
        Set<FeatureData> featureDataToSave = loadFeatureData(preferenceName);
        featureDataToSave.add(featureData);
        saveFeatureData(preferenceName, featureDataToSave);
    }
    
    /**
     * Add the new  feature data just installed to data file.
     * @param newFeatureData The feature data just installed.
     */
    public void addInstalledFeatureData(FeatureData newFeatureData) {
        PGAssert.assertNotNullParameter("newFeatureData", newFeatureData);
        // NOTE: There might be multiple new versions installed (e.g. main updater feature and publishing feature). 
        addFeatureData(InstalledFeaturesPreference, newFeatureData);
        log.debug("Recorded installed feature: " 
                + newFeatureData.getFeatureId() + " " + newFeatureData.getVersion());
    }
    
    /**
     * Add the old (now unconfigured) feature data to data file.
     * @param oldFeatureData The feature data of the old (now unconfigured) version.
     */
    public void addUnconfiguredFeatureData(FeatureData oldFeatureData) {
        PGAssert.assertNotNullParameter("oldFeatureData", oldFeatureData);
        // NOTE: There might be multiple old versions installed (e.g. main updater feature and publishing feature). 
        addFeatureData(UnconfiguredFeaturesPreference, oldFeatureData);
        log.debug("Recorded unconfigured feature: " 
                + oldFeatureData.getFeatureId() + " " + oldFeatureData.getVersion());
    }
    
    /**
     * Return the new feature data just installed from data file.
     * @return The set of new feature data just installed.
     */
    public Set<FeatureData> getInstalledFeatureData() {
        return loadFeatureData(InstalledFeaturesPreference);
    }
    
    /**
     * Return the old (now unconfigured) feature data from data file.
     * @return The set of old (now unconfigured) feature data.
     */
    public Set<FeatureData> getUnconfiguredFeatureData() {
        return loadFeatureData(UnconfiguredFeaturesPreference);
    }
}
