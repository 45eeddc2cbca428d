/*
 * Carries up to three URLs for one image (thumbnail, normal and original), a listener whose three
 * callbacks match those three URLs, a file id, a message id and two flags. Nothing here calls the
 * listener; it is only stored and returned.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ImageUrl implements Serializable {

	private String thumbnailUrl;

	private String normalUrl;

	private String orignalUrl;

	private ImageUrlLoadedListener listener;

	private int mxFileId;

	/**
	 * Starts at -1, so an object whose setMessage_id is never called reads -1 rather than 0.
	 */
	private int message_id = -1;

	private boolean original_image = false;

	private boolean isUpload = false;

	private static final long serialVersionUID = -4698135291020300379L;

	public ImageUrlLoadedListener getListener() {
		return listener;
	}

	public int getMessage_id() {
		return message_id;
	}

	public int getMxFileId() {
		return mxFileId;
	}

	public String getNormalUrl() {
		return normalUrl;
	}

	public String getOrignalUrl() {
		return orignalUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * Builds a key from normalUrl and orignalUrl only, using the 31-multiplier scheme but counting
	 * a null as 1. With both null the result is 31*(31*1+1)+1 = 993, returned as "993".
	 * thumbnailUrl and the other fields have no effect, and different URL pairs can produce the
	 * same string.
	 */
	public String hashString() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((normalUrl == null) ? 1 : normalUrl.hashCode());
		result = prime * result + ((orignalUrl == null) ? 1 : orignalUrl.hashCode());
		return Integer.toString(result);
	}

	public boolean isOriginal_image() {
		return original_image;
	}

	public boolean isUpload() {
		return isUpload;
	}

	public void setListener(ImageUrlLoadedListener listener) {
		this.listener = listener;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setMxFileId(int mxFileId) {
		this.mxFileId = mxFileId;
	}

	public void setNormalUrl(String normalUrl) {
		this.normalUrl = normalUrl;
	}

	public void setOriginal_image(boolean original_image) {
		this.original_image = original_image;
	}

	public void setOrignalUrl(String orignalUrl) {
		this.orignalUrl = orignalUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	public interface ImageUrlLoadedListener {

		public void onNormalUrlLoaded(String url);

		public void onOrgnalUrlLoaded(String url);

		public void onThumbnailUrlLoaded(String url);
	}

}
