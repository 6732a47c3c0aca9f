package org.melleno.client.model.image.keyword;

import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IImageHandle;

public interface IImageKeywordManager {
	
	/**
	 * Maximum name length of a <code>Keyword</code>.
	 * 
	 */
	public static final int MAX_KEYWORD_NAME_LENGTH = 64;
	
	/**
	 * Creates the <code>Keyword</code> with the specified name.
	 * 
	 * @param keywordName the name of the keyword
	 * @return created <code>Keyword</code>
	 */
	IImageKeyword createKeyword(String keywordName);
	
	/**
	 * Deletes the <code>Keyword</code> and its image associations.
	 * 
	 * @param keyword the <code>Keyword</code> to delete
	 */
	void deleteKeyword(IImageKeyword keyword);
	
	/**
	 * Lists all the <code>Keywords</code>
	 * 
	 * @return an array of every keyword
	 */
	IImageKeyword[] listAllKeywords();
	
	/**
	 * List the <code>Keywords</code> for this list of handles.
	 * Does not include <code>Keywords</code> for <code>IImageHandle</code>s
	 * that are not actually <code>Image</code>s.
	 * 
	 * @param handles the array of imageHandles from whose Image the Keywords will be retrieved
	 * @return the array of Image <code>Keywords</code> associated with the images
	 */
	IImageKeyword[] listKeywords(IImageHandle[] handles);
	
	/**
	 * Finds the <code>Keyword</code> with the specified id.
	 * 
	 * @param keywordId identifies the <code>Keyword</code>
	 * @return the <code>Keyword</code>. Returns null if the <code>Keyword</code> is not found
	 */
	IImageKeyword findKeyword(long keywordId);
	
	/**
	 * Finds the <code>Keyword</code> with the specified string.
	 * 
	 * @param keywordName
	 * @return the <code>Keyword</code>. Returns null if the <code>Keyword</code> is not found
	 */
	IImageKeyword findKeyword(String keywordName);
	
	/**
	 * Adds the keyword to the specified <code>Image</code>
	 * 
	 * @param keyword
	 * @param image
	 */
	void addKeyword(IImageKeyword keyword, IImage image);
	
	/**
	 * Removes the keyword from the specified <code>Image</code>
	 * 
	 * @param keyword
	 * @param image
	 */
	void removeKeyword(IImageKeyword keyword, IImage image);
	
	/**
	 * Removes all keywords from the specified <code>Image</code>
	 * 
	 * @param image
	 */
	void removeKeywords(IImage image);
	
	/**
	 * List all keywords associated with the image
	 * 
	 * @param image the image that we are looking for keywords for
	 * 
	 * @return all of the Keywords that are associated with the image
	 */
	IImageKeyword[] listKeywords(IImage image);
	
	/**
	 * List the id's of all keywords associated with the image
	 * 
	 * @param image the image that we are looking for keywords for
	 * 
	 * @return the array of <code>Keyword</code> ids that match
	 */
	Long[] getKeywordIds(IImage image);
	
	/**
	 * List the id's of all images associated with the keyword
	 * 
	 * @param keyword the keyword that we are looking for images for
	 * 
	 * @return all of the images Ids that are associated with the keyword
	 */
	Long[] getImageIds(IImageKeyword keyword);

}
