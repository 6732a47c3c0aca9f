package org.melleno.client.ui.library.info;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

/**
 * Encapsulates details for a background keyword aggregation task.
 *  
 */
final class KeywordAggregationWork implements ITransactionalWorkTyped {
	
	/**
	 * Aggregator
	 */
	private KeywordAggregator aggregator;
	
	/**
	 * Starting index
	 */
	private final int startIndex;
	
	/**
	 * Ending index
	 */
	private final int endIndex;
	
	/**
	 * Constructor
	 * 
	 * @param aggregator the aggregator collecting the keywords
	 * @param startIndex start image handle index
	 * @param endIndex end image handle index
	 */
	KeywordAggregationWork(
			final KeywordAggregator aggregator,
			final int startIndex,
			final int endIndex) {
		this.aggregator = aggregator;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}
	
	/**
	 * Generate the work for the image keyword aggregation
	 * 
	 * @param model current model
	 */
	private Boolean aggregateBatch(IModel model) {
		boolean changed = aggregator.collectKeywords(model, startIndex, endIndex);
		
		return changed;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object doInTransaction(IModel model) {			
		return aggregateBatch(model);		
	}

}
