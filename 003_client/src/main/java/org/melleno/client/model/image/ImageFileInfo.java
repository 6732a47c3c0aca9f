package org.melleno.client.model.image;

import java.util.HashSet;
import java.util.Set;

import org.melleno.client.model.persistence.PersistentBase;

/**
 * The file on disk behind one or more images: its path and the MD5 digest of its content.
 */
public class ImageFileInfo extends PersistentBase implements IImageFileInfo {

	private static final long serialVersionUID = 1L;

	private String filePath;

	private byte[] imageDigest;

	private Set<Image> images = new HashSet<Image>();

	@Override
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public byte[] getImageDigest() {
		return imageDigest;
	}

	public void setImageDigest(byte[] imageDigest) {
		this.imageDigest = imageDigest;
	}

	public void setImages(Set<Image> images) {
		this.images = images;
	}

	@Override
	public IImage[] listImages() {
		return images.toArray(new IImage[images.size()]);
	}
}
