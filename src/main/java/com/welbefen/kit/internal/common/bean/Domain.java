/*
 * Carries one domain record as mutable fields: identifiers including parent_id and network_id,
 * name, type, description, photo URL, serial and custom numbers, timestamps, and two flags for
 * leaving and joining. Accessors pass values through with no checks or conversions.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class Domain implements Serializable {

	/**
	 * Both timestamps are plain Strings, never parsed here.
	 */
	private String created_at;
	private String custom_number;
	private String description;
	private String domain_type;
	private int id;
	private String name;
	private int network_id;
	/**
	 * parent_id is an int and reads 0 when unset; nothing here tells an unset parent from a parent
	 * whose id is 0.
	 */
	private int parent_id;
	private String photo_url;
	private String serial_number;
	private String updated_at;
	/**
	 * can_exit has no initializer and starts false, while domainCanJoined starts true, so a fresh
	 * instance can be joined but not exited.
	 */
	private boolean can_exit;
	/**
	 * 是否可以加入该域
	 */
	private boolean domainCanJoined = true;

	public String getCreated_at() {
		return created_at;
	}

	public String getCustom_number() {
		return custom_number;
	}

	public String getDescription() {
		return description;
	}

	public String getDomain_type() {
		return domain_type;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNetwork_id() {
		return network_id;
	}

	public int getParent_id() {
		return parent_id;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public boolean isCan_exit() {
		return can_exit;
	}

	/**
	 * Uses a camelCase name unlike the underscored fields, so name-based mappings see it as
	 * domainCanJoined.
	 */
	public boolean isDomainCanJoined() {
		return this.domainCanJoined;
	}

	public void setCan_exit(boolean can_exit) {
		this.can_exit = can_exit;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setCustom_number(String custom_number) {
		this.custom_number = custom_number;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDomainCanJoined(boolean domainCanJoined) {
		this.domainCanJoined = domainCanJoined;
	}

	public void setDomain_type(String domain_type) {
		this.domain_type = domain_type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNetwork_id(int network_id) {
		this.network_id = network_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public void setSerial_number(String serial_number) {
		this.serial_number = serial_number;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

}
