package org.melleno.client.ui.library.info;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.melleno.client.ui.infrastructure.widgets.tag.ImageKeywordDisplayNode;

final class KeywordNodeUpdate implements Runnable {
	
	/**
	 * Listener
	 */
	private UiKeywordListener listener;
	
	/**
	 * Set of keyword names to display
	 */
	private final Set keywords;
	
	/**
	 * Constructor
	 * 
	 * @param listener listener
	 * @param keywords set of keywords to display
	 */
	KeywordNodeUpdate(final UiKeywordListener listener, final Set keywords) {
		this.listener = listener;
		this.keywords = keywords;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		//Wrap the Keywords as nodes
	    Set<ImageKeywordDisplayNode> keywordNodes = 
	    	new HashSet<ImageKeywordDisplayNode>();	    
	    
	    //Wrap the display names as nodes
	    Iterator nameIt = keywords.iterator();
	    while (nameIt.hasNext()) {
	    	String displayName = (String) nameIt.next();
	    	
	    	//Create a display node wrapping this name
	    	ImageKeywordDisplayNode keywordNode = new ImageKeywordDisplayNode(displayName, true /*readOnly*/);
	    	
	    	//Add it to the display set
	    	keywordNodes.add(keywordNode);
	    }
	    
		//Display the set of nodes 
		listener.keywordsSection.displayKeywords(keywordNodes);
	}
}
