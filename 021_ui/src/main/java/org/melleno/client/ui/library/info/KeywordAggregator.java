package org.melleno.client.ui.library.info;

import java.util.Arrays;
import java.util.HashSet;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGThreadBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aggregates the keywords for a set of images, adding each row of keywords to 
 * a given listener.
 * 
 *  
 */
public final class KeywordAggregator extends PGThreadBase {
	
	/**
	 * Logger
	 */
	private Logger log = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * The set of image handles to run the query for
	 */
	private final IImageHandle[] imageHandles;
	
	/**
	 * Listener
	 */
	private KeywordsConsumer listener;
	
	/**
	 * Aggregated keyword names
	 */
	private HashSet keywordNames = new HashSet();
	
	/**
	 * The aggregation batch size; leads to multiple query method calls.
	 */
	private static final int BATCH_SIZE = 500;
	
	/**
	 * Constructor
	 * 
	 * @param imageHandles non-null set of image handles
	 * @param listener listener
	 */
	public KeywordAggregator(
			final IImageHandle[] imageHandles,
			final KeywordsConsumer listener) {
		PGAssert.assertNotNullParameter("imageHandles", imageHandles);
		PGAssert.assertNotNullParameter("listener", listener);					
		
		this.imageHandles = imageHandles;
		this.listener = listener;
	}
		
	/**
	 * Aggregates the keywords in batches and passes the results to the listener.
	 */
	protected final void runImpl() {		
		//Initially aggregate in batches of handles	
		boolean anyChanges = false;
		int batchCounter = 0;
		
		while ((batchCounter * BATCH_SIZE) < imageHandles.length) {		
			int startIndex = batchCounter * BATCH_SIZE;
			int endIndex = Math.min(startIndex + BATCH_SIZE, imageHandles.length);			
			
			log.trace("Aggregating keywords for image batch [ {} ].", batchCounter);
			boolean changed = 
				(Boolean) PGCore.getInstance().getModel().doInTransaction(
						new KeywordAggregationWork(this, startIndex, endIndex));			
			
			//Check for interrupt requests
			if (isStopRequested()) {
				log.trace("Stopping keyword aggregation due to thread stop request.");
				return;
			}
			
			//Broadcast the results
			if (changed) {
				anyChanges = true;
				HashSet copy = (HashSet) keywordNames.clone();
				listener.acceptKeywords(copy);
			}
			
			batchCounter++;
		}
		
		//For empty image lists, send an empty set to the listener 
		//so that it updates its display
		if (!anyChanges) {
			listener.acceptKeywords(new HashSet());
		}		
		
		log.trace("Finished keyword aggregation for all images. " +
				"Total of [ {} ] keyword names aggregated.", keywordNames.size());
	}
	
	/**
	 * Collect all keywords associated with the main image model
	 * into this aggregator
	 * 
	 * @param model non-null main application model
	 * @param startIndex the index of the first image handle to include
	 * @param endIndex the index after the last image handle to include
	 * @return true if new keyword names were added
	 */
	protected final boolean collectKeywords(final IModel model, 
										final int startIndex, 
										final int endIndex) {
		boolean dataChanged = false;
		
		//Collect names in this batch
		IImageHandle[] handleSubset = 
			Arrays.copyOfRange(imageHandles, startIndex, endIndex);
		
		//Aggregate keyword names
		IImageKeyword[] keywords = model.getImageKeywordManager().listKeywords(handleSubset);
		for (int n = 0; n < keywords.length; n++) {		
			IImageKeyword keyword = keywords[n];
			
			//Keep track of when the actual set contents change
			String name = keyword.getName();
			boolean changed = keywordNames.add(name);
			dataChanged |= changed;
		}				
		
		return dataChanged;
	}	
}
