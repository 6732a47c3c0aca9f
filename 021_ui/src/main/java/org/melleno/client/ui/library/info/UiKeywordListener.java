package org.melleno.client.ui.library.info;

import java.util.Set;

import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.ui.PGUI;

/**
 * Called when the keywords list has been changed due to the current selection.
 * 
 */
public class UiKeywordListener implements KeywordsConsumer {
	
	/**
	 * Parent view section
	 */
	TagEditorSection keywordsSection;
	
	/**
	 * Constructor without a parent view section
	 */
	public UiKeywordListener() {
	}
	
	/**
	 * Constructor
	 * 
	 * @param keywordsSection reference to the keywords section
	 */
	UiKeywordListener(final TagEditorSection keywordsSection) {
		this.keywordsSection = keywordsSection;
	}		
	
	/**
	 * @return a namespace snapshot for the give namespace id
	 *   or null if no match is available
	 * 
	 * @param namespaceId the namespace id to look for
	 * @param namespaceList the namespace list
	 */
	private static IImagePropertyNamespace findNamespace(final String namespaceId, final IImagePropertyNamespace[] namespaceList){
		IImagePropertyNamespace foundNs = null;
		
		//Loop looking for a match
		if (namespaceList != null)
			for (IImagePropertyNamespace ns : namespaceList)
				if (ns != null && ns.getNamespaceId() != null && ns.getNamespaceId().equals(namespaceId)) {
					foundNs = ns;
					break;
				}
		
		return foundNs;
	}	


	/**
	 * {@inheritDoc}
	 */
	public void acceptKeywords(Set keywordNames) {		
		//Display the keywords as part of the UI update		
		keywordsSection.logger.trace("Received {} keyword names.", keywordNames.size());
		
		//Marshal the update to the UI thread
		PGUI.getInstance().asyncExec(new KeywordNodeUpdate(this, keywordNames));
	}
}
