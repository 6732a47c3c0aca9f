package org.melleno.client.update.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.update.core.ISiteFeatureReference;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeatureDependencyOrderHelper {
    private Logger log = LoggerFactory.getLogger(getClass());
    private FeatureDependencyOrder featureDependencyOrder;
    
    /**
     * Create a FeatureDependencyOrderHelper object.
     */
    public FeatureDependencyOrderHelper() {
        this.featureDependencyOrder = new FeatureDependencyOrder();
    }
    
    /**
     * Create a list of features in reverse dependency order.
     * 
     * @param features The unsorted set of features.
     * 
     * @return The sorted list of features in reverse dependency order.
     */
    public List<FeatureData> createListReverseDependencyOrdered(Collection<FeatureData> features) {
        if (features == null){
            return null;
        }
        
        List<String> order = featureDependencyOrder.getFeatureIdReverseOrder();
        return createList(features, order);
    }

    /**
     * Create a list of features in dependency order.
     * 
     * @param features The unsorted set of features.
     * 
     * @return The sorted list of features in dependency order.
     */
    public List<FeatureData> createListDependencyOrdered(Collection<FeatureData> features) {
        if (features == null){
            return null;
        }
        
        List<String> order = featureDependencyOrder.getFeatureIdOrder();
        return createList(features, order);
    }
    
    private List<FeatureData> createList(Collection<FeatureData> features, List<String> featureIdOrder) {
        Comparator<FeatureData> comparator = new FeatureDataComparator(featureIdOrder);
        List<FeatureData> featuresList = new ArrayList<FeatureData>();
        featuresList.addAll(features);
        
        Collections.sort(featuresList, comparator);
        return featuresList;
    }
    
    /**
     * Create a list of features in reverse dependency order.
     * 
     * @param features The unsorted set of features.
     * 
     * @return The sorted list of features in reverse dependency order.
     */
    public List<ISiteFeatureReference> createFeatureReferenceListReverseDependencyOrdered(Collection<ISiteFeatureReference> features) throws PGException {
        if (features == null){
            return null;
        }
        
        List<String> order = featureDependencyOrder.getFeatureIdReverseOrder();
        return createFeatureReferenceList(features, order);
    }

    /**
     * Create a list of features in dependency order.
     * 
     * @param features The unsorted set of features.
     * 
     * @return The sorted list of features in dependency order.
     */
    public List<ISiteFeatureReference> createFeatureReferenceListDependencyOrdered(Collection<ISiteFeatureReference> features) throws PGException {
        if (features == null){
            return null;
        }
        
        List<String> order = featureDependencyOrder.getFeatureIdOrder();
        return createFeatureReferenceList(features, order);
    }
    
    private List<ISiteFeatureReference> createFeatureReferenceList(Collection<ISiteFeatureReference> features, List<String> featureIdOrder) {
        Comparator<ISiteFeatureReference> comparator = new FeatureReferenceComparator(featureIdOrder);
        List<ISiteFeatureReference> featuresList = new ArrayList<ISiteFeatureReference>();
        
        featuresList.addAll(features);
        
        try {
            Collections.sort(featuresList, comparator);
            return featuresList;
        } catch (Exception anyException) {
            throw new PGException("Failed to sort features. Cause: " + anyException, anyException);
        }
    }
    
    /**
     * A Comparator that orders features in the order of the Dependency Graph of Features.
     */
    private class FeatureDataComparator extends FeatureBaseComparator implements Comparator<FeatureData> {
        /**
         * Create a FeatureDataComparator object.
         * @param featureIdOrder The order of feature ID's.
         */
        public FeatureDataComparator(List<String> featureIdOrder) {
            super(featureIdOrder);
        }
        
        /**
         * Compare two features in order of the Dependency Graph of Features.
         * @param left
         * @param right
         * @return negative, zero or positive.
         */
        @Override
        public int compare(FeatureData left, FeatureData right) {
            int leftIndex = getIndex(left);
            int rightIndex = getIndex(right);

            return super.compare(leftIndex, rightIndex);
        }

        /**
         * @param feature
         * @return The index of the given feature in the order of the Dependency Graph of Features.
         */
        protected int getIndex(FeatureData feature) {
            int index = 0;
            for (String id : getFeatureIdOrder()) {
                if (id != null && id.equals(feature.getFeatureId())) {
                    return index;
                }
                index++;
            }            
            return NotFoundIndex;
        }
    }

    /**
     * A Comparator that orders features in the order of the Dependency Graph of Features.
     */
    private class FeatureReferenceComparator extends FeatureBaseComparator implements Comparator<ISiteFeatureReference> {
        /**
         * Create a FeatureReferenceComparator object.
         * @param featureIdOrder The order of feature ID's.
         */
        public FeatureReferenceComparator(List<String> featureIdOrder) {
            super(featureIdOrder);
        }
        
        /**
         * Compare two features in order of the Dependency Graph of Features.
         * @param left
         * @param right
         * @return negative, zero or positive.
         */
        @Override
        public int compare(ISiteFeatureReference left, ISiteFeatureReference right) {
            int leftIndex = getIndex(left);
            int rightIndex = getIndex(right);

            return super.compare(leftIndex, rightIndex);
        }

        /**
         * @param feature
         * @return The index of the given feature in the order of the Dependency Graph of Features.
         */
        protected int getIndex(ISiteFeatureReference feature) {
            int index = 0;
            try {
                for (String id : getFeatureIdOrder()) {
                    if (id != null && id.equals(feature.getVersionedIdentifier().getIdentifier())) {
                        return index;
                    }
                    index++;
                }            
                return NotFoundIndex;
            } catch (CoreException coreException) {
                log.error(coreException.getMessage(),coreException);
                throw new PGException("Failed to get feature id for comparison:" + feature + " Cause: " + coreException, coreException); 
            }
        }
    }
    
    /**
     * A base class that provides common code for the two types of Comparators used to sort features.
     */
    private abstract class FeatureBaseComparator {
        // Constants
        protected static final int NotFoundIndex = -1;
        
        private List<String> featureIdOrder;
        
        public FeatureBaseComparator(List<String> featureIdOrder) {
            this.featureIdOrder = featureIdOrder;
        }        
        
        public List<String> getFeatureIdOrder() {
            return featureIdOrder;
        }
        
        protected int compare(int leftIndex, int rightIndex) {
            int rval = 0;
            if (leftIndex == NotFoundIndex && rightIndex == NotFoundIndex) {
                rval = 0;
            } else if (leftIndex == NotFoundIndex) {
                rval = 1;
            } else if (rightIndex == NotFoundIndex) {
                rval = -1;
            } else if (leftIndex > rightIndex) {
                rval = 1;
            } else if (leftIndex < rightIndex) {
                rval = -1;
            } else {
                rval = 0;
            }
            
            return rval;
        }        
    }
}
