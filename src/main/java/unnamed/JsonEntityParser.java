/*
 * Turns fastjson objects from server responses into the app's bean objects: users, accounts,
 * groups, domains, menus and conversation info. parseUserIdentity is the main entry. It fills a
 * UserIdentity and delegates to the private helpers for joined groups, categories and domains.
 * Along the way it preloads the avatar and background images, stores parsed groups through
 * CacheManager, and can save the working state through WorkingStateManager. Missing numeric or
 * boolean fields read through getIntValue or getBooleanValue become 0 or false, and missing
 * strings become null.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.assist.WorkingStateManager;
import com.welbefen.kit.internal.common.bean.ConversationMenuInfo;
import com.welbefen.kit.internal.common.bean.Domain;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.MenuInfo;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserGroupCategory;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.UrlUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonEntityParser {
	/**
	 * Parses the groups inside one category, tags each group with the category id, and caches
	 * them. The category keeps only the group ids as strings.
	 */
	private void parseCategoryGroups(UserGroupCategory category, JSONArray jsonGroups) {
		if (jsonGroups == null) {
			return;
		}

		List<String> joinedGroups = new ArrayList<String>();
		Iterator it = jsonGroups.iterator();
		List<GroupPO> groups = new ArrayList<GroupPO>();
		while (it.hasNext()) {
			JSONObject jsonGroup = (JSONObject) it.next();
			GroupPO group = new GroupPO();
			parseGroup(group, jsonGroup);
			group.setCategory_id(category.getId());
			groups.add(group);
			joinedGroups.add(String.valueOf(group.getId()));
		}
		CacheManager.getInstance().saveGroups(groups);
		// Called only after caching, so the category ends up holding ids of groups that were just
		// saved.
		category.setGroups(joinedGroups);
	}

	private void parseDomain(Domain domain, JSONObject jobject) {
		if (jobject == null)
			return;
		domain.setCan_exit(jobject.getBooleanValue("can_exit"));
		domain.setCreated_at(jobject.getString("created_at"));
		domain.setCustom_number(jobject.getString("custom_number"));
		domain.setDescription(jobject.getString("description"));
		domain.setDomain_type(jobject.getString("domain_type"));
		domain.setId(jobject.getIntValue("id"));
		domain.setName(jobject.getString("name"));
		domain.setNetwork_id(jobject.getIntValue("network_id"));
		domain.setParent_id(jobject.getIntValue("parent_id"));
		domain.setPhoto_url(jobject.getString("photo_url"));
		domain.setSerial_number(jobject.getString("002001001"));
		domain.setUpdated_at(jobject.getString("updated_at"));
	}

	/**
	 * Appends one Domain per array element to the user, in array order. A null array adds nothing.
	 */
	private void parseDomains(UserIdentity user, JSONArray jsonDomains) {
		if (jsonDomains == null) {
			return;
		}
		Iterator it = jsonDomains.iterator();
		while (it.hasNext()) {
			JSONObject jobject = (JSONObject) it.next();
			Domain domain = new Domain();
			parseDomain(domain, jobject);
			user.addDomain(domain);
		}

	}

	/**
	 * Copies the group fields from JSON. has_joined is always set to "true" because this parser
	 * only handles groups the user has joined.
	 */
	private void parseGroup(GroupPO group, JSONObject jobject) {
		if (jobject == null) {
			return;
		}
		group.setId(jobject.getIntValue("id"));
		group.setName(jobject.getString("name"));
		group.setPublic(jobject.getBooleanValue("public"));
		group.setUpdates_count(jobject.getIntValue("updates_count"));
		group.setMembers_count(jobject.getIntValue("members_count"));
		group.setApi_url(jobject.getString("api_url"));
		group.setAvatar_url(jobject.getString("avatar_url"));
		group.setWeb_url(jobject.getString("web_url"));

		group.setAdmin(jobject.getBooleanValue("admin"));
		group.setType(jobject.getString("type"));
		group.setMain(jobject.getBooleanValue("main"));
		group.setHas_joined("true");
		group.setFree_leave(jobject.getBooleanValue("free_leave"));
		group.setGroup_type(jobject.getString("group_type"));
		group.setLimit_post(jobject.getBooleanValue("limit_post"));
		// getBoolean and getInteger return boxed values, so a missing limit_post_reply or
		// display_order passes null rather than false or 0.
		group.setLimit_post_reply(jobject.getBoolean("limit_post_reply"));
		// Each posting user id is stored as the toString of its JSON element, so numeric ids
		// become decimal strings.
		JSONArray userIDJsonArr = jobject.getJSONArray("can_post_user_ids");
		List<String> userIds = new ArrayList<String>();
		for (int i = 0; i < userIDJsonArr.size(); i++) {
			Object obj = userIDJsonArr.get(i);
			userIds.add(obj.toString());
		}
		group.setCan_post_user_ids(userIds);

		group.setDisplay_order(jobject.getInteger("display_order"));
	}

	/**
	 * Splits the joined_groups array into plain groups and categories. Plain groups are cached and
	 * become the display groups. Categories become display categories, and each one caches its own
	 * groups. Every group id from both kinds is collected into joined_groups.
	 */
	private void parseJoinedGroups(UserIdentity user, JSONArray groups) {
		if (groups == null) {
			return;
		}
		List<String> allJoinedGroups = new ArrayList<String>();
		List<UserGroupCategory> groupCategorys = new ArrayList<UserGroupCategory>();
		List<String> joinedGroups = new ArrayList<String>();
		List<GroupPO> gs = new ArrayList<GroupPO>();
		for (Iterator it = groups.iterator(); it.hasNext();) {
			JSONObject grouper = (JSONObject) it.next();
			String type = grouper.getString("type");
			// Only the exact type "category" takes the category branch. A null, empty or any other
			// type is parsed as a plain group.
			if (type == null || "".equals(type) || !"category".equals(type)) {
				GroupPO group = new GroupPO();
				parseGroup(group, grouper);
				gs.add(group);
				joinedGroups.add(String.valueOf(group.getId()));
			} else {
				UserGroupCategory category = new UserGroupCategory();
				category.setId(grouper.getIntValue("id"));
				category.setName(grouper.getString("name"));
				category.setCategory_type(grouper.getIntValue("category_type"));
				category.setOrder_number(grouper.getIntValue("order_number"));
				category.setLimit_size(grouper.getIntValue("limit_size"));
				category.setType(type);
				parseCategoryGroups(category, grouper.getJSONArray("groups"));
				groupCategorys.add(category);
				if (category.getGroups() != null && !category.getGroups().isEmpty()) {
					allJoinedGroups.addAll(category.getGroups());
				}
			}
		}
		// Plain groups are cached once, after the loop. Category groups were already cached inside
		// parseCategoryGroups.
		CacheManager.getInstance().saveGroups(gs);

		// 向本地设置要显示的群组和群组分类
		user.setDisplayGroupCategories(groupCategorys);
		user.setDisplayGroups(joinedGroups);
		// Category group ids come first, followed by plain group ids. For example, a category
		// holding 5 and 6 and a plain group 9 give the list 5, 6, 9.
		if (!joinedGroups.isEmpty()) {
			allJoinedGroups.addAll(joinedGroups);
		}
		user.setJoined_groups(allJoinedGroups);
	}

	/**
	 * Builds a menu entry. Its order comes from display_order, and its ocu id is set only when an
	 * ocu_info object is present.
	 */
	public MenuInfo parseMenuInfo(JSONObject o) {
		if (o == null) {
			return null;
		}

		MenuInfo menuInfo = new MenuInfo();

		menuInfo.setId(o.getIntValue("id"));
		menuInfo.setName(o.getString("name"));
		menuInfo.setOrder(o.getIntValue("display_order"));
		menuInfo.setIdentifier(o.getString("identifier"));

		JSONObject ocu_info_json = o.getJSONObject("ocu_info");
		if (ocu_info_json != null) {
			ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
			ocuInfo.construct(ocu_info_json);
			// The id is read from a fully constructed ConversationOcuInfo rather than straight
			// from the JSON, and is stored as a string.
			menuInfo.setOcuId(String.valueOf(ocuInfo.getId()));
		}
		return menuInfo;
	}

	/**
	 * Returns null both when o is null and when o has no ocu_info object.
	 */
	public ConversationOcuInfo parseOcuInfo(JSONObject o) {
		if (o == null) {
			return null;
		}
		ConversationOcuInfo ocuInfo = null;

		JSONObject ocu_info_json = o.getJSONObject("ocu_info");
		if (ocu_info_json != null) {
			ocuInfo = new ConversationOcuInfo();
			ocuInfo.construct(ocu_info_json);
		}

		return ocuInfo;
	}

	/**
	 * Like parseMenuInfo, but it also reads the avatar, the follow flag and the type.
	 */
	public ConversationMenuInfo parseConversationMenuInfo(JSONObject o) {
		if (o == null) {
			return null;
		}

		ConversationMenuInfo conversationMenuInfo = new ConversationMenuInfo();

		conversationMenuInfo.setId(o.getIntValue("id"));
		conversationMenuInfo.setName(o.getString("name"));
		conversationMenuInfo.setAvatar_url(o.getString("avatar_url"));
		conversationMenuInfo.setFollowed_by_current(o.getBooleanValue("followed_by_current"));

		String type = o.getString("type");
		conversationMenuInfo.setType(type);

		JSONObject ocu_info_json = o.getJSONObject("ocu_info");
		if (ocu_info_json != null) {
			ConversationOcuInfo ocuInfo = new ConversationOcuInfo();
			ocuInfo.construct(ocu_info_json);
			conversationMenuInfo.setOcuId(String.valueOf(ocuInfo.getId()));
		}

		return conversationMenuInfo;
	}

	public WBPersonPO parseWBPerson(JSONObject o) {
		if (o == null) {
			return null;
		}
		WBPersonPO it = new WBPersonPO();

		// Role code 3 is fixed for every person parsed here and is not read from the JSON.
		it.setRole_code(3);
		it.setId(o.getIntValue("id"));
		it.setAvatar_url(o.getString("avatar_url"));
		it.setName(o.getString("name"));
		it.setCellvoice1(o.getString("cellvoice1"));

		return it;
	}

	public UserAccount parseUserAccount(JSONObject o) {
		if (o == null) {
			return null;
		}
		UserAccount account = new UserAccount();
		account.setAccount_id(o.getIntValue("account_id"));
		account.setEmail(o.getString("email"));
		account.setLogin_name(o.getString("login_name"));
		account.setFeedback_channel(o.getString("feedback_channel"));
		account.setPush_client_id(o.getIntValue("push_client_id"));
		account.setPush_channel_id(o.getString("push_channel_id"));

		return account;
	}

	/**
	 * Returns null for null input. Otherwise it fills the user in a fixed order and starts image
	 * preloads. The joined groups are parsed before the domains, and the working state is saved
	 * only for the signed-in user.
	 */
	public UserIdentity parseUserIdentity(Context context, JSONObject o) {
		if (o == null) {
			return null;
		}
		UserIdentity user = new UserIdentity();
		user.setId(o.getIntValue("id"));
		user.setName(o.getString("name"));
		user.setNetwork_id(o.getIntValue("network_id"));
		user.setNetwork_name(o.getString("network_name"));
		user.setNetwork_unique_name(o.getString("network_unique_name"));
		user.setExternal_network(o.getBooleanValue("external_network"));
		user.setAvatar_url(o.getString("avatar_url"));
		user.setOrnament_url(o.getString("ornament_url"));
		ImageLoader il = ImageLoader.getInstance();
		// The preload URL is the avatar URL with "?name=" and the user name appended, resolved
		// through UrlUtils.
		il.preloadImage(context, UrlUtils.resolveUrl(user.getAvatar_url() + "?name=" + user.getName()));
		user.setAdmin(o.getBooleanValue("admin"));
		user.setType(o.getString("type"));

		parseJoinedGroups(user, o.getJSONArray("joined_groups"));

		user.setHome_user(o.getBooleanValue("home_user"));
		user.setFollowing_feed_unseen_count(o.getIntValue("following_feed_unseen_count"));
		user.setDept_id(o.getIntValue("dept_id"));
		user.setDept_code(o.getString("dept_code"));
		user.setDept_name(o.getString("dept_name"));
		user.setTitle(o.getString("title"));
		user.setArea_code(o.getString("area_code"));
		// When dept_ref_id is absent from the JSON, the setter is not called at all, so the field
		// keeps its default.
		if (o.containsKey("dept_ref_id")) {
			user.setDept_ref_id(o.getString("dept_ref_id"));
		}
		
		// The mobile number is taken from the cellvoice1 key.
		user.setMobile(o.getString("cellvoice1"));
		user.setNick_name(o.getString("nickname"));

		user.setDefault_domain_id(o.getIntValue("default_domain_id"));

		// The background image is preloaded only when the key is present.
		if (o.containsKey("workcircle_background_url")) {
			user.setWorkcircle_background_url(o.getString("workcircle_background_url"));
			ImageLoader.getInstance().preloadImage(context, UrlUtils.resolveUrl(user.getWorkcircle_background_url()));
		}

		parseDomains(user, o.getJSONArray("joined_domains"));
		MXAPI mxapi = MXAPI.getInstance(context);
		MXCurrentUser currentUser = mxapi.currentUser();
		// The working state is saved only when this record is the signed-in user's own record and
		// carries a non-null user_state object.
		if (currentUser != null && currentUser.getId() == user.getId() && o.containsKey("user_state")
				&& o.getJSONObject("user_state") != null) {
			MXWorkingStateBean bean = o.getObject("user_state", MXWorkingStateBean.class);
			WorkingStateManager.getInstance().saveWorkingState(bean);
		}

		if (o.containsKey("user_info_ext")) {
			user.setExt1(o.getJSONObject("user_info_ext").getString("ext1"));
		}

		return user;
	}
}
