/*
 * Creates, upgrades and hands out one shared SQLCipher database that holds conversations,
 * messages, contacts, app-store entries and the related tables added over time. The nested helper
 * builds the base tables on first creation and, if an older CONVERSATION.db file exists, migrates
 * it. It then replays the same versioned upgrade chain that existing installs run, starting from
 * version 0. Every instance of the outer class shares one static helper and a static open counter
 * guarded by a static lock. getDatabase goes through DbKeyHelper with that helper, and the helper
 * is closed when the last open instance closes.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welbefen.kit.MXKitDBCipherMigrater;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DB的访问类
 * 
 */

public class ConversationDbAccess {
	/**
	 * onUpgrade ignores its newVersion argument and always runs to the end of upgradeVersions, so
	 * the last entry of that array must stay equal to this value and have its own case in the
	 * switch.
	 */
	public final static int DB_VERSION = 83000000;
	/**
	 * Count of instances currently open, shared by all instances; it changes only under lock, and
	 * the shared helper is closed once it drops to zero or below.
	 */
	private static int openCount = 0;
	/**
	 * One helper for every instance, created lazily by the first constructor call. No shown code
	 * sets it back to null, so an instance built after the last close reuses this same, already
	 * closed object.
	 */
	private static ConversationDbHelper dbHelper;
	/**
	 * True while this instance still holds one count in openCount; it stops close and finalize
	 * from decrementing twice for the same instance.
	 */
	private boolean open;
	/**
	 * Guards openCount and the lazy creation of dbHelper across threads.
	 */
	private static Object lock = new Object();
	public static final String DB_NAME = "CONVERSATION_CIPHERED.db";

	/**
	 * Ordered upgrade steps. onUpgrade finds oldVersion here and runs the case for every later
	 * entry, in array order. Entries 0, 1 and 2 have no case, so they do nothing. A new schema
	 * change means appending a larger value, adding its case and raising DB_VERSION to match. If
	 * oldVersion is absent from this list, every step from index 1 onward runs again.
	 */
	private static Integer[] upgradeVersions = new Integer[] { 0, 1, 2, 52923,
			53300, 53400, 53505, 53725, 53800, 53800001, 53800002, 60000000,
			62000000, 62100000, 62300000, 62304000, 62400000, 62600000,
			62700000, 64000000, 64000001, 64100000, 66100000, 66100001,
			67000000, 68100000, 68300000, 68300001, 68300002, 68300003,
			68300004, 68300005, 68300006, 81000000, 81000001, 81000002,
			81000003, 81000004, 81000005, 81000006, 81000007, 81000008,
			81000009, 81000010, 82000000, 82000001, 83000000 };

	/**
	 * Holds the DDL for the database. onCreate builds the base tables and then replays onUpgrade
	 * from 0. Almost every add or create helper runs its statements in a try block that logs and
	 * swallows the error, so one failed step does not stop the steps after it.
	 */
	private static class ConversationDbHelper extends DatabaseMigrationHelper {

		/**
		 * Runs only on a database that has no tables yet. Base tables must come first because the
		 * upgrade steps alter them. Passing 0 matches index 0 of upgradeVersions, so the loop
		 * starts at index 1 and every step runs. The exception is the branches guarded by an
		 * oldVersion test, which are all false for 0.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			initOtherTables(db);
			onUpgrade(db, 0, DB_VERSION);
		}

		/**
		 * 初始化base的表信息，即不分老用户和新用户的默认数据库表
		 * 
		 * @param db
		 */
		private void initOtherTables(SQLiteDatabase db) {
			// These base DDL calls have no try blocks, so a failure here escapes onCreate.
			// doDBMigrate stays last because it writes to init_flag. Any migration it starts sees
			// only these base tables, since onUpgrade has not yet added the later columns and
			// tables.
			initConversations(db);
			initMessages(db);
			initPersonalContacts(db);
			initOcuInfo(db);
			initMailContacts(db);
			initAppStoreApps(db);
			initVipContacts(db);
			initInitFlag(db);
			doDBMigrate(db);
		}

