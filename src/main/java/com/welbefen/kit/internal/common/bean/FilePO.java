/*
 * Holds the data for one file as a mutable bean: identifiers, names, URLs, a local path, size,
 * status, timestamps and flags, each in a private field with a plain getter and setter. It extends
 * AbstractPO and pins a fixed serialVersionUID. Besides data it keeps a DownloadObserver reference
 * and a timeout, which start as null and Long.MAX_VALUE. No method checks or converts a value, so
 * every setter stores null, negative or empty input exactly as given.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.core.downloader.DownloadObserver;

public class FilePO extends AbstractPO {

	private static final long serialVersionUID = -7090482257907281036L;

	private String original_type;

	private String catalog;

	private String content_type;

	private String download_url;

	private String file_pointer;

	private String fingerprint;

	private String group_id;

	private String icon;

	/**
	 * Separate from file_id and original_id; nothing in this class keeps these identifiers in
	 * step.
	 */
	private int id;

	private String local_file_path;

	private String name;

	private String original_id;

	private String owa_url;

	private String preview_url;

	/**
	 * Held as a long with no range check, so a negative size passes through setSize unchanged.
	 */
	private long size;

	private FileStatus status;

	private String thumbnail_url;

	private String type;

	private String api_url;

	/**
	 * The class only stores and returns this observer and never calls it; getListener hands back
	 * the same reference that setListener was given.
	 */
	private DownloadObserver listener;

	/**
	 * A long, while created_at and update_at are Strings, so the timestamps come in two forms that
	 * this class never converts between.
	 */
	private long download_at;

	/**
	 * Starts false, so a file whose setOriginal_image is never called reads false.
	 */
	private boolean original_image = false;

	private boolean is_followed_by;

	private int file_id;

	/**
	 * Defaults to Long.MAX_VALUE, so a file whose setTimeout is never called reports
	 * 9223372036854775807 from timeout().
	 */
	private long timeout = Long.MAX_VALUE;

	private String description;

	private String open_preview_url;

	private int creator_id;

	private String created_at;

	private String conversation_id;

	private String access_control;

	private String update_at;

	private int update_count;

	/**
	 * @return the access_control
	 */
	public String getAccess_control() {
		return access_control;
	}

	public String getApi_url() {
		return api_url;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getContent_type() {
		return content_type;
	}

	public String getConversation_id() {
		return conversation_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public int getCreator_id() {
		return creator_id;
	}

	public String getDescription() {
		return description;
	}

	public long getDownload_at() {
		return download_at;
	}

	public String getDownload_url() {
		return download_url;
	}

	public int getFile_id() {
		return file_id;
	}

	public String getFile_pointer() {
		return file_pointer;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public DownloadObserver getListener() {
		return listener;
	}

	public String getLocal_file_path() {
		return local_file_path;
	}

	public String getName() {
		return name;
	}

	public String getOpen_preview_url() {
		return open_preview_url;
	}

	public String getOriginal_id() {
		return original_id;
	}

	public String getOriginal_type() {
		return original_type;
	}

	public String getOwa_url() {
		return owa_url;
	}

	public String getPreview_url() {
		return preview_url;
	}

	public long getSize() {
		return size;
	}

	public FileStatus getStatus() {
		return status;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the update_at
	 */
	public String getUpdate_at() {
		return update_at;
	}

	/**
	 * @return the update_count
	 */
	public int getUpdate_count() {
		return update_count;
	}

	/**
	 * The name repeats the field name after the boolean "is" prefix; it reads is_followed_by and
	 * nothing else.
	 */
	public boolean isIs_followed_by() {
		return is_followed_by;
	}

	public boolean isOriginal_image() {
		return original_image;
	}

	/**
	 * @param access_control
	 *            the access_control to set
	 */
	public void setAccess_control(String access_control) {
		this.access_control = access_control;
	}

	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public void setConversation_id(String conversation_id) {
		this.conversation_id = conversation_id;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setCreator_id(int creator_id) {
		this.creator_id = creator_id;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_at(long download_at) {
		this.download_at = download_at;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public void setFile_pointer(String file_pointer) {
		this.file_pointer = file_pointer;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_followed_by(boolean is_followed_by) {
		this.is_followed_by = is_followed_by;
	}

	public void setListener(DownloadObserver listener) {
		this.listener = listener;
	}

	public void setLocal_file_path(String local_file_path) {
		this.local_file_path = local_file_path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpen_preview_url(String open_preview_url) {
		this.open_preview_url = open_preview_url;
	}

	public void setOriginal_id(String original_id) {
		this.original_id = original_id;
	}

	public void setOriginal_image(boolean original_image) {
		this.original_image = original_image;
	}

	public void setOriginal_type(String original_type) {
		this.original_type = original_type;
	}

	public void setOwa_url(String owa_url) {
		this.owa_url = owa_url;
	}

	public void setPreview_url(String preview_url) {
		this.preview_url = preview_url;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setStatus(FileStatus status) {
		this.status = status;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	/**
	 * Writes the value that only timeout() reads; this class declares no getTimeout.
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param update_at
	 *            the update_at to set
	 */
	public void setUpdate_at(String update_at) {
		this.update_at = update_at;
	}

	/**
	 * @param update_count
	 *            the update_count to set
	 */
	public void setUpdate_count(int update_count) {
		this.update_count = update_count;
	}

	/**
	 * The only reader for timeout. It has no get prefix, so JavaBeans introspection does not see
	 * it as the getter for a property.
	 */
	public long timeout() {
		return timeout;
	}

}
