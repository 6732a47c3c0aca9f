package org.melleno.client.update.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeatureDependencyOrder {
    public static final String MainFeatureId = "org.melleno.client.main.feature";
    public static final String PublishingFeatureId = "org.melleno.client.service.publishing.feature";
    
    private ArrayList<String> featureIdOrder = new ArrayList<String>();
    private ArrayList<String> featureIdReverseOrder = new ArrayList<String>();
    
    /**
     * Create a FeatureDependencyOrder object.
     */
    public FeatureDependencyOrder() {
        createOrder();
        createReverse();
    }
    
    private void createOrder() {
        // Publishing has a dependency on Main.
        featureIdOrder.add(MainFeatureId);
        featureIdOrder.add(PublishingFeatureId);
    }
    
    public String getMainFeatureId() {
        return MainFeatureId;
    }
    
    private void createReverse() {
        featureIdReverseOrder = (ArrayList<String>) featureIdOrder.clone();
        Collections.reverse(featureIdReverseOrder);
    }
    
    /**
     * Get the feature id's in dependency order.
     * 
     * @return An ordered (clone) list of feature id's.
     */
    public List<String> getFeatureIdOrder() {
        return (List<String>) featureIdOrder.clone();
    }
    
    /**
     * Get the feature id's in reverse dependency order.
     * 
     * @return An ordered (clone) list of feature id's.
     */
    public List<String> getFeatureIdReverseOrder() {
        return (List<String>) featureIdReverseOrder.clone();
    }
}
