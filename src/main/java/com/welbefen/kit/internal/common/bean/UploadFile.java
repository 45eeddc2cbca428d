/*
 * Describes one file to upload: the File itself, a display name, a FileType, a form id, image URI
 * strings, a resource URL, a resolution array and an original-image flag. The constructors set
 * only file, and optionally fileName; every other value arrives through setters. getFingerprint is
 * the one method that does work: on every call it reads the whole file again to compute an MD5 hex
 * digest.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileType;

import java.io.File;
import java.io.Serializable;

public class UploadFile implements Serializable {

	private static final long serialVersionUID = 8147467567907256005L;

	private File file;

	private String fileName;

	private FileType fileType;

	private String formId;

	private String imageUris;

	private String imageThumbnailUris;

	public boolean isOriginal_image() {
		return original_image;
	}

	public void setOriginal_image(boolean original_image) {
		this.original_image = original_image;
	}

	private boolean original_image = false;

	private String resUrl;

	/**
	 * Stored and returned as the same array, so later changes a caller makes to it show through
	 * here.
	 */
	private int[] resolution;

	public UploadFile() {
		super();
	}

	public UploadFile(File file) {
		super();
		this.file = file;
	}

	public UploadFile(String fileName, File file) {
		// Runs the File constructor first, so file is set before fileName.
		this(file);
		this.fileName = fileName;
	}

	/**
	 * The MD5 of the file's content in hex (null without a readable file); the cloud disk uses it
	 * as the upload's uuid.
	 */
	public String getFingerprint() {
		// Gives null for a null file, a missing path or a directory before any stream is opened.
		if (file == null || !file.isFile()) {
			return null;
		}
		try (java.io.InputStream in = new java.io.FileInputStream(file)) {
			java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			// Reads in 8192-byte chunks; read returns -1 at end of file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
				// characters. A negative byte such as -1 prints as "ff" because the formatter
				// treats it as unsigned.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Read and digest failures also give null, so a caller cannot tell them apart from the
			// no-file case.
			return null;
		}
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return fileName;
	}

	public FileType getFileType() {
		return fileType;
	}

	public String getFormId() {
		return formId;
	}

	public String getImageThumbnailUris() {
		return imageThumbnailUris;
	}

	public String getImageUris() {
		return imageUris;
	}

	public String getResUrl() {
		return resUrl;
	}

	public int[] getResolution() {
		return resolution;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setImageThumbnailUris(String imageThumbnailUris) {
		this.imageThumbnailUris = imageThumbnailUris;
	}

	public void setImageUris(String imageUris) {
		this.imageUris = imageUris;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public void setResolution(int[] resolution) {
		this.resolution = resolution;
	}
}
