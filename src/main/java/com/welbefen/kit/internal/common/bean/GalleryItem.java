/*
 * Holds one gallery entry: its id, a thumbnail id, storage and thumbnail paths, a MIME type, a
 * length, and original and checked flags. Identity rests on id alone, because equals and hashCode
 * both use only that field. Two items with the same id therefore match in sets and list lookups
 * even when their paths or flags differ.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.Objects;

public class GalleryItem implements Serializable {

	private String id;

	private String thum_id;

	private String sdcardPath;

	private String sdcardThumbnailPath;

	private String editThumbnailPath;

	private String mimeType;

	private long length;

	private boolean isOriginal = false;

	private boolean isChecked = false;

	@Override
	public boolean equals(Object o) {
		// Any object that is not a GalleryItem, including null, gives false. Two items whose ids
		// are both null count as equal, because Objects.equals(null, null) is true.
		if (o instanceof GalleryItem) {
			GalleryItem item = (GalleryItem) o;

			if (Objects.equals(item.getId(), id))
				return true;
			else
				return false;

		} else
			return false;

	}

	public String getEditThumbnailPath() {
		return editThumbnailPath;
	}

	public String getId() {
		return id;
	}

	public long getLength() {
		return length;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getSdcardPath() {
		return sdcardPath;
	}

	public String getSdcardThumbnailPath() {
		return sdcardThumbnailPath;
	}

	public String getThum_id() {
		return thum_id;
	}

	@Override
	public int hashCode() {
		// Objects.hash(id) gives 31 + id.hashCode(), or 31 for a null id, which keeps it
		// consistent with equals.
		return Objects.hash(id);
	}

	public boolean isChecked() {
		return isChecked;

	}

	public boolean isOriginal() {
		return isOriginal;
	}

	/**
	 * The flag plays no part in equals or hashCode, so it can be toggled while the item sits in a
	 * HashSet.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setEditThumbnailPath(String editThumbnailPath) {
		this.editThumbnailPath = editThumbnailPath;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public void setSdcardPath(String sdcardPath) {
		this.sdcardPath = sdcardPath;
	}

	public void setSdcardThumbnailPath(String sdcardThumbnailPath) {
		this.sdcardThumbnailPath = sdcardThumbnailPath;
	}

	public void setThum_id(String thum_id) {
		this.thum_id = thum_id;
	}

	@Override
	public String toString() {
		// Shows only sdcardPath and mimeType, for example {sdcardPath='/a.jpg',
		// mimeType='image/jpeg'}; id is left out even though it decides equality.
		return "{" + "sdcardPath='" + sdcardPath + '\'' + ", mimeType='" + mimeType + '\'' + '}';
	}
}
