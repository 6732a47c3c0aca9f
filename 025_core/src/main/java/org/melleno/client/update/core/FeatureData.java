package org.melleno.client.update.core;

import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.VersionedIdentifier;

/**
 * The ID and version of an Eclipse feature, as recorded in the preferences
 * while an update is in progress. Equal when ID and version are equal.
 */
public class FeatureData {

    private String featureId;
    private String version;

    /**
     * Create a FeatureData object for the given feature.
     * @param feature The feature.
     */
    public FeatureData(IFeature feature) {
        VersionedIdentifier versionedIdentifier = feature.getVersionedIdentifier();
        this.featureId = versionedIdentifier.getIdentifier();
        this.version = new FeatureConverter().getVersionString(versionedIdentifier);
    }

    /**
     * Create a FeatureData object.
     * @param featureId The feature ID.
     * @param version The feature version.
     */
    public FeatureData(String featureId, String version) {
        this.featureId = featureId;
        this.version = version;
    }

    public String getFeatureId() {
        return featureId;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FeatureData)) {
            return false;
        }
        FeatureData other = (FeatureData) object;
        return (featureId == null ? other.featureId == null : featureId.equals(other.featureId))
                && (version == null ? other.version == null : version.equals(other.version));
    }

    @Override
    public int hashCode() {
        return (featureId == null ? 0 : featureId.hashCode()) * 31 + (version == null ? 0 : version.hashCode());
    }

    @Override
    public String toString() {
        return featureId + " " + version;
    }
}
