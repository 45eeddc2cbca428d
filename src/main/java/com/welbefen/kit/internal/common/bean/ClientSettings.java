/*
 * Holds a flat set of client feature switches and numeric limits as plain mutable fields. Each
 * field has a getter and setter that return or store the value unchanged. No method reads another
 * field or checks its argument, so the meaning and range of every value is left to whoever reads
 * it. Every field is a primitive, so an instance serializes with no nested references, and a fresh
 * instance carries the defaults from the field initializers.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class ClientSettings implements Serializable {

	/**
	 * Fixed explicitly so stored serialized instances still deserialize after compatible field
	 * changes; changing the number makes earlier serialized objects unreadable.
	 */
	private static final long serialVersionUID = -2268431324387552363L;
	/**
	 * 动态是否默认显示转发按钮
	 */
	private boolean show_button_share = false;
	/**
	 * 动态是否默认显示话题按钮
	 */
	private boolean show_button_topic = false;

	/**
	 * 动态是否默认显示举报按钮
	 */
	private boolean show_button_report = false;
	/**
	 * 举报后动态是否保留被举报人可见
	 */
	private boolean display_after_reported = false;

	/**
	 * 私有群是否允许@所有人
	 */
	private boolean private_group_allow_at_all = false;
	/**
	 * 管理员是否可以撤回任何人的消息
	 */
	private boolean admin_recall_any_message = false;
	/**
	 * 是否允许截屏
	 */
	private boolean allow_screenshot = true;
	/**
	 * 是否允许下载文件
	 */
	private boolean file_download = true;
	/**
	 * 消息送达开关
	 */
	private boolean message_receipt_enable = false;
	/**
	 * 微博最大字数
	 */
	private int max_circle_words = -1;

	/**
	 * 是否显示联系人
	 */
	private boolean show_contacts;
	/**
	 * 创建群组行为
	 */
	private boolean create_group_action;
	/**
	 * 创建话题
	 */
	private boolean allow_create_topic;
	/**
	 * 允许其它人添加话题
	 */
	private boolean allow_others_add_topic;
	/**
	 * 复制消息
	 */
	private boolean allow_copy_message;
	/**
	 * 用户联系人界面“添加联系人”入口
	 */
	private boolean disable_user_contact_add_action;
	/**
	 * 用户联系人界面“删除联系人”入口
	 */
	private boolean disable_user_contact_delete_action;

	/**
	 * 人脉圈开启关闭
	 */
	private boolean friends_system = false;
	/**
	 * 文件上传大小限制
	 */
	private int uploaded_file_max_size = 50;
	/**
	 * Android端是否允许截屏
	 */
	private boolean android_allowed_sceenshot = true;

	/**
	 * 卡片标题最长多少个字
	 */
	private int card_form_title_limit;

	/**
	 * 消息最大字数
	 */
	private int max_message_words = -1;

	/**
	 * 是否是哀悼模式
	 */
	private boolean mourning_mode = false;

	/**
	 * card_form_title_limit has no initializer, so it reads 0 until set, unlike the two word
	 * limits, which start at -1.
	 */
	public int getCard_form_title_limit() {
		return card_form_title_limit;
	}

	/**
	 * Starts at -1 and is never clamped here; the setter accepts any int, so what -1, zero or
	 * another negative limit means is decided by the reader.
	 */
	public int getMax_circle_words() {
		return max_circle_words;
	}

	/**
	 * Same -1 starting value and the same lack of checks as the circle word limit.
	 */
	public int getMax_message_words() {
		return max_message_words;
	}

	/**
	 * Starts at 50; this class fixes no unit, and the setter stores zero or negative sizes as
	 * given.
	 */
	public int getUploaded_file_max_size() {
		return uploaded_file_max_size;
	}

	public boolean isAdmin_recall_any_message() {
		return admin_recall_any_message;
	}

	/**
	 * show_contacts, create_group_action, allow_create_topic, allow_others_add_topic and
	 * allow_copy_message have no initializer, so they start false just like the flags set false
	 * explicitly.
	 */
	public boolean isAllow_copy_message() {
		return allow_copy_message;
	}

	public boolean isAllow_create_topic() {
		return allow_create_topic;
	}

	public boolean isAllow_others_add_topic() {
		return allow_others_add_topic;
	}

	/**
	 * Kept apart from the Android-specific screenshot flag; both start true, and setting one never
	 * changes the other.
	 */
	public boolean isAllow_screenshot() {
		return allow_screenshot;
	}

	/**
	 * The accessor pair is spelled Android_Allowed_Sceenshot while the field is
	 * android_allowed_sceenshot, so any mapping that pairs fields with accessors by exact name has
	 * to allow for the case difference.
	 */
	public boolean isAndroid_Allowed_Sceenshot() {
		return android_allowed_sceenshot;
	}

	public boolean isCreate_group_action() {
		return create_group_action;
	}

	/**
	 * Phrased as a disable switch, the reverse sense of the allow_ and show_ flags; with no
	 * initializer it starts false, as does the delete counterpart.
	 */
	public boolean isDisable_user_contact_add_action() {
		return disable_user_contact_add_action;
	}

	public boolean isDisable_user_contact_delete_action() {
		return disable_user_contact_delete_action;
	}

	public boolean isDisplay_after_reported() {
		return display_after_reported;
	}

	/**
	 * file_download starts true, one of only three flags that default to enabled; the other two
	 * are the screenshot flags.
	 */
	public boolean isFile_download() {
		return file_download;
	}

	public boolean isFriends_system() {
		return friends_system;
	}

	public boolean isMessage_receipt_enable() {
		return message_receipt_enable;
	}

	public boolean isMourning_mode() {
		return mourning_mode;
	}

	public boolean isPrivate_group_allow_at_all() {
		return private_group_allow_at_all;
	}

	public boolean isShow_button_report() {
		return show_button_report;
	}

	public boolean isShow_button_share() {
		return show_button_share;
	}

	public boolean isShow_button_topic() {
		return show_button_topic;
	}

	public boolean isShow_contacts() {
		return show_contacts;
	}

	public void setAdmin_recall_any_message(boolean admin_recall_any_message) {
		this.admin_recall_any_message = admin_recall_any_message;
	}

	public void setAllow_copy_message(boolean allow_copy_message) {
		this.allow_copy_message = allow_copy_message;
	}

	public void setAllow_create_topic(boolean allow_create_topic) {
		this.allow_create_topic = allow_create_topic;
	}

	public void setAllow_others_add_topic(boolean allow_others_add_topic) {
		this.allow_others_add_topic = allow_others_add_topic;
	}

	public void setAllow_screenshot(boolean allow_screenshot) {
		this.allow_screenshot = allow_screenshot;
	}

	public void setAndroid_Allowed_Sceenshot(
			boolean android_allowed_sceenshot) {
		this.android_allowed_sceenshot = android_allowed_sceenshot;
	}

	public void setCard_form_title_limit(int card_form_title_limit) {
		this.card_form_title_limit = card_form_title_limit;
	}

	public void setCreate_group_action(boolean create_group_action) {
		this.create_group_action = create_group_action;
	}

	public void setDisable_user_contact_add_action(
			boolean disable_user_contact_add_action) {
		this.disable_user_contact_add_action = disable_user_contact_add_action;
	}

	public void setDisable_user_contact_delete_action(
			boolean disable_user_contact_delete_action) {
		this.disable_user_contact_delete_action = disable_user_contact_delete_action;
	}

	public void setDisplay_after_reported(boolean display_after_reported) {
		this.display_after_reported = display_after_reported;
	}

	public void setFile_download(boolean file_download) {
		this.file_download = file_download;
	}

	public void setFriends_system(boolean friends_system) {
		this.friends_system = friends_system;
	}

	public void setMax_circle_words(int max_circle_words) {
		this.max_circle_words = max_circle_words;
	}

	public void setMax_message_words(int max_message_words) {
		this.max_message_words = max_message_words;
	}

	public void setMessage_receipt_enable(boolean message_receipt_enable) {
		this.message_receipt_enable = message_receipt_enable;
	}

	public void setMourning_mode(boolean mourning_mode) {
		this.mourning_mode = mourning_mode;
	}

	public void setPrivate_group_allow_at_all(
			boolean private_group_allow_at_all) {
		this.private_group_allow_at_all = private_group_allow_at_all;
	}

	public void setShow_button_report(boolean show_button_report) {
		this.show_button_report = show_button_report;
	}

	public void setShow_button_share(boolean show_button_share) {
		this.show_button_share = show_button_share;
	}

	public void setShow_button_topic(boolean show_button_topic) {
		this.show_button_topic = show_button_topic;
	}

	public void setShow_contacts(boolean show_contacts) {
		this.show_contacts = show_contacts;
	}

	public void setUploaded_file_max_size(int uploaded_file_max_size) {
		this.uploaded_file_max_size = uploaded_file_max_size;
	}

}