		/**
		 * 创建初始化标志表
		 * 
		 * @param db
		 */
		private void initInitFlag(SQLiteDatabase db) {
			// Single-column table with no key; doDBMigrate inserts a row with is_init 1 when no
			// older database file is present.
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE init_flag (");
			buffer.append("is_init INTEGER");
			buffer.append(")");
			db.execSQL(buffer.toString());
		}

		/**
		 * create table AppStore APPList
		 */
		private void initAppStoreApps(SQLiteDatabase db) {
			// Base columns only. appsID, categories, depth, hidden, common_use, auth_enable and
			// the intranet columns are added later by upgrade steps from 53300 on. EXT_1 to EXT_10
			// are plain TEXT columns that no other code in this class references.
			StringBuilder build = new StringBuilder();
			build.append("CREATE TABLE appstore_app_list (");
			build.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			build.append("oid INTEGER, ");
			build.append("type INTEGER, ");
			build.append("current_user_id INTEGER, ");
			build.append("android_launcher TEXT, ");
			build.append("app_id TEXT, ");
			build.append("description TEXT, ");
			build.append("avatar_url TEXT, ");
			build.append("is_default_install char(1), ");
			build.append("show_in_flipper char(1), ");
			build.append("name TEXT, ");
			build.append("version TEXT, ");
			build.append("version_code INTEGER, ");
			build.append("network_id INTEGER, ");
			build.append("app_order INTEGER, ");
			build.append("package_name TEXT, ");
			build.append("upgrade_info_url TEXT, ");
			build.append("url TEXT, ");
			build.append("EXT_1 TEXT, ");
			build.append("EXT_2 TEXT, ");
			build.append("EXT_3 TEXT, ");
			build.append("EXT_4 TEXT, ");
			build.append("EXT_5 TEXT, ");
			build.append("EXT_6 TEXT, ");
			build.append("EXT_7 TEXT, ");
			build.append("EXT_8 TEXT, ");
			build.append("EXT_9 TEXT, ");
			build.append("EXT_10 TEXT");
			build.append(")");
			db.execSQL(build.toString());
		}

		/**
		 * mail_contact_list gets only a non-unique index on address, so the schema accepts
		 * repeated addresses.
		 */
		private void initMailContacts(SQLiteDatabase db) {
			StringBuilder build = new StringBuilder();
			build.append("CREATE TABLE mail_contact_list (");
			build.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			build.append("name TEXT, ");
			build.append("address TEXT, ");
			build.append("user_id INTEGER, ");
			build.append("user_avatar TEXT, ");
			build.append("type TEXT, ");
			build.append("update_at TEXT, ");
			build.append("current_user_id INTEGER, ");
			build.append("EXT_1 TEXT, ");
			build.append("EXT_2 TEXT, ");
			build.append("EXT_3 TEXT, ");
			build.append("EXT_4 TEXT, ");
			build.append("EXT_5 TEXT, ");
			build.append("EXT_6 TEXT, ");
			build.append("EXT_7 TEXT, ");
			build.append("EXT_8 TEXT, ");
			build.append("EXT_9 TEXT, ");
			build.append("EXT_10 TEXT");
			build.append(")");
			db.execSQL(build.toString());
			db.execSQL("CREATE INDEX a_i ON mail_contact_list(address ASC)");
		}

		// create table Ocu Info
		private void initOcuInfo(SQLiteDatabase db) {
			StringBuilder build = new StringBuilder();
			build.append("CREATE TABLE ocu_info_list (");
			build.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			build.append("current_user_id INTEGER, ");
			build.append("public_person_id INTEGER, ");
			build.append("person_name TEXT, ");
			build.append("role_code INTEGER, ");
			build.append("avatar_url TEXT, ");
			build.append("signature TEXT, ");
			build.append("ocu_json TEXT, ");
			build.append("display_order TEXT, ");
			build.append("ocu_type TEXT, ");
			build.append("EXT_1 TEXT, ");
			build.append("EXT_2 TEXT, ");
			build.append("EXT_3 TEXT, ");
			build.append("EXT_4 TEXT, ");
			build.append("EXT_5 TEXT, ");
			build.append("EXT_6 TEXT, ");
			build.append("EXT_7 TEXT, ");
			build.append("EXT_8 TEXT, ");
			build.append("EXT_9 TEXT, ");
			build.append("EXT_10 TEXT");
			build.append(")");
			// Two single-column lookup indexes follow, plus a unique index on (public_person_id,
			// current_user_id). That allows one row per person per user, so an insert that repeats
			// a pair fails unless the statement picks a conflict policy.
			db.execSQL(build.toString());
			// 设置索引
			db.execSQL("CREATE INDEX o_p_id ON ocu_info_list(public_person_id ASC)");
			db.execSQL("CREATE INDEX o_c_id ON ocu_info_list(current_user_id ASC)");
			// 设置唯一性约束
			db.execSQL("CREATE UNIQUE INDEX ocu_info_key ON ocu_info_list(public_person_id, current_user_id)");
		}

		/**
		 * Creates conversation_list with its base columns. Many more columns, such as
		 * invite_confirm, version, last_msg_row_id, is_secret_chat, fixed and prohibited, arrive
		 * through ALTER TABLE in later steps. The full column set is therefore this statement plus
		 * those steps.
		 */
		@SuppressWarnings("ResultOfMethodCallIgnored")
		private void initConversations(SQLiteDatabase db) {
			// create table & indexes for conversation
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE conversation_list (");
			buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			buffer.append("conversation_id INTEGER, ");
			buffer.append("conversation_name TEXT, ");
			buffer.append("creator_id INTEGER, ");
			buffer.append("current_user_id INTEGER, ");
			buffer.append("feed_id INTEGER, ");
			buffer.append("interlocutor_user_ids TEXT, ");
			buffer.append("last_msg_id INTEGER, ");
			buffer.append("last_msg_system TEXT, ");
			buffer.append("last_msg_sender_id INTEGER, ");
			buffer.append("last_msg_type TEXT, ");
			buffer.append("last_msg_text TEXT, ");
			buffer.append("last_msg_att_id INTEGER, ");
			buffer.append("last_msg_att_catalog TEXT, ");
			buffer.append("last_msg_att_title TEXT, ");
			buffer.append("last_msg_article_title TEXT, ");
			buffer.append("ocu_id INTEGER, ");
			buffer.append("update_at TEXT, ");
			buffer.append("msg_count INTEGER, ");
			buffer.append("unread_msg_count INTEGER, ");
			buffer.append("multi_user TEXT, ");
			buffer.append("type TEXT, ");
			buffer.append("web_url TEXT, ");
			buffer.append("api_url TEXT, ");
			buffer.append("top_at TEXT, ");
			buffer.append("display_order INTEGER, ");
			buffer.append("is_draft TEXT, ");
			buffer.append("graph_id TEXT, ");
			buffer.append("graph_json TEXT, ");
			buffer.append("last_msg_state INTEGER, ");
			buffer.append("is_notify TEXT, ");
			buffer.append("avatar_url TEXT, ");
			buffer.append("state INTEGER, ");
			buffer.append("draft_text TEXT, ");
			buffer.append("catalog_id TEXT, ");
			buffer.append("interlocutor_user_names TEXT, ");
			buffer.append("vip_user_ids TEXT, ");
			buffer.append("message_order TEXT, ");
			buffer.append("custom_key TEXT, ");
			buffer.append("EXT_1 TEXT, ");
			buffer.append("EXT_2 TEXT, ");
			buffer.append("EXT_3 TEXT, ");
			buffer.append("EXT_4 TEXT, ");
			buffer.append("EXT_5 TEXT, ");
			buffer.append("EXT_6 TEXT, ");
			buffer.append("EXT_7 TEXT, ");
			buffer.append("EXT_8 TEXT, ");
			buffer.append("EXT_9 TEXT, ");
			buffer.append("EXT_10 TEXT");
			buffer.append(")");
			db.execSQL(buffer.toString());
			db.execSQL("CREATE INDEX c_id ON conversation_list(conversation_id ASC)");
			db.execSQL("CREATE INDEX u_id ON conversation_list(current_user_id ASC)");
			db.execSQL("CREATE INDEX iu_id ON conversation_list(interlocutor_user_ids ASC)");
			// conversation_key makes (conversation_id, current_user_id) unique, so one
			// conversation id appears at most once per user.
			db.execSQL("CREATE UNIQUE INDEX conversation_key ON conversation_list(conversation_id, current_user_id)");
		}

		/**
		 * Creates message_list, the table most upgrade steps alter. seq, unread, local_id,
		 * local_sort_id, created_time and the reply columns exist only after onUpgrade.
		 */
		@SuppressWarnings("ResultOfMethodCallIgnored")
		private void initMessages(SQLiteDatabase db) {
			// create table & indexes for messages
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE message_list (");
			buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			buffer.append("message_id INTEGER, ");
			buffer.append("conversation_id INTEGER, ");
			buffer.append("current_user_id INTEGER, ");
			buffer.append("sender_id INTEGER, ");
			buffer.append("type TEXT, ");
			buffer.append("created_at TEXT, ");
			buffer.append("message_type TEXT, ");
			buffer.append("body_text TEXT, ");
			buffer.append("article_count INTEGER, ");
			buffer.append("articles_json TEXT, ");
			buffer.append("content_type TEXT, ");
			buffer.append("file_id INTEGER, ");
			buffer.append("icon TEXT, ");
			buffer.append("name TEXT, ");
			buffer.append("size INTEGER, ");
			buffer.append("duration INTEGER, ");
			buffer.append("new_flag TEXT, ");
			buffer.append("download_url TEXT, ");
			buffer.append("open_preview_url TEXT, ");
			buffer.append("preview TEXT, ");
			buffer.append("preview_url TEXT, ");
			buffer.append("thumbnail_url TEXT, ");
			buffer.append("system TEXT, ");
			buffer.append("state TEXT, ");
			buffer.append("local_attach TEXT, ");
			buffer.append("graph_json TEXT, ");
			buffer.append("file_upload_start_index TEXT, ");
			buffer.append("original_image TEXT, ");
			buffer.append("owa_url TEXT, ");
			buffer.append("EXT_1 TEXT, ");
			buffer.append("EXT_2 TEXT, ");
			buffer.append("EXT_3 TEXT, ");
			buffer.append("EXT_4 TEXT, ");
			buffer.append("EXT_5 TEXT, ");
			buffer.append("EXT_6 TEXT, ");
			buffer.append("EXT_7 TEXT, ");
			buffer.append("EXT_8 TEXT, ");
			buffer.append("EXT_9 TEXT, ");
			buffer.append("EXT_10 TEXT");
			buffer.append(")");
			db.execSQL(buffer.toString());
			db.execSQL("CREATE INDEX m_c_id ON message_list(conversation_id ASC)");
			db.execSQL("CREATE INDEX m_u_id ON message_list(current_user_id ASC)");
			// The unique key is (message_id, current_user_id), not scoped by conversation, so a
			// message id appears at most once per user across all conversations.
			db.execSQL("CREATE UNIQUE INDEX conversation_message_key ON message_list(message_id, current_user_id)");
		}

		/**
		 * Five single-column lookup indexes cover name, both mobile columns and the two pinyin
		 * columns. There is no unique constraint, so the schema does not reject a repeated
		 * person_id.
		 */
		@SuppressWarnings("ResultOfMethodCallIgnored")
		private void initPersonalContacts(SQLiteDatabase db) {
			// create table & indexes for personal contacts
			StringBuilder build = new StringBuilder();
			build.append("CREATE TABLE personal_contact_list (");
			build.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			build.append("current_user_id INTEGER, ");
			build.append("person_id INTEGER, ");
			build.append("person_name TEXT, ");
			build.append("mobile_number TEXT, ");
			build.append("preferred_mobile TEXT, ");
			build.append("pinyin TEXT, ");
			build.append("short_pinyin TEXT, ");
			build.append("role_code INTEGER, ");
			build.append("avatar_url TEXT, ");
			build.append("department_name TEXT, ");
			build.append("email TEXT, ");
			build.append("work_number TEXT, ");
			build.append("call_phones TEXT, ");
			build.append("login_name TEXT, ");
			build.append("email_exts TEXT, ");
			build.append("EXT_1 TEXT, ");
			build.append("EXT_2 TEXT, ");
			build.append("EXT_3 TEXT, ");
			build.append("EXT_4 TEXT, ");
			build.append("EXT_5 TEXT, ");
			build.append("EXT_6 TEXT, ");
			build.append("EXT_7 TEXT, ");
			build.append("EXT_8 TEXT, ");
			build.append("EXT_9 TEXT, ");
			build.append("EXT_10 TEXT");
			build.append(")");
			db.execSQL(build.toString());
			db.execSQL("CREATE INDEX pc_pn_si ON personal_contact_list(person_name ASC)");
			db.execSQL("CREATE INDEX pc_mn_si ON personal_contact_list(mobile_number ASC)");
			db.execSQL("CREATE INDEX pc_pmn_si ON personal_contact_list(preferred_mobile ASC)");
			db.execSQL("CREATE INDEX pc_py_si ON personal_contact_list(pinyin ASC)");
			db.execSQL("CREATE INDEX pc_spy_si ON personal_contact_list(short_pinyin ASC)");
		}

		/**
		 * Called once by the outer constructor under lock while dbHelper is still null.
		 */
		public ConversationDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			MXLog.log("mxdebug", "DBStoreHelper [DatabaseHelper]Create finish");
		}

		// create table vipContactList
		private void initVipContacts(SQLiteDatabase db) {
			// create table & indexes for vip contacts
			StringBuilder build = new StringBuilder();
			// Same columns and index layout as personal_contact_list, with vp_ index names. The
			// dept and permission upgrade steps alter only personal_contact_list, so after upgrade
			// the two tables no longer share all columns.
			build.append("CREATE TABLE vip_contact_list (");
			build.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			build.append("current_user_id INTEGER, ");
			build.append("person_id INTEGER, ");
			build.append("person_name TEXT, ");
			build.append("mobile_number TEXT, ");
			build.append("preferred_mobile TEXT, ");
			build.append("pinyin TEXT, ");
			build.append("short_pinyin TEXT, ");
			build.append("role_code INTEGER, ");
			build.append("avatar_url TEXT, ");
			build.append("department_name TEXT, ");
			build.append("email TEXT, ");
			build.append("work_number TEXT, ");
			build.append("call_phones TEXT, ");
			build.append("login_name TEXT, ");
			build.append("email_exts TEXT, ");
			build.append("EXT_1 TEXT, ");
			build.append("EXT_2 TEXT, ");
			build.append("EXT_3 TEXT, ");
			build.append("EXT_4 TEXT, ");
			build.append("EXT_5 TEXT, ");
			build.append("EXT_6 TEXT, ");
			build.append("EXT_7 TEXT, ");
			build.append("EXT_8 TEXT, ");
			build.append("EXT_9 TEXT, ");
			build.append("EXT_10 TEXT");
			build.append(")");
			db.execSQL(build.toString());
			db.execSQL("CREATE INDEX vp_pn_si ON vip_contact_list(person_name ASC)");
			db.execSQL("CREATE INDEX vp_mn_si ON vip_contact_list(mobile_number ASC)");
			db.execSQL("CREATE INDEX vp_pmn_si ON vip_contact_list(preferred_mobile ASC)");
			db.execSQL("CREATE INDEX vp_py_si ON vip_contact_list(pinyin ASC)");
			db.execSQL("CREATE INDEX vp_spy_si ON vip_contact_list(short_pinyin ASC)");
		}

		/**
		 * Step 53300. The four ALTERs share one try block: if one fails, for example because its
		 * column already exists, the ones after it are skipped and only a log line records it.
		 */
		private void addAppStoreExtraColumns(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN appsID TEXT");
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN bundled_install char(1)");
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN categories TEXT");
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN flipper_avatar_url TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess", "appCenterCategroy error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加app请求扩展字段属性
		 *
		 * @param db
		 */
		private void addAppStoreVersionColumns(SQLiteDatabase db) {
			// Step 53800. Same shared try block: a failure on max_version_fingerprint means
			// max_version_size is not attempted.
			try {
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_fingerprint TEXT");
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN max_version_size TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess", "appCenterCategroy error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加“appCommonUse”字段
		 * 
		 * @param db
		 */
		private void addAppCommonUseColumn(SQLiteDatabase db) {
			try {
				// SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column;
				// existing rows read 'Y' after step 62700000.
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN common_use TEXT not NULL DEFAULT 'Y'");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade invite_confirm error!");
				e.printStackTrace();
			}
		}

		/**
		 * 支持隐藏APP功能-在appstore_app_list表增加hidden字段
		 * 
		 * @param db
		 */
		private void addAppHiddenColumn(SQLiteDatabase db) {
			try {
				// Step 62400000. Existing rows read the text 'false', so code reading this column
				// compares strings, not booleans.
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN hidden TEXT not NULL DEFAULT 'false'");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade invite_confirm error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加字段auth_enable
		 * 
		 * @param db
		 */
		private void addAppAuthColumn(SQLiteDatabase db) {
			try {
				// Step 62100000, with the same text-boolean default as hidden.
				db.execSQL("ALTER TABLE  appstore_app_list ADD COLUMN auth_enable TEXT not NULL DEFAULT 'false'");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade invite_confirm error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加原文档id字段
		 * 
		 * @param db
		 */
		private void addOriginalFileIdColumn(SQLiteDatabase db) {
			try {
				// Step 81000005. No default is given, so existing messages hold NULL in
				// original_file_id.
				db.execSQL("ALTER TABLE message_list ADD COLUMN original_file_id INTEGER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 添加appDepth字段
		 * 
		 * @param db
		 */
		private void addAppDepthColumn(SQLiteDatabase db) {
			try {
				// Step 67000000. The error is logged without a stack trace and existing rows hold
				// NULL.
				db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN depth INTEGER");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation message secret upgrade error!");
			}
		}

		/**
		 * 添加未读标记列表
		 * 
		 * @param db
		 */
		private void createUnreadMarkerTable(SQLiteDatabase db) {
			// Step 62600000. The unread column, the marker table and its index share one try
			// block, so if the ALTER fails the marker table is not created either.
			// message_marker_key is unique on message_id alone, even though rows also carry
			// current_user_id.
			try {
				db.execSQL("ALTER TABLE  message_list ADD COLUMN unread TEXT");
				db.execSQL("CREATE TABLE  message_marker_list (message_id INTEGER, current_user_id INTEGER)");
				// 设置唯一性约束
				db.execSQL("CREATE UNIQUE INDEX message_marker_key ON message_marker_list(message_id)");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"message_list upgrade unread error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 64100000. If intranet_enable cannot be added, internet_enable is not attempted,
		 * because both are in one try block.
		 */
		public void addAppIntranetColumns(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN intranet_enable TEXT");
				db.execSQL("ALTER TABLE appstore_app_list ADD COLUMN internet_enable TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"add conversation message secret upgrade error!");
			}
		}

		/**
		 * Five case labels call this: 53505, 53800001, 53800002, 60000000 and 62000000. Re-adding
		 * an existing column throws, is caught here and is logged, so repeated calls leave the
		 * schema as it was. When dept_code already exists, dept_id is not tried in that call.
		 */
		public void addPersonalDeptColumns(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_code TEXT");
				db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN dept_id INTEGER");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"personal_contact_list upgrade  error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 53400; existing contacts hold NULL permission.
		 */
		public void addPersonalPermissionColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE  personal_contact_list ADD COLUMN permission INTEGER");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"personal_contact_list upgrade  error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 81000005. _id is the row key and id is a plain column with no unique constraint.
		 * The only index is on (source_id, source_type), created by createGraphSourceIndex right
		 * after this in the same step.
		 */
		public void createChatGraphTable(SQLiteDatabase db) {
			try {
				StringBuilder build = new StringBuilder();
				build.append("CREATE TABLE chat_graph_list (");
				build.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				build.append("id INTEGER, ");
				build.append("creator_id INTEGER, ");
				build.append("source_id TEXT, ");
				build.append("source_type TEXT, ");
				build.append("description TEXT, ");
				build.append("body TEXT, ");
				build.append("md5sum TEXT, ");
				build.append("title TEXT, ");
				build.append("name TEXT, ");
				build.append("url TEXT, ");
				build.append("thumbnail_url TEXT, ");
				build.append("app_url TEXT, ");
				build.append("web_url TEXT, ");
				build.append("image_url TEXT, ");
				build.append("graph_type TEXT, ");
				build.append("message_type TEXT, ");
				build.append("type TEXT, ");
				build.append("user_auth_list TEXT,");
				build.append("EXT_1 TEXT, ");
				build.append("EXT_2 TEXT, ");
				build.append("EXT_3 TEXT, ");
				build.append("EXT_4 TEXT, ");
				build.append("EXT_5 TEXT, ");
				build.append("EXT_6 TEXT, ");
				build.append("EXT_7 TEXT, ");
				build.append("EXT_8 TEXT, ");
				build.append("EXT_9 TEXT, ");
				build.append("EXT_10 TEXT");
				build.append(")");
				db.execSQL(build.toString());
			} catch (Exception e) {
				e.printStackTrace();
				MXLog.e("ConversationDbAccess",
						"create chat graph table upgrade error!");
			}

		}

		/**
		 * Step 81000004. _id is the row key and id is a plain column. Its index on
		 * (conversation_id, current_user_id) comes from createQuickPluginIndex in the same step. A
		 * failure is logged without a stack trace.
		 */
		public void createChatQuickPluginTable(SQLiteDatabase db) {
			try {
				StringBuilder build = new StringBuilder();
				build.append("CREATE TABLE chat_quick_plugin_list (");
				build.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
				build.append("id INTEGER, ");
				build.append("current_user_id INTEGER, ");
				build.append("name TEXT, ");
				build.append("describe TEXT, ");
				build.append("remote_url TEXT, ");
				build.append("bottom_icon TEXT, ");
				build.append("bottom_photo_id INTEGER, ");
				build.append("more_plugin_icon TEXT, ");
				build.append("more_plugin_photo_id INTEGER, ");
				build.append("mobile_url TEXT, ");
				build.append("pc_url TEXT, ");
				build.append("kind TEXT, ");
				build.append("app_id TEXT, ");
				build.append("created_at TEXT, ");
				build.append("status TEXT, ");
				build.append("platform TEXT, ");
				build.append("conversation_plugin_id TEXT, ");
				build.append("place TEXT, ");
				build.append("add_way INTEGER, ");
				build.append("sort_num INTEGER, ");
				build.append("conversation_id INTEGER, ");
				build.append("EXT_1 TEXT, ");
				build.append("EXT_2 TEXT, ");
				build.append("EXT_3 TEXT, ");
				build.append("EXT_4 TEXT, ");
				build.append("EXT_5 TEXT, ");
				build.append("EXT_6 TEXT, ");
				build.append("EXT_7 TEXT, ");
				build.append("EXT_8 TEXT, ");
				build.append("EXT_9 TEXT, ");
				build.append("EXT_10 TEXT");
				build.append(")");
				db.execSQL(build.toString());
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"create chat plugin table upgrade error!");
			}
		}

		/**
		 * 给ConversationList里添加is_secret_chat字段
		 *
		 * @param db
		 */
		public void addConvSecretChatColumn(SQLiteDatabase db) {
			// Step 64000000. This and addSecretChatColumns have separate try blocks, so a failure
			// on conversation_list does not stop the message_list columns.
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_secret_chat TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"add conversation secret upgrade error!");
				e.printStackTrace();
			}
		}

		/**
		 * 给MessageList里添加密聊相关的字段
		 * 
		 * @param db
		 */
		public void addSecretChatColumns(SQLiteDatabase db) {
			// mark_read_time is declared char(20), which SQLite stores with TEXT affinity. If it
			// fails, is_secret_chat on message_list is not attempted.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN mark_read_time char(20)");
				db.execSQL("ALTER TABLE message_list ADD COLUMN is_secret_chat TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"add conversation message secret upgrade error!");
			}
		}

		/**
		 * “@我”标记
		 * 
		 * @param db
		 */
		public void addSomeoneAtMeColumn(SQLiteDatabase db) {
			// Step 81000001. The 'false' default fills existing rows, and createSomeoneAtMeIndex
			// then indexes this column together with current_user_id.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN someone_at_me TEXT not NULL DEFAULT 'false'");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"add conversation message secret upgrade error!");
			}
		}

		/**
		 * 消息表和会话表增加seq、版本等修复字段，并创建丢失消息表
		 * 
		 * @param db
		 */
		private void repairMessageColumns(SQLiteDatabase db) {
			// Runs at step 60000000, and again at 62000000 when oldVersion is above 60000000. On a
			// second call where message_list.seq already exists, the first ALTER throws. The rest
			// of the block, including missing_message and conversation_list.version, is then
			// skipped.
			try {
				db.execSQL("ALTER TABLE  message_list ADD COLUMN seq INTEGER not NULL DEFAULT 0");
				db.execSQL("ALTER TABLE  message_list ADD COLUMN account_id INTEGER not NULL DEFAULT 0");
				db.execSQL("ALTER TABLE  message_list ADD COLUMN status INTEGER not NULL DEFAULT 0");
				db.execSQL("CREATE TABLE  missing_message (account_id INTEGER, seq INTEGER)");
				// missing_message is unique on seq alone, not on (account_id, seq).
				db.execSQL("CREATE UNIQUE INDEX missing_message_key ON missing_message(seq)");
				db.execSQL("ALTER TABLE  conversation_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
			} catch (Exception e) {
				Log.e("ConversationDbAccess", "messageRepair error!");
				e.printStackTrace();
			}
		}

		/**
		 * All steps run inside one transaction, and most helpers catch their own errors, so a pass
		 * with a failed step still commits. An exception that escapes, from changeDbPassword or
		 * from the loop itself, skips setTransactionSuccessful. endTransaction then rolls back
		 * everything this pass did, and the RuntimeException is thrown.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.beginTransaction();
				// startIndex stays 0 when oldVersion is not in the array; after the pre-increment
				// the loop begins at index 1. Example: oldVersion 62304000 sits at index 15, so
				// the loop starts at index 16 with 62400000. An unlisted 53000 instead replays
				// every step from 52923.
				int startIndex = 0;
				for (int i = 0; i < upgradeVersions.length; i++) {
					if (upgradeVersions[i] == oldVersion) {
						startIndex = i;
						break;
					}
				}
				for (int i = ++startIndex; i < upgradeVersions.length; i++) {
					// The switch matches on the array value, so case order in the source does not
					// matter. For example, 64100000 is written before 64000001 but runs after it.
					switch (upgradeVersions[i]) {
					case 52923:
						/*
						 * ocu表升级
						 */
						addOcuFollowedByColumn(db);
						break;

					case 53300:
						/*
						 * 管家增加字段
						 */
						addAppStoreExtraColumns(db);
						break;

					case 53400:
						/*
						 * 人员权限
						 */
						addPersonalPermissionColumn(db);
						break;

					case 53505:
						/*
						 * 人员的部门id字段添加
						 */
						addPersonalDeptColumns(db);
						break;

					case 53725:
						/*
						 * 确认键增加
						 */
						addInviteConfirmColumn(db);
						break;

					case 53800:
						addAppStoreVersionColumns(db);
						break;
					// Trace for oldVersion 53800: the loop starts here and this branch runs, while
					// 53800002's branch does not. 60000000's branch calls addPersonalDeptColumns
					// again; dept_code now exists, so that ALTER throws and is only logged.
					case 53800001:
						if (oldVersion >= 53800) {
							addPersonalDeptColumns(db);
						}
						break;
					// Starting from 53800001, the loop begins at this step and the branch runs;
					// starting from 0 it is skipped, since step 53505 of the same pass added the
					// columns.
					case 53800002:
						if (oldVersion >= 53800001) {
							addPersonalDeptColumns(db);
						}
						break;

					case 60000000:
						// A database from before 53505 (a new one too) got the dept columns at step
						// 53505 of this same run.
						if (oldVersion >= 53505) {
							addPersonalDeptColumns(db);
						}
						repairMessageColumns(db);
						break;
					case 62000000:
						// Listed old versions reach this step only from 60000000 or lower, so the
						// branch runs for an unlisted oldVersion above it. Example: 61000000
						// leaves startIndex at 0, every step replays, and here both helpers run a
						// second time in this pass.
						if (oldVersion > 60000000) {
							addPersonalDeptColumns(db);
							repairMessageColumns(db);
						}
						break;
					case 62100000:
						addAppAuthColumn(db);
						break;

					case 62300000:
						addOnlyAdminChangeNameColumn(db);
						break;

					case 62304000:
						addLastMsgRowIdColumn(db);
						break;

					case 62400000:
						addAppHiddenColumn(db);
						break;
					case 62600000:
						createUnreadMarkerTable(db);
						break;
					case 62700000:
						addAppCommonUseColumn(db);
						break;

					case 64000000:
						/*
						 * 群聊和消息表增加密聊相关的字段
						 */
						addConvSecretChatColumn(db);
						addSecretChatColumns(db);
						break;
					case 64100000:
						addAppIntranetColumns(db);
						break;
					case 64000001:
						/*
						 * 给消息表加个索引
						 */
						createMessageUserIndex(db);
						break;
					case 66100000:
						/*
						 * 给msg表添加local_id字段
						 */
						addLocalIdColumn(db);
						break;

					case 66100001:
						/*
						 * 加local_id的索引
						 */
						createLocalIdIndex(db);
						break;

					case 67000000:
						// 添加APP的depth字段
						addAppDepthColumn(db);
						break;

					case 68100000:
						/*
						 * 会话表支持置顶功能
						 */
						addFixedColumn(db);
						break;

					case 68300000:
						/*
						 * 创建邮件联系人表
						 */
						createMailAddressContactAvatarTable(db);
						break;

					case 68300001:
						createEmojiTable(db);
						createEmojiGroupTable(db);
						addEmojiUuidColumn(db);
						break;

					case 68300002:
						addEmojiAccountColumns(db);
						break;

					case 68300003:
						createSeqIndex(db);
						break;

					case 68300004:
						createSenderIdIndex(db);
						break;

					case 68300005:
						// changeDbPassword is the only helper called in this switch without a try
						// block; an exception from it reaches the catch below and rolls back the
						// whole pass.
						changeDbPassword(db);
						break;

					case 68300006:
						addCreatedTimeColumn(db);
						addAtUserIdsColumn(db);
						break;

					case 81000000:
						addMessageInfoColumn(db);
						addMessageVersionColumn(db);
						addReplyQuoteColumn(db);
						break;

					case 81000001:
						addSomeoneAtMeColumn(db);
						createSomeoneAtMeIndex(db);
						break;

					case 81000002:
						addLastMsgSeqColumn(db);
						addDeleteTypeColumn(db);
						break;

					case 81000003:
						addConvSceneConfigColumn(db);
						break;

					case 81000004:
						addConversationOpenIdColumn(db);
						// 快捷面板表及其索引
						createChatQuickPluginTable(db);
						createQuickPluginIndex(db);
						break;

					case 81000005:
						addOriginalFileIdColumn(db);
						// json聊天图文
						addMessageGraphJsonColumn(db);
						// 创建图文表
						createChatGraphTable(db);
						// 图文的索引
						createGraphSourceIndex(db);
						break;

					case 81000006:
						addLastReadMessageIdColumn(db);
						addNoticeJsonColumn(db);
						addNoticeUnreadColumn(db);
						break;

					case 81000007:
						// 群管理员
						addAdminUserIdsColumn(db);
						break;

					case 81000008:
						// 增加卡片消息的表
						createCardMessageTables(db);
						break;

					case 81000009:
						// 消息回复相关的表和字段
						createMessageReplyTable(db);
						addReplyToMsgJsonColumn(db);
						addReplyToMsgIdColumn(db);
						break;

					case 81000010:
						// 卡片消息表加索引
						createCardMessageIndex(db);
						break;

					case 82000000:
						// 消息的逻辑排序id
						addLocalSortIdColumn(db);
						addLastMsgSortIdColumn(db);
						break;

					case 82000001:
						addDeptConvColumn(db);
						addConvDepartmentColumn(db);
						addDeptGuestUserIdsColumn(db);
						break;

					case 83000000:
						// 禁言 prohibitedId
						addProhibitedColumns(db);
						break;

					default:
						break;
					}
				}
				// Reached only when no exception escaped the loop; steps whose helpers swallowed
				// an error still count as done for this commit.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrowing after logging lets the caller, including onCreate, see the failure;
				// the finally block has already ended the transaction without marking it
				// successful.
				throw new RuntimeException(e);
			} finally {
				db.endTransaction();
			}
		}

		/**
		 * 添加消息的排序字段local_sort_id
		 * 
		 * @param db
		 */
		private void addLocalSortIdColumn(SQLiteDatabase db) {
			// Step 82000000. The default comes from generateSortId(0), computed once when this
			// step runs and spliced into the SQL as a quoted literal, so every existing message
			// gets the same local_sort_id. The DESC index is in the same try block, so it is
			// skipped if the ALTER fails.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN local_sort_id TEXT not NULL DEFAULT '"
						+ LocalSortIdGenerator.getInstance().generateSortId(0) + "'");

				// 加索引
				db.execSQL("CREATE INDEX m_local_sort_id_index ON message_list (local_sort_id DESC);");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"message_list upgrade local_sort_id error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 82000000, beside local_sort_id; no default, so existing conversations hold NULL.
		 */
		private void addLastMsgSortIdColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_msg_row_local_sort_id TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade last_msg_row_local_sort_id error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 62304000. NOT NULL DEFAULT 0 gives every existing conversation a last_msg_row_id of
		 * 0 instead of NULL.
		 */
		private void addLastMsgRowIdColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE  conversation_list ADD COLUMN last_msg_row_id INTEGER not NULL DEFAULT 0");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade last_msg_row_id error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 81000002, together with last_msg_seq; nullable TEXT, logged without a stack trace
		 * on failure.
		 */
		private void addDeleteTypeColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN delete_type TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation delete type error!");
			}
		}

		/**
		 * Step 81000003; nullable TEXT, so existing rows hold NULL.
		 */
		private void addConvSceneConfigColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN conv_scene_config TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation conv_scene_config upgrade error!");
			}
		}

		/**
		 * Step 81000004, run before the quick plugin table is created in the same step.
		 */
		private void addConversationOpenIdColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN conversation_open_id TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation conversation_open_id upgrade error!");
			}
		}

