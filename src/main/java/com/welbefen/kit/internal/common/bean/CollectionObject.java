/*
 * Describes one collected item as a mutable serializable record. It holds identifiers for the
 * entry and its source message, the message and content types, the sender and timestamp, and
 * whichever file, link, app or media details apply. Getters and setters pass values through
 * untouched, with no cross-field checks, so unused fields stay null, 0 or false. Identity is the
 * id field alone, through equals.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;

import java.io.Serializable;

public class CollectionObject implements Serializable {

	/**
	 * Explicit so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 8658404041665919374L;

	/**
	 * Sole input to equals; two records with the same id count as the same item even if every
	 * other field differs.
	 */
	private int id;
	/**
	 * Separate from both id and message_id and not part of equality.
	 */
	private int waterlineId;
	private String conversation_id;
	/**
	 * 消息ID
	 */
	private int message_id;
	/**
	 * 消息类型
	 */
	private String message_type;
	/**
	 * 消息内容类型
	 */
	private String content_type;
	/**
	 * 消息创建时间
	 */
	private String created_at;
	/**
	 * 消息创建用户id
	 */
	private int sender_id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 下载url
	 */
	private String download_url;
	/**
	 * 图片url
	 */
	private String thumbnail_url;
	/**
	 * 企业网盘文件Id
	 */
	private String boxFileId;
	/**
	 * 文件名称
	 */
	private String file_name;
	/**
	 * 文件大小
	 */
	private int file_size;
	/**
	 * 文件id
	 */
	private int file_id;
	/**
	 * 应用类型
	 */
	private String app_type;
	/**
	 * 应用系统url
	 */
	private String app_url;
	/**
	 * 文件打开预览url
	 */
	private String open_preview_url;
	/**
	 * 文件的OWA打开URL
	 */
	private String owa_url;
	/**
	 * The only field of a project-defined type; the getter and setter hand over the same
	 * reference, so changes made through it show up in this record.
	 */
	private MXChatMessageGraphRuby graph;
	/**
	 * 链接url
	 */
	private String url;

	/**
	 * duration is an int with no unit fixed here and reads 0 when never set.
	 */
	private int duration;

	/**
	 * 是否安全保险箱
	 */
	private boolean safe_deposit_box;
	/**
	 * showAtList starts false, as do safe_deposit_box and every other boolean here.
	 */
	private boolean showAtList;

	/**
	 * Returns true only for another CollectionObject with the same id; a null argument or any
	 * other type fails the instanceof test and gives false. Because the match ignores message_id,
	 * title and the rest, List.contains, indexOf and remove locate an entry by id alone. Two
	 * distinct records that both still hold the default id 0 therefore match each other.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CollectionObject && this.getId() == ((CollectionObject) o).getId();
	}

	public String getApp_type() {
		return app_type;
	}

	public String getApp_url() {
		return app_url;
	}

	public String getBoxFileId() {
		return boxFileId;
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

	public String getDownload_url() {
		return download_url;
	}

	public int getDuration() {
		return duration;
	}

	public int getFile_id() {
		return file_id;
	}

	public String getFile_name() {
		return file_name;
	}

	public int getFile_size() {
		return file_size;
	}

	public MXChatMessageGraphRuby getGraph() {
		return graph;
	}

	public int getId() {
		return id;
	}

	public int getMessage_id() {
		return message_id;
	}

	public String getMessage_type() {
		return message_type;
	}

	public String getOpen_preview_url() {
		return open_preview_url;
	}

	public String getOwa_url() {
		return owa_url;
	}

	public int getSender_id() {
		return sender_id;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getWaterlineId() {
		return waterlineId;
	}

	public boolean isSafe_deposit_box() {
		return safe_deposit_box;
	}

	public boolean isShowAtList() {
		return showAtList;
	}

	public void setApp_type(String app_type) {
		this.app_type = app_type;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public void setBoxFileId(String boxFileId) {
		this.boxFileId = boxFileId;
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

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setFile_id(int file_id) {
		this.file_id = file_id;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public void setGraph(MXChatMessageGraphRuby graph) {
		this.graph = graph;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public void setOpen_preview_url(String open_preview_url) {
		this.open_preview_url = open_preview_url;
	}

	public void setOwa_url(String owa_url) {
		this.owa_url = owa_url;
	}

	public void setSafe_deposit_box(boolean safe_deposit_box) {
		this.safe_deposit_box = safe_deposit_box;
	}

	public void setSender_id(int sender_id) {
		this.sender_id = sender_id;
	}

	public void setShowAtList(boolean showAtList) {
		this.showAtList = showAtList;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWaterlineId(int waterlineId) {
		this.waterlineId = waterlineId;
	}
}
