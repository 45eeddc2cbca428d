/*
 * Plain serializable row for one global search hit, holding text, links, an image URL, a template
 * type, a time string and ten extra string slots ps1 to ps10. It implements ItemTyped with a fixed
 * item type, so every instance reports the same type whatever its templateType. The class has no
 * logic beyond field access.
 */
package com.welbefen.kit.internal.common.search.bean;

import java.io.Serializable;

import unnamed.ItemTyped;

/**
 * Serializable is declared here, so every field must stay serializable; all current fields are
 * Strings.
 */
public class GlobalSearchChildResult extends BaseSearchResult implements Serializable, ItemTyped {
	private String content;
	private String appUrl;
	private String description;
	private String imageUrl;
	/**
	 * The ps1 to ps10 slots are plain strings with no ordering or validation in this class; their
	 * declaration order differs from their numbering.
	 */
	private String ps1;
	private String ps10;
	private String ps2;
	private String ps3;
	private String ps4;
	private String ps5;
	private String ps6;
	private String ps7;
	private String ps8;
	private String ps9;
	/**
	 * Held as a String and never checked against the engine's SEARCH_GLOBAL_* constants here.
	 */
	private String templateType;
	/**
	 * Kept as text and never parsed here, so no time format is enforced.
	 */
	private String time;
	private String title;
	private String url;

	public String getAppUrl() {
		return appUrl;
	}

	@Override
	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPs1() {
		return ps1;
	}

	public String getPs10() {
		return ps10;
	}

	public String getPs2() {
		return ps2;
	}

	public String getPs3() {
		return ps3;
	}

	public String getPs4() {
		return ps4;
	}

	public String getPs5() {
		return ps5;
	}

	public String getPs6() {
		return ps6;
	}

	public String getPs7() {
		return ps7;
	}

	public String getPs8() {
		return ps8;
	}

	public String getPs9() {
		return ps9;
	}

	public String getTemplateType() {
		return templateType;
	}

	public String getTime() {
		return time;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPs1(String ps1) {
		this.ps1 = ps1;
	}

	public void setPs10(String ps10) {
		this.ps10 = ps10;
	}

	public void setPs2(String ps2) {
		this.ps2 = ps2;
	}

	public void setPs3(String ps3) {
		this.ps3 = ps3;
	}

	public void setPs4(String ps4) {
		this.ps4 = ps4;
	}

	public void setPs5(String ps5) {
		this.ps5 = ps5;
	}

	public void setPs6(String ps6) {
		this.ps6 = ps6;
	}

	public void setPs7(String ps7) {
		this.ps7 = ps7;
	}

	public void setPs8(String ps8) {
		this.ps8 = ps8;
	}

	public void setPs9(String ps9) {
		this.ps9 = ps9;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Always 0, independent of templateType or any other field, so ItemTyped consumers cannot tell
	 * instances apart by type.
	 */
	@Override
	public int getItemType() {
		return 0;
	}

}
