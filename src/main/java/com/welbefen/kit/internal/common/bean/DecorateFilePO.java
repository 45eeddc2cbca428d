/*
 * Adds list-view state to FilePO (a checked flag, a creator name and a FileStatus) and builds a
 * string key from its image and download URLs.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;

public class DecorateFilePO extends FilePO {
	/**
	 * 文件选中状态
	 */
	private boolean isChecked = false;
	/**
	 * 文件创建者
	 */
	private String fileCreator;

	/**
	 * 文件状态
	 */
	private FileStatus fileStatus;

	public String getFileCreator() {
		return fileCreator;
	}

	public FileStatus getFileStatus() {
		return fileStatus;
	}

	/**
	 * Uses the download URL as the shown image for originals, otherwise the thumbnail URL plus
	 * /1280x1280, then folds it and the download URL with multiplier 31, a null counting as 1; a
	 * null thumbnail still gives the text null/1280x1280.
	 */
	public String hashString() {
		String download_url = this.getDownload_url();
		String picForShow;
		if (this.isOriginal_image()) {
			picForShow = this.getDownload_url();
		} else {
			picForShow = this.getThumbnail_url() + "/1280x1280";
		}
		int result = 1;
		result = 31 * result + (picForShow == null ? 1 : picForShow.hashCode());
		result = 31 * result + (download_url == null ? 1 : download_url.hashCode());
		return Integer.toString(result);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setFileCreator(String fileCreator) {
		this.fileCreator = fileCreator;
	}

	public void setFileStatus(FileStatus fileStatus) {
		this.fileStatus = fileStatus;
	}

}