		/**
		 * Step 53725; existing conversations hold NULL invite_confirm.
		 */
		private void addInviteConfirmColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE  conversation_list ADD COLUMN invite_confirm TEXT");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"conversation_list upgrade invite_confirm error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加sender_id索引
		 *
		 * @param db
		 */
		private void createSenderIdIndex(SQLiteDatabase db) {
			// Step 68300004; a plain, non-unique index on message_list.sender_id.
			try {
				db.execSQL("CREATE INDEX sender_id_index ON message_list (sender_id);");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"create INDEX sender_id_index ON message_list error!");
				e.printStackTrace();
			}
		}

		/**
		 * 添加seq索引
		 *
		 * @param db
		 */
		private void createSeqIndex(SQLiteDatabase db) {
			// Step 68300003. It depends on message_list.seq from step 60000000; without that
			// column the CREATE INDEX fails and is only logged.
			try {
				db.execSQL("CREATE INDEX seq_index ON message_list (seq);");
			} catch (Exception e) {
				Log.e("ConversationDbAccess",
						"create INDEX seq_index ON message_list error!");
				e.printStackTrace();
			}
		}

		/**
		 * Step 83000000, the last in the chain. If prohibited cannot be added, prohibited_user_ids
		 * is not attempted.
		 */
		private void addProhibitedColumns(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN prohibited TEXT");
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN prohibited_user_ids TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess", "add conversation dept_guest_user_ids upgrade error!");
			}
		}

		/**
		 * Step 82000001. This and the next two helpers each have their own try block, so each
		 * column is attempted whether or not the others succeed.
		 */
		private void addDeptConvColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN is_dept_conv TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation is_dept_conv upgrade error!");
			}
		}

		/**
		 * Second column of step 82000001; nullable TEXT.
		 */
		private void addConvDepartmentColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN conv_department TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation conv_department upgrade error!");
			}
		}

		/**
		 * Third column of step 82000001; nullable TEXT.
		 */
		private void addDeptGuestUserIdsColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE conversation_list ADD COLUMN dept_guest_user_ids TEXT");
			} catch (Exception e) {
				MXLog.e("ConversationDbAccess",
						"add conversation dept_guest_user_ids upgrade error!");
			}
		}

		/**
		 * Step 81000000; the failure is printed as a stack trace only.
		 */
		private void addReplyQuoteColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN reply_quote_message_id INTEGER");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Step 68300006. It catches Throwable, so errors as well as exceptions are logged and
		 * swallowed.
		 */
		private void addAtUserIdsColumn(SQLiteDatabase db) {
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN at_user_ids TEXT DEFAULT NULL");
			} catch (Throwable t) {
				MXLog.log("error", "addEmojiDisplayPath() error {}", t);
			}
		}

		/**
		 * 添加messageList的created_time字段
		 * 
		 * @param db
		 */
		private void addCreatedTimeColumn(SQLiteDatabase db) {
			// Step 68300006. The NOT NULL DEFAULT 0 gives existing messages a created_time of 0,
			// so readers cannot tell a missing time from a real one by NULL.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN created_time INTEGER not NULL DEFAULT 0");
			} catch (Throwable t) {
				MXLog.log("error", "addConversationMessage() error {}", t);
			}
		}

		/**
		 * 添加MessageInfo的字段
		 * 
		 * @param db
		 */
		private void addMessageInfoColumn(SQLiteDatabase db) {
			// Step 81000000, first of three message_list columns added in separate try blocks.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN message_info TEXT DEFAULT NULL");
			} catch (Throwable t) {
				MXLog.log("error", "addMessageInfo error {}", t);
			}
		}

		/**
		 * 添加MessageVersion字段
		 */
		private void addMessageVersionColumn(SQLiteDatabase db) {
			// A message_list column, distinct from the conversation_list version column added by
			// repairMessageColumns; existing messages read 0.
			try {
				db.execSQL("ALTER TABLE message_list ADD COLUMN version INTEGER not NULL DEFAULT 0");
			} catch (Throwable t) {
				MXLog.log("error", "addMessageInfo error {}", t);
			}
		}

		/**
		 * Step 68300005. It passes the helper's context and the database being upgraded to
		 * DbKeyHelper inside onUpgrade's transaction, with no error handling of its own.
		 */
		private void changeDbPassword(SQLiteDatabase db) {
			DbKeyHelper.changeDbPassword(context, db);
		}

		/**
		 * Called only from initOtherTables, so only while the database is first created. If
		 * CONVERSATION.db exists, its data goes through MXKitDBCipherMigrater, a showing progress
		 * dialog is dismissed and the old file is deleted. Otherwise init_flag gets a row with
		 * is_init 1. The migration path writes no init_flag row here.
		 */
		private void doDBMigrate(SQLiteDatabase db) {
			Log.e("MXKitDBCipherMigrater", "[doDBMigrate]");
			if (KitCommonUtils.databaseExists("CONVERSATION.db")) {
				MXKitDBCipherMigrater.migrateConversationDB(this.context, db);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Deletion comes after the migration call; if the migrater throws, this line is
				// not reached and the old file stays on disk.
				KitCommonUtils.deleteDatabase("CONVERSATION.db");
			} else {
				// init_flag has no unique constraint, so OR REPLACE finds no conflict and simply
				// inserts the row.
				db.execSQL("INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)", new Object[0]);
			}
		}

	}

	/**
	 * Each instance takes one count in openCount, and the first one also builds the shared helper.
	 * Both happen under lock, so two threads cannot create two helpers. Contexts passed to later
	 * constructors are not used.
	 */
	public ConversationDbAccess(Context context) {
		synchronized (lock) {
			openCount++;
			open = true;
			if (dbHelper == null) {
				dbHelper = new ConversationDbHelper(context);
			}
		}
	}

	/**
	 * Releases this instance's count if close was never called, so a dropped instance does not
	 * hold openCount above zero; this depends on the garbage collector running the finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (open) {
			this.close();
		}
		super.finalize();
	}

	/**
	 * Every instance passes the same static helper and DB_NAME to DbKeyHelper, so all of them
	 * obtain the database through one helper. The context given here may differ from the one the
	 * helper was built with.
	 */
	public SQLiteDatabase getDatabase(Context context) {
		MXLog.log("mxdebug", "[ConversationDbAccess][getDatabase]");
		return DbKeyHelper.getDatabase(context, dbHelper, DB_NAME);
	}

	/**
	 * The open flag makes a second call on the same instance return early. The helper closes only
	 * when the last open instance closes; while other instances stay open, it stays open.
	 */
	public void close() {
		if (!open) {
			return;
		}
		synchronized (lock) {
			openCount--;
			open = false;
			if (openCount <= 0 && dbHelper != null)
				dbHelper.close();
		}
	}

	/**
	 * Step 81000010. It needs card_message_list from step 81000008; if that table is absent the
	 * index fails and is logged.
	 */
	private static void createCardMessageIndex(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE INDEX m_card_id_user_id ON card_message_list (id,account_user_id);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"create INDEX m_card_id_user_id ON card_message_list error!");
			e.printStackTrace();
		}
	}
	/**
	 * 卡片消息新增表
	 * @param db
	 */
	private static void createCardMessageTables(SQLiteDatabase db) {
		// Step 81000008. Both tables are created in one try block: if missing_card_message_list
		// fails, card_message_list is not created. Step 81000010's index then fails as well.
		try {
			db.execSQL("CREATE TABLE  missing_card_message_list (account_id INTEGER, seq INTEGER, id INTEGER)");
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE card_message_list (");
			buffer.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			buffer.append("id INTEGER, ");
			buffer.append("card_id TEXT, ");
			buffer.append("account_user_id INTEGER, ");
			buffer.append("client_id TEXT, ");
			buffer.append("title TEXT, ");
			buffer.append("url TEXT, ");
			buffer.append("app_url TEXT, ");
			buffer.append("card_type TEXT, ");
			buffer.append("callback_url TEXT, ");
			buffer.append("version INTEGER, ");
			buffer.append("status INTEGER, ");
			buffer.append("clicked_button_id TEXT, ");
			buffer.append("seq INTEGER, ");

			buffer.append("content TEXT, ");
			buffer.append("button TEXT, ");
			buffer.append("EXT_1 TEXT, ");
			buffer.append("EXT_2 TEXT, ");
			buffer.append("EXT_3 TEXT, ");
			buffer.append("EXT_4 TEXT, ");
			buffer.append("EXT_5 TEXT, ");
			buffer.append("EXT_6 TEXT, ");
			buffer.append("EXT_7 TEXT, ");
			buffer.append("EXT_8 TEXT, ");
			buffer.append("EXT_9 TEXT, ");
			buffer.append("EXT_10 TEXT");
			buffer.append(")");
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			MXLog.log("error", "create card_message_list error!");
			e.printStackTrace();
		}
	}

	/**
	 * 消息引用
	 *
	 * @param db
	 */
	private static void addReplyToMsgIdColumn(SQLiteDatabase db) {
		// Step 81000009, third call after the reply table and reply_to_msg_json; existing messages
		// hold NULL.
		try {
			db.execSQL("ALTER TABLE message_list ADD COLUMN reply_to_msg_id INTEGER");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"message_list upgrade reply_to_msg_id error!");
			e.printStackTrace();
		}
	}

	/**
	 * 消息表添加索引
	 *
	 * @param db
	 */
	private static void createSomeoneAtMeIndex(SQLiteDatabase db) {
		// Step 81000001. The index on (someone_at_me, current_user_id) follows
		// addSomeoneAtMeColumn in the same step, so it fails if that column was not added.
		try {
			db.execSQL("CREATE INDEX m_some_one_at_me_u_id ON message_list (someone_at_me,current_user_id);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"create INDEX m_some_one_at_me_u_id ON message_list error!");
			e.printStackTrace();
		}
	}

	/**
	 * 图文表添加索引
	 *
	 * @param db
	 */
	private static void createGraphSourceIndex(SQLiteDatabase db) {
		// Step 81000005, created after chat_graph_list in the same step; it fails and is logged if
		// that table was not created.
		try {
			db.execSQL("CREATE INDEX m_source_id_type ON chat_graph_list (source_id,source_type);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"create INDEX m_source_id_type ON chat_graph_list error!");
			e.printStackTrace();
		}
	}

	/**
	 * 快捷面板表添加索引
	 *
	 * @param db
	 */
	private static void createQuickPluginIndex(SQLiteDatabase db) {
		// Step 81000004, created right after chat_quick_plugin_list; it indexes the plugin table
		// by conversation and user.
		try {
			db.execSQL("CREATE INDEX m_conversation_id_u_id ON chat_quick_plugin_list (conversation_id,current_user_id);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"create INDEX m_conversation_id_u_id ON message_list error!");
			e.printStackTrace();
		}
	}

	/**
	 * ocu表添加followed_by_current字段
	 * 
	 * @param db
	 */
	private static void addOcuFollowedByColumn(SQLiteDatabase db) {
		// Step 52923, the first real step. It runs for every new database as well as for any
		// upgrade from below that version.
		try {
			db.execSQL("ALTER TABLE  ocu_info_list ADD COLUMN followed_by_current TEXT");
		} catch (Exception e) {
			Log.e("ConversationDbAccess", "fixAddFollowedBy error!");
			e.printStackTrace();
		}
	}

	/**
	 * 加一个消息回复表
	 * 
	 * @param db
	 */
	private static void createMessageReplyTable(SQLiteDatabase db) {
		// Step 81000009. It adds no index or unique constraint on node_message_id or
		// parent_message_id, and a failure is printed as a stack trace only.
		try {
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE message_reply_list (");
			buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			buffer.append("current_user_id INTEGER, ");
			buffer.append("node_message_id INTEGER, ");
			buffer.append("parent_message_id INTEGER, ");
			buffer.append("EXT_1 TEXT, ");
			buffer.append("EXT_2 TEXT, ");
			buffer.append("EXT_3 TEXT, ");
			buffer.append("EXT_4 TEXT, ");
			buffer.append("EXT_5 TEXT, ");
			buffer.append("EXT_6 TEXT, ");
			buffer.append("EXT_7 TEXT, ");
			buffer.append("EXT_8 TEXT, ");
			buffer.append("EXT_9 TEXT, ");
			buffer.append("EXT_10 TEXT");
			buffer.append(")");
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step 66100001. It depends on local_id from step 66100000, and the index pairs that column
	 * with current_user_id.
	 */
	private static void createLocalIdIndex(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE INDEX m_l_u_id ON message_list (local_id,current_user_id);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"message_list upgrade m_l_u_id error!");
			e.printStackTrace();
		}
	}

	/**
	 * Step 68300001. emoji_u_k makes (current_user_id, uuid) unique, so each user holds one row
	 * per emoji uuid; last_use_time defaults to NULL.
	 */
	private static void createEmojiTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE emoji_list (id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, account_id INTEGER, uuid TEXT, name TEXT, description_cn TEXT, description_en TEXT, size INTEGER, sha1 TEXT, height INTEGER, width INTEGER, path TEXT, thumbnail TEXT, updated_at TEXT, pack_uuid TEXT, sort_order INTEGER, key TEXT, replaceKey TEXT, last_use_time TEXT default NULL, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT, EXT_6 TEXT, EXT_7 TEXT, EXT_8 TEXT, EXT_9 TEXT, EXT_10 TEXT)");
			db.execSQL("CREATE UNIQUE INDEX emoji_u_k ON emoji_list(current_user_id, uuid)");
		} catch (Exception e) {
			MXLog.log("mxdebug", "[ConversationDBAccess] [createEmojiList] create failed and exception is {}", e);
			e.printStackTrace();
		}
	}

	/**
	 * Step 68300001. The unique key is (current_user_id, uuid); rows inserted without them get
	 * last_child_index -1 and is_last_group 0.
	 */
	private static void createEmojiGroupTable(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE emoji_group_list (id INTEGER PRIMARY KEY AUTOINCREMENT, current_user_id INTEGER, account_id INTEGER, uuid TEXT, name TEXT, description TEXT, size INTEGER, sha1 TEXT, type INTEGER, path TEXT, thumbnail TEXT, surface TEXT, advertisement TEXT, updated_at TEXT, count INTEGER, last_child_index INTEGER DEFAULT -1, is_last_group INTEGER DEFAULT 0, EXT_1 TEXT, EXT_2 TEXT, EXT_3 TEXT, EXT_4 TEXT, EXT_5 TEXT, EXT_6 TEXT, EXT_7 TEXT, EXT_8 TEXT, EXT_9 TEXT, EXT_10 TEXT)");
			db.execSQL("CREATE UNIQUE INDEX emoji_group_u_k ON emoji_group_list(current_user_id, uuid)");
		} catch (Exception e) {
			MXLog.log("mxdebug", "[ConversationDBAccess] [createEmojiGroupList] create failed and exception is {}", e);
			e.printStackTrace();
		}
	}

	/**
	 * 邮件地址联系人头像表
	 * 
	 * @param db
	 */
	private static void createMailAddressContactAvatarTable(SQLiteDatabase db) {
		// Step 68300000. The table has no index besides its autoincrement key, and a failure is
		// printed as a stack trace only.
		try {
			StringBuilder buffer = new StringBuilder();
			buffer.append("CREATE TABLE mail_address_contact_avatar_table (");
			buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT, ");
			buffer.append("current_user_id INTEGER, ");
			buffer.append("person_id INTEGER, ");
			buffer.append("person_name TEXT, ");
			buffer.append("avatar_url TEXT, ");
			buffer.append("mail_address TEXT, ");
			buffer.append("account_id INTEGER, ");
			buffer.append("network_id INTEGER, ");
			buffer.append("EXT_1 TEXT, ");
			buffer.append("EXT_2 TEXT, ");
			buffer.append("EXT_3 TEXT, ");
			buffer.append("EXT_4 TEXT, ");
			buffer.append("EXT_5 TEXT, ");
			buffer.append("EXT_6 TEXT, ");
			buffer.append("EXT_7 TEXT, ");
			buffer.append("EXT_8 TEXT, ");
			buffer.append("EXT_9 TEXT, ");
			buffer.append("EXT_10 TEXT");
			buffer.append(")");
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给emoji加个account_id字段
	 *
	 * @param db
	 */
	private static void addEmojiAccountColumns(SQLiteDatabase db) {
		// Step 68300002. Two separate try blocks, so emoji_group_list is attempted even if the
		// emoji_list ALTER fails.
		try {
			db.execSQL("ALTER TABLE emoji_list ADD COLUMN account_id INTEGER");
		} catch (Throwable t) {
			MXLog.log("error", "addColumnEmojiAccount() error {}", t);
		}

		try {
			db.execSQL("ALTER TABLE emoji_group_list ADD COLUMN account_id INTEGER");
		} catch (Throwable t) {
			MXLog.log("error", "addColumnEmojiAccount() error {}", t);
		}
	}

	/**
	 * add column emoji_uuid to message_list
	 * 
	 * @param db
	 */
	private static void addEmojiUuidColumn(SQLiteDatabase db) {
		// Step 68300001, after the two emoji tables; it adds a nullable emoji_uuid to
		// message_list.
		try {
			db.execSQL("ALTER TABLE message_list ADD COLUMN emoji_uuid TEXT DEFAULT NULL");
		} catch (Throwable t) {
			MXLog.log("error", "addColumnEmojiUuid() error {}", t);
		}
	}

	/**
	 * Step 62300000; existing conversations hold NULL only_admin_change_name.
	 */
	private static void addOnlyAdminChangeNameColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE  conversation_list ADD COLUMN only_admin_change_name TEXT");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"conversation_list upgrade only_admin_change_name error!");
			e.printStackTrace();
		}
	}

	/**
	 * Step 81000006, first of three conversation_list columns added in separate try blocks.
	 */
	private static void addLastReadMessageIdColumn(SQLiteDatabase db) {
		try {
			// 会话表添加最后一条已读的消息id
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_read_message_id INTEGER");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step 81000006; nullable TEXT.
	 */
	private static void addNoticeJsonColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN notice_json TEXT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Step 81000006. Existing conversations read the text 'false' thanks to the NOT NULL default.
	 */
	private static void addNoticeUnreadColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN notice_un_read TEXT not NULL DEFAULT 'false'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 群管理员字段
	 * 
	 * @param db
	 */
	private static void addAdminUserIdsColumn(SQLiteDatabase db) {
		// Step 81000007; nullable TEXT on conversation_list.
		try {
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN admin_user_ids TEXT");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"conversation_list upgrade admin_user_ids error!");
			e.printStackTrace();
		}
	}

	/**
	 * 增加一个消息表的复合索引，提高查询效率
	 * 
	 * @param db
	 */
	private static void createMessageUserIndex(SQLiteDatabase db) {
		// Step 64000001. A composite index on (conversation_id, current_user_id), next to the
		// single-column m_c_id and m_u_id from initMessages.
		try {
			db.execSQL("CREATE INDEX m_c_u_id ON message_list (conversation_id,current_user_id);");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"message_list upgrade m_c_u_id error!");
			e.printStackTrace();
		}
	}

	/**
	 * 支持置顶功能
	 * 
	 * @param db
	 */
	private static void addFixedColumn(SQLiteDatabase db) {
		// Step 68100000. Failure is logged without a stack trace and existing rows hold NULL
		// fixed.
		try {
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN fixed TEXT");
		} catch (Exception e) {
			MXLog.e("ConversationDbAccess",
					"add conversation message fixed upgrade error!");
		}
	}

	/**
	 * 添加消息图文json字段
	 */
	private static void addMessageGraphJsonColumn(SQLiteDatabase db) {
		// Step 81000005, run after original_file_id and before the graph table is created.
		try {
			db.execSQL("ALTER TABLE message_list ADD COLUMN message_graph_json TEXT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 会话表添加最后一条消息的seq
	 * 
	 * @param db
	 */
	private static void addLastMsgSeqColumn(SQLiteDatabase db) {
		// Step 81000002; existing conversations hold NULL last_msg_seq.
		try {
			db.execSQL("ALTER TABLE conversation_list ADD COLUMN last_msg_seq INTEGER");
		} catch (Exception e) {
			MXLog.e("ConversationDbAccess",
					"add conversation last msg seq error!");
		}
	}

	// 消息表添加local_id字段
	private static void addLocalIdColumn(SQLiteDatabase db) {
		// Step 66100000. Nullable TEXT, which createLocalIdIndex indexes at the next step.
		try {
			db.execSQL("ALTER TABLE message_list ADD COLUMN local_id TEXT");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 支持消息回复，添加关联字段
	 * 
	 * @param db
	 */
	private static void addReplyToMsgJsonColumn(SQLiteDatabase db) {
		// Step 81000009, run between createMessageReplyTable and addReplyToMsgIdColumn.
		try {
			db.execSQL("ALTER TABLE message_list ADD COLUMN reply_to_msg_json TEXT");
		} catch (Exception e) {
			Log.e("ConversationDbAccess",
					"message_list upgrade reply_to_msg_json error!");
			e.printStackTrace();
		}
	}

}
