/*
 * Records one keyword change: which kind of change it was, plus whichever of the keyword, its name
 * and the affected image apply. There are no setters, so a delta cannot change after construction,
 * and any field the chosen constructor does not take stays null; readers should check
 * getWhichChange before relying on the others.
 */
package org.melleno.client.model.image.keyword;

import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.IImage;

/**
 * Delta that is generated on changes that involve a keyword.
 */
public class ImageKeywordModelDelta implements IModelDelta {
	
	private IImageKeyword imageKeyword;
	private ImageKeywordModelDelta$KeywordChange whichChange;
	private IImage affectedImage;
	/**
	 * Holds the name as passed when the delta was built, kept apart from the keyword object
	 * itself.
	 */
	private String keywordName;
	
	public ImageKeywordModelDelta(IImageKeyword imageKeyword, String keywordName,
			ImageKeywordModelDelta$KeywordChange whichChange) {
		this.imageKeyword = imageKeyword;
		this.keywordName = keywordName;
		this.whichChange = whichChange;
	}

	public ImageKeywordModelDelta(IImageKeyword imageKeyword, String keywordName,
			ImageKeywordModelDelta$KeywordChange whichChange, IImage affectedImage) {
		this.imageKeyword = imageKeyword;
		this.keywordName = keywordName;
		this.whichChange = whichChange;
		this.affectedImage = affectedImage;
	}

	/**
	 * For changes to an image as a whole, so the keyword and its name stay null.
	 */
	public ImageKeywordModelDelta(ImageKeywordModelDelta$KeywordChange whichChange, IImage affectedImage) {
		this.whichChange = whichChange;
		this.affectedImage = affectedImage;
	}

	public ImageKeywordModelDelta$KeywordChange getWhichChange() {
		return whichChange;
	}

	public IImageKeyword getImageKeyword() {
		return imageKeyword;
	}

	public IImage getAffectedImage() {
		return affectedImage;
	}
	
	public String getKeywordName() {
		return keywordName;
	}

}
