package org.melleno.client.model.image.keyword;

/**
 * Kind of change described by an <code>ImageKeywordModelDelta</code>.
 */
public enum ImageKeywordModelDelta$KeywordChange {
	NewKeyword,
	DeleteKeyword,
	AddKeywordToImage,
	RemoveKeywordFromImage
}
