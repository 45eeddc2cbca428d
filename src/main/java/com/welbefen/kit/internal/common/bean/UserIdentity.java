/*
 * Holds one user's profile: ids, names, department and network details, contact data, flags, group
 * lists, and a map of Domain objects keyed by id string. Most members are plain accessors, but two
 * do lookups. getAvatar_url turns the stored path into a full URL using the server host from the
 * MXKit configuration. getCurrentGroup checks a conversation id against joined_groups and then
 * fetches the group from CacheManager's group map. The list and map fields start empty rather than
 * null, but setters can replace them with null.
 */
package com.welbefen.kit.internal.common.bean;

import com.welbefen.kit.MXKit;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CacheManager;

public class UserIdentity implements Serializable {

	public String getArea_code() {
		return area_code;
	}

	public String getAvatar_url() {
		String temp = null;
		// A null or empty stored value gives null without touching the configuration.
		if (avatar_url == null || "".equals(avatar_url)) {
			return null;
		}
		if (!avatar_url.startsWith(File.separator)) {
			temp = MXKit.getInstance().getKitConfiguration().getServerHost() + File.separator + avatar_url;
		} else {
			temp = MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
		}
		return temp;
	}

	/**
	 * Returns the raw stored path without the host, which is the same form setAvatar_url takes.
	 */
	public String getAvatar_urlForDB() {
		return avatar_url;
	}

	/**
	 * The conversation id is turned into a string, both for the membership check and as the key
	 * into the cached group map. For id 42 with joined_groups ["42"], the result is
	 * getGroupMap().get("42"). A joined id that is missing from that map still gives null.
	 */
	public GroupPO getCurrentGroup(int Conversation_id) {
		// A null or empty list returns at once, without touching CacheManager.
		if (joined_groups == null || joined_groups.isEmpty()) {
			return null;
		}
		if (joined_groups.contains(String.valueOf(Conversation_id))) {
			return CacheManager.getInstance().getGroupMap().get(String.valueOf(Conversation_id));
		}
		return null;
	}

	public int getDefault_domain_id() {
		return default_domain_id;
	}

	public String getDept_code() {
		return dept_code;
	}

	public int getDept_id() {
		return dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public String getDept_ref_id() {
		return dept_ref_id;
	}

	public List<UserGroupCategory> getDisplayGroupCategories() {
		return displayGroupCategories;
	}

	public List<String> getDisplayGroups() {
		return displayGroups;
	}

	public Map<String, Domain> getDomainMap() {
		return domainMap;
	}

	public String getExt1() {
		return ext1;
	}

	public int getFollowing_feed_unseen_count() {
		return following_feed_unseen_count;
	}

	public int getId() {
		return id;
	}

	public List<String> getJoined_groups() {
		return joined_groups;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public int getNetwork_id() {
		return network_id;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public String getNetwork_unique_name() {
		return network_unique_name;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getOrnament_url() {
		return ornament_url;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getWorkcircle_background_url() {
		return workcircle_background_url;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isExternal_network() {
		return external_network;
	}

	public boolean isHome_user() {
		return home_user;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public void setDefault_domain_id(int default_domain_id) {
		this.default_domain_id = default_domain_id;
	}

	public void setDept_code(String dept_code) {
		this.dept_code = dept_code;
	}

	public void setDept_id(int dept_id) {
		this.dept_id = dept_id;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public void setDept_ref_id(String dept_ref_id) {
		this.dept_ref_id = dept_ref_id;
	}

	public void setDisplayGroupCategories(List<UserGroupCategory> displayGroupCategories) {
		this.displayGroupCategories = displayGroupCategories;
	}

	public void setDisplayGroups(List<String> displayGroups) {
		this.displayGroups = displayGroups;
	}

	/**
	 * Replaces the map that addDomain writes to. The given map is stored rather than copied, so
	 * later addDomain calls change the caller's map.
	 */
	public void setDomainMap(Map<String, Domain> domainMap) {
		this.domainMap = domainMap;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public void setExternal_network(boolean external_network) {
		this.external_network = external_network;
	}

	public void setFollowing_feed_unseen_count(int following_feed_unseen_count) {
		this.following_feed_unseen_count = following_feed_unseen_count;
	}

	public void setHome_user(boolean home_user) {
		this.home_user = home_user;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Stored as given; if null is passed, getCurrentGroup returns null for every id.
	 */
	public void setJoined_groups(List<String> joined_groups) {
		this.joined_groups = joined_groups;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNetwork_id(int network_id) {
		this.network_id = network_id;
	}

	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}

	public void setNetwork_unique_name(String network_unique_name) {
		this.network_unique_name = network_unique_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setOrnament_url(String ornament_url) {
		this.ornament_url = ornament_url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWorkcircle_background_url(String workcircle_background_url) {
		this.workcircle_background_url = workcircle_background_url;
	}

	private static final long serialVersionUID = -6183012015959670949L;

	private int id;

	private String name;

	private String type;

	private int dept_id;

	private String dept_ref_id;

	private String dept_code;

	private String dept_name;

	private String mobile;

	private String area_code;

	private String avatar_url;

	private String nick_name;

	private boolean admin;

	private int default_domain_id;

	private String title;

	private int network_id;

	private String network_name;

	private String network_unique_name;

	private String workcircle_background_url;

	private String ornament_url;

	private int following_feed_unseen_count;

	private boolean home_user;

	private String ext1;

	private boolean external_network;

	/**
	 * Holds conversation ids as strings, which is the form getCurrentGroup looks for.
	 */
	private List<String> joined_groups = new ArrayList<String>();

	private List<UserGroupCategory> displayGroupCategories = new ArrayList<UserGroupCategory>();

	private List<String> displayGroups = new ArrayList<String>();

	List<ConversationMenuInfo> conversationMenuInfoList = new ArrayList<ConversationMenuInfo>();

	private Map<String, Domain> domainMap = new HashMap<String, Domain>();

	/**
	 * Keys each domain by String.valueOf(domain.getId()), so a domain with an id already present
	 * replaces the earlier entry. A null domain is ignored. This needs domainMap to be non-null,
	 * which holds unless setDomainMap was given null.
	 */
	public void addDomain(Domain domain) {
		if (domain == null) {
			return;
		}
		domainMap.put(String.valueOf(domain.getId()), domain);
	}

}
