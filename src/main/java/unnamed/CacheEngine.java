/*
 * Keeps a local SQLCipher cache of people, read-news markers, screenshots, skin themes and
 * analytics events behind one process-wide singleton. getInstance builds the instance and opens
 * the database once through DatabaseHelper, storing both in static fields that every method reads,
 * until release closes them and clears the singleton so that the next getInstance opens a new
 * database. Most readers first check that the database file exists and return an empty, false or
 * null result when it does not, then run their query under mLock; some screenshot, ornament,
 * start-time and skin methods lock on the instance instead. Person writes go to
 * PersonCacheManager's in-memory cache as well as the table, and reloads refill that cache from
 * the person table and then call its notifyDataChanged.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.MXEventBean;
import com.welbefen.kit.internal.common.bean.ScreenShotBean;
import com.welbefen.kit.internal.common.bean.SkinMessageBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every public method works on the static mDatabase, so getInstance must have run, and release
 * must not have run since, before any of them is called.
 */
public class CacheEngine
{
    /**
     * One row per person, found in every query by person_id; it holds role, department, title and
     * ornament (EXT_1) columns along with the names.
     */
    private static final String PERSON_TABLE = "cache_person_list";

    /**
     * Skin theme rows, looked up by themes_id.
     */
    private static final String SKIN_THEME_TABLE = "change_skin_themes";

    /**
     * Screenshot records, deleted by unique_key.
     */
    private static final String SCREENSHOT_TABLE = "cache_screenshot_file";

    /**
     * Analytics events; the id column orders them and bounds the ranged deletes, and rows with
     * event_id app_start_loading are kept apart from the other event queries.
     */
    private static final String EVENT_TABLE = "mx_events_list";

    /**
     * Static so that release can free it; set once inside the getInstance lock.
     */
    private static DatabaseHelper mDatabaseHelper;

    /**
     * The singleton; it is also the monitor for the synchronized(instance) blocks, which share
     * that monitor with the synchronized method isPersonActive because both lock this same object.
     */
    private static CacheEngine instance = null;

    /**
     * The open database shared by all methods; null before the first getInstance and after
     * release.
     */
    private static SQLiteDatabase mDatabase = null;

    /**
     * Guards most reads and writes; it belongs to the instance and is a different monitor from the
     * one used by synchronized(instance) blocks and isPersonActive.
     */
    private final Object mLock = new Object();

    /**
     * Holds the application context, not the caller's, and is read by insertEvent for the
     * event-analysis check.
     */
    private static Context mContext;

    public static CacheEngine getInstance(Context context){
        // This runs before the lock on every call, so each caller's context replaces the stored
        // one even when the instance already exists.
        mContext = context.getApplicationContext();
        // The class-level lock makes sure that two threads racing on the first call don't both
        // create an instance or open the database twice.
        synchronized (CacheEngine.class)
        {
            if (instance == null)
            {
                instance = new CacheEngine();
                mDatabaseHelper = new DatabaseHelper(mContext);
                // Opened once here and kept until release.
                mDatabase = mDatabaseHelper.openDatabase(mContext);
                try {
                    mDatabase.execSQL("PRAGMA synchronous = OFF");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    private boolean isDbFileMissing()
    {
        // Checks by file name through KitCommonUtils; callers use a true result to skip their
        // query.
        boolean databaseExists = KitCommonUtils.databaseExists("LOCALCACHE_CIPHERED.db");
        return !databaseExists;
    }

    /**
     * Private, so getInstance is the only way in, and it also sets up the static database fields.
     */
    private CacheEngine()
    {

    }

    /**
     * Records a news item as read under the key configId_version; for example, config 12 at
     * version 3 is stored as 12_3, so version 4 of the same config still counts as unread.
     */
    public void markNewsRead(int configId, int version){
        if(isDbFileMissing())
            return;
        synchronized(mLock) {
            try {
                String sql = "INSERT OR REPLACE INTO news_read (news_id) VALUES (?)";
                mDatabase.execSQL(sql, new String[] {configId + "_" +version});
            }
            catch (Exception e)
            {
                // Failures are printed and logged but not thrown, so the caller can't tell whether
                // the mark was saved.
                e.printStackTrace();
                MXLog.log("mxdebug", "MXCacheEngine [writeSQLToOpenDB]Exception:" + e.getMessage());
            }
        }
    }

    /**
     * True when any news_read row holds the same configId_version key that markNewsRead builds;
     * false when the file is missing, no row matches or the query throws.
     */
    public boolean isNewsRead(int configId, int version){
        if(isDbFileMissing())
            return false;
        synchronized(mLock){
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery("SELECT * FROM news_read WHERE news_id = ?" , new String[] {configId +"_"+version});
                if (cursor != null && cursor.getCount() > 0){
                    return true;
                }else{
                    return false;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
                // Closing in finally covers both returns inside the try as well as the exception
                // path.
                if(cursor != null){
                    cursor.close();
                }
            }

            return false;
        }
    }

    /**
     * Deletes every read marker, so all items count as unread afterwards; does nothing when the
     * file is missing.
     */
    public void clearNewsRead(){
        if(isDbFileMissing())
            return;
        synchronized(mLock){
            try {
                String sql = "DELETE FROM news_read";
                mDatabase.execSQL(sql);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the stored keys in query order. The list is never null: it is empty when the file is
     * missing, and if reading fails part way it keeps the rows already added.
     */
    public List<String> getReadNewsIds(){
        List<String> ids = new ArrayList<>();
        if(isDbFileMissing())
            return ids;
        synchronized(mLock){
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery("SELECT * FROM news_read", new String[]{});
                if (cursor != null){
                   while(cursor.moveToNext()){
                       String id = cursor.getString(cursor.getColumnIndex("news_id"));
                       ids.add(id);
                   }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            finally{
                if(cursor != null){
                    cursor.close();
                }
            }

            return ids;
        }
    }

    /**
     * Puts the value 1 into init_flag; unlike the news methods it does not check for the database
     * file first, and errors are only logged.
     */
    public void writeInitFlag()
    {
        synchronized (mLock)
        {

            try
            {
                String sql = "INSERT OR REPLACE INTO init_flag (is_init) VALUES (1)";
                mDatabase.execSQL(sql, new Object[] {});
            }
            catch (Exception e)
            {
                e.printStackTrace();
                MXLog.log("mxdebug", "MXCacheEngine [writeSQLToOpenDB]Exception:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the stored is_active flag for one person, or false when the file is missing or no
     * row matches. It locks this object rather than mLock, and query exceptions reach the caller
     * because there is no catch.
     */
    private synchronized boolean isPersonActive(int personID){

        if (isDbFileMissing()) {
            return false;
        }

        String sql = "select is_active from "+PERSON_TABLE+" where person_id = ?";
        Cursor cursor = null;
        boolean is_active = false;
        try{
            cursor = mDatabase.rawQuery(sql, new Object[]{personID});
            // Only the first matching row is read.
            if(cursor != null && cursor.moveToNext()) {
                is_active = (cursor.getInt(cursor.getColumnIndex("is_active")) != 0);
            }
            return is_active;
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Copies the extension's fields into a fresh CachePerson and passes it to savePerson; the role
     * code is not copied, so it stays whatever a new CachePerson holds.
     */
    public void saveWBPerson(WBPersonExtension person){
        CachePerson cachePerson = new CachePerson();
        cachePerson.setPersonID(person.getId());
        cachePerson.setName(person.getName());
        cachePerson.setPinyin(person.getPinyin());
        cachePerson.setShort_pinyin(person.getShort_pinyin());
        cachePerson.setAvatar_url(person.getAvatar_urlForDB());
        cachePerson.setOrnament_url(person.getOrnament_url());
        cachePerson.setLogin_name(person.getLogin_name());
        cachePerson.setActived(person.isActived());
        cachePerson.setDept_full_name(person.getDepartment());
        cachePerson.setDept_code(person.getDept_code());
        cachePerson.setDept_id(person.getDept_id());
        cachePerson.setTitle(person.getTitle());
        cachePerson.setDept_name(person.getDept_name());
        savePerson(cachePerson);
    }

    /**
     * Upserts one person into both the memory cache and the table: it settles the role code first,
     * then puts the person into PersonCacheManager, then updates the existing row or inserts a
     * full one.
     */
    public void savePerson(CachePerson person){
        MXLog.i("test_role","name:"+person.getName() +"|rolecode:"+person.getRole_code());
        synchronized (mLock) {
            try {
                // getPersonById takes mLock again here, which Java allows because this thread
                // already holds it; when no row exists the -1 stays and is written. For example, a
                // stored role 2 with an incoming -1 leaves 2 in both caches.
                if(person.getRole_code() == -1){
                    CachePerson cachePerson_old= getPersonById(person.getPersonID());
                    if(cachePerson_old != null)
                        person.setRole_code(cachePerson_old.getRole_code());//防止被拓展信息更新成-1，
                }
                // The memory cache is updated before the table, so it already holds the new values
                // even if the database write below throws.
                PersonCacheManager.getInstance().put(person);//更新内存缓存
            // 先查询数据库中是否存在该人员信息，如果存在则更新，不存在则插入
            boolean shouldUpdate = false;
            Cursor cursor = null;
            try {
                cursor = mDatabase.rawQuery("SELECT * FROM " + PERSON_TABLE + " WHERE person_id = ?",
                        new String[]{String.valueOf(person.getPersonID())});
                // moveToFirst is true only when a row exists; a failed query counts as no row and
                // falls through to the insert.
                shouldUpdate = cursor.moveToFirst();
            } catch (Exception e) {
                e.printStackTrace();
                shouldUpdate = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            ContentValues cv = new ContentValues();

            // The update path always writes the basic fields but skips department and title values
            // that are unset, so a source without them leaves the stored values in place.
            if (shouldUpdate) {
                cv.put("person_id", person.getPersonID());
                cv.put("name", person.getName());
                cv.put("pinyin", person.getPinyin());
                cv.put("short_pinyin", person.getShort_pinyin());
                cv.put("avatar_url", person.getAvatarUrlForDB());
                cv.put("login_name", person.getLogin_name());
                cv.put("role_code", person.getRole_code());
                cv.put("is_active", person.isActived() ? 1 : 0);
                cv.put("EXT_1", person.getOrnament_url());
                // A dept_id of -999 is not written, so the stored dept_id stays.
                if (person.getDept_id() != -999) {
                       cv.put("dept_id", person.getDept_id());
                }

                // Null or empty strings are skipped the same way, keeping the stored department
                // code; the name and title checks below follow the same rule.
                if  (!TextUtils.isEmpty(person.getDept_code())) {
                    cv.put("dept_code", person.getDept_code());
                }
                if  (!TextUtils.isEmpty(person.getDept_name())) {
                    cv.put("dept_name", person.getDept_name());
                }
                if  (!TextUtils.isEmpty(person.getDept_full_name())) {
                    cv.put("dept_full_name", person.getDept_full_name());
                }
                if(!TextUtils.isEmpty(person.getTitle())){
                    cv.put("title", person.getTitle());
                }
                mDatabase.update(PERSON_TABLE, cv, "person_id = ?", new String[]{String.valueOf(person.getPersonID())});
            } else {
                // A new row gets every column, so a -999 dept_id or empty department strings are
                // stored as given.
                fillPersonValues(person, cv);
                mDatabase.insert(PERSON_TABLE, null, cv);
            }
            MXLog.i("test_role", "name:" + person.getName() +"|rolecode after upate:"+person.getRole_code());

            }catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Builds a CachePerson from a contact. is_active is read back from the table instead of the
     * contact, so a contact save keeps the stored flag, and a person with no row gets false.
     */
    public void savePersonFromContact(ContactPeople people){
        CachePerson person = new CachePerson();
        person.setPersonID(people.getPerson_id());
        person.setName(people.getPerson_name());
        person.setPinyin(people.getPinyin());
        person.setShort_pinyin(people.getShort_pinyin());
        person.setAvatar_url(people.getAvatar_urlForDB());
        person.setLogin_name(people.getLogin_name());
        person.setActived(isPersonActive(people.getPerson_id()));
        person.setDept_name(people.getDept_name());
        person.setDept_code(people.getDept_code());
        person.setDept_id(people.getDept_id());
        person.setTitle(people.getTitle());
        savePerson(person);
    }

    /**
     * Reads one person by id. It returns null when the file is missing, no row matches or the
     * query fails, and if several rows match the last one wins.
     */
    public CachePerson getPersonById(int personID)
    {
        if (isDbFileMissing()) {
            return null;
        }

        synchronized (mLock)
        {
            CachePerson result = null;
            Cursor cursor = null;

            try
            {
                cursor = mDatabase.rawQuery("SELECT * FROM " + PERSON_TABLE + " WHERE person_id = ?",
                        new String[] { String.valueOf(personID) });
                while (cursor.moveToNext())
                {
                    result = new CachePerson();
                    readPerson(result, cursor);
                }
                // PersonCacheManager is notified after every successful lookup, including one that
                // found nothing.
                PersonCacheManager.getInstance().notifyDataChanged();
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            return result;
        }
    }

    /**
     * Delegates to deleteScreenShotFile.
     */
    public void deleteScreenShot(String unique_key) {
        deleteScreenShotFile(unique_key);
    }

    /** Loads every cached person into memory. */
    public void initAllCachePerson() {
        reloadPersonCache();
    }

    /** Marks the (opened) ciphered cache database as initialised. */
    public void initCipherDatabase() {
        writeInitFlag();
    }

    /**
     * Removes the screenshot row with this unique_key. Finding no row is not an error, and
     * exceptions are only printed; it locks on the singleton, not on mLock.
     */
    public void deleteScreenShotFile(String unique_key) {
        synchronized (instance) {
            try {
                Log.e("MXCacheEngine", "[deleteScreenShotFile]mDatabase:");
                String where = "unique_key = ?";
                String[] whereValue = { unique_key };
                mDatabase.delete(SCREENSHOT_TABLE, where, whereValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Stores one screenshot record; with INSERT OR REPLACE, a row that collides on a unique
     * constraint is replaced instead of failing, and the user id is bound as text.
     */
    public void saveScreenShot(String unique_key, String screenName, String currentTimeString, String display_account, int current_userId) {
        synchronized (instance) {
            try {
                Log.e("MXCacheEngine", "[savePreferenceValue]mDatabase:" + mDatabase);
                String sql = "INSERT OR REPLACE INTO " + SCREENSHOT_TABLE + " (unique_key, action_location, screenshot_at, app_name, current_user_id) VALUES (?, ?, ?, ?, ?)";
                mDatabase.execSQL(sql, new String[]{unique_key, screenName, currentTimeString, display_account, String.valueOf(current_userId)});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads every screenshot row into beans in table order. It takes no lock and does not check
     * the database file, and it returns an empty list when the table is empty or the query fails
     * before the first row.
     */
    public ArrayList<ScreenShotBean> getScreenShots(){
        ArrayList<ScreenShotBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("select * from "+SCREENSHOT_TABLE, new String[]{});
            cursor.moveToFirst();
            // After moveToFirst, count steps visit each row once; for zero rows the loop body
            // never runs.
            for(int i = 0;i<cursor.getCount();i++){
                ScreenShotBean screenShotBean = new ScreenShotBean();
                readScreenShot(cursor,screenShotBean);
                result.add(screenShotBean);
                cursor.moveToNext();
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Maps one row to a bean by column name; the cursor must already be positioned on a row.
     */
    private void readScreenShot(Cursor cursor,ScreenShotBean screenShotBean) {

        screenShotBean.setUuid(cursor.getString(
                cursor.getColumnIndex("unique_key")));
        screenShotBean.setScreenLocation(cursor.getString(
                cursor.getColumnIndex("action_location")));
        screenShotBean.setCurrentTimeString(cursor.getString(
                cursor.getColumnIndex("screenshot_at")));
        screenShotBean.setAppName(cursor.getString(
                cursor.getColumnIndex("app_name")));
        screenShotBean.setCurrentUserID(cursor.getInt(
                cursor.getColumnIndex("current_user_id")));
    }
    /**
     * Fills one bean from the current cursor row, but only when there is a current user with an
     * identity map; otherwise the bean is left as constructed and the caller still receives it.
     */
    public void readEvent(MXEventBean eventBean, Cursor cursor)
    {
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if(currentUser == null)
            return;
        if(currentUser.getIdentityMap() == null){
            return;
        }

        eventBean.setId(cursor.getInt(
                cursor.getColumnIndex("id")));
        eventBean.setEvent_id(cursor.getString(
                cursor.getColumnIndex("event_id")));
        eventBean.setEvent_group(cursor.getInt(
                cursor.getColumnIndex("event_group")));
        eventBean.setScenario_id(cursor.getString(
                cursor.getColumnIndex("scenario_id")));
        String event_start_time = cursor.getString(
                cursor.getColumnIndex("event_start_time"));
        // Times are stored as text: null or empty values leave the bean's field unset, "1500"
        // becomes 1500L, and non-numeric text throws NumberFormatException into the query methods'
        // catch.
        if(!TextUtils.isEmpty(event_start_time))
            eventBean.setEvent_start_time(Long.valueOf(event_start_time));
        String event_end_time = cursor.getString(
                cursor.getColumnIndex("event_end_time"));
        if(!TextUtils.isEmpty(event_end_time))
            eventBean.setEvent_end_time(Long.valueOf(event_end_time));
        String used_time = cursor.getString(cursor.getColumnIndex("used_time"));
        if(!TextUtils.isEmpty(used_time))
            eventBean.setUsed_time(Long.valueOf(used_time));
        eventBean.setUser(cursor.getString(
                cursor.getColumnIndex("user")));
        eventBean.setProduct(cursor.getString(
                cursor.getColumnIndex("product")));
        eventBean.setNetwork(cursor.getString(
                cursor.getColumnIndex("network")));
        eventBean.setEvent_source(cursor.getString(
                cursor.getColumnIndex("event_source")));
        eventBean.setEvent_data(cursor.getString(
                cursor.getColumnIndex("event_data")));
        eventBean.setCoordinate(cursor.getString(
                cursor.getColumnIndex("coordinate")));
    }

    /**
     * Copies every event field into the row values; id is not put, so the insert leaves it to the
     * table.
     */
    private void fillEventValues(MXEventBean event, ContentValues cv) {
        cv.put("version", event.getVersion());
        cv.put("event_id", event.getEvent_id());
        cv.put("event_group", event.getEvent_group());
        cv.put("scenario_id", event.getScenario_id());
        cv.put("event_start_time", event.getEvent_start_time());
        cv.put("event_end_time", event.getEvent_end_time());
        cv.put("used_time", event.getUsed_time());
        cv.put("user", event.getUser());
        cv.put("product", event.getProduct());
        cv.put("network", event.getNetwork());
        cv.put("event_source", event.getEvent_source());
        cv.put("event_data", event.getEvent_data());
        cv.put("coordinate", event.getCoordinate());
    }

    /**
     * 事件分析中记录新打开或新安装的应用首次应用启动的时间
     * @param event 设置应用首次启动时间
     * @return 返回更新结果
     */
    public int updateEventStartTime(MXEventBean event)
    {
        int result = -1;
        synchronized (instance)
        {
            try
            {
                ContentValues cv = new ContentValues();
                String where = "event_id = ?";
                // Every row with event_id app_start_loading gets the new start time, not only the
                // newest one; the result is the number of rows changed, 0 if none exist, or -1 if
                // the update threw.
                String[] whereValue = { "app_start_loading" };
                cv.put("event_start_time", event.getEvent_start_time());
                result = mDatabase.update(EVENT_TABLE, cv, where, whereValue);
            }
            catch (Exception e)
            {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateCacheUserOrnament] e:{}", e);
            }
        }
        return result;
    }

    /**
     * Changes only the ornament column EXT_1 for one person. It returns the rows changed, 0 when
     * the person has no row, or -1 on error; PersonCacheManager is not touched.
     */
    public int updatePersonOrnament(CachePerson person)
    {
        int result = -1;
        synchronized (instance)
        {
            try
            {
                ContentValues cv = new ContentValues();
                String where = "person_id = ?";
                String[] whereValue = { String.valueOf(person.getPersonID()) };
                cv.put("EXT_1", person.getOrnament_url());
                result = mDatabase.update(PERSON_TABLE, cv, where, whereValue);
            }
            catch (Exception e)
            {
                MXLog.log("mxdebug", "[MXCacheEngine] [updateCacheUserOrnament] e:{}", e);
            }
        }
        return result;
    }

    /**
     * Appends one event when event analysis is enabled and returns the new row id narrowed to int,
     * or -1 when analysis is off, the insert throws, or insert itself reports failure with -1.
     */
    public int insertEvent(MXEventBean event)
    {
        int result;
        //EventRecordHelper判断需要打开的开关是否都开启
        if(!EventRecordHelper.getInstance().isEventAnalyseEnable(mContext)) {
            return -1;
        }
        synchronized (mLock)
        {
            try
            {
                ContentValues cv = new ContentValues();
                fillEventValues(event, cv);
                long rowID = mDatabase.insert(EVENT_TABLE, null, cv);
                result = (int) rowID;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
            return result;
        }
    }

    /**
     * True when at least one event row has this event_id; false when the file is missing, nothing
     * matches or the query throws.
     */
    public boolean hasEvent(String eventID)
    {
        if (isDbFileMissing()) {
            return false;
        }
        synchronized(mLock){
            Cursor cursor = null;
            boolean result = false;
            try {
                cursor = mDatabase.rawQuery("SELECT * FROM "+EVENT_TABLE+" WHERE "+
                        "event_id"+ " = ?" , new String[] {eventID});
                if (cursor != null && cursor.getCount() > 0){
                    result = true;
                }
            }catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(cursor != null){
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns the newest app_start_loading event by highest id, using LIMIT 1, or null when the
     * file is missing, no such row exists or reading fails.
     */
    public MXEventBean getStartLoadingEvent(){
        if (isDbFileMissing()) {
            return null;
        }
        synchronized (mLock)
        {
            MXEventBean result = null;
            Cursor cursor = null;
            try {
                String eventID = "app_start_loading";
                String WHERE = "SELECT * FROM "+EVENT_TABLE+" WHERE "+"event_id"+" = ?"
                        +" ORDER BY id DESC LIMIT 1";
                cursor = mDatabase.rawQuery(WHERE, new String[] { eventID });
                if (cursor != null && cursor.moveToFirst()) {
                    result = new MXEventBean();
                    readEvent(result, cursor);
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null)
                    cursor.close();
            }
            return result;
        }
    }

    /**
     * Puts every person column, including the department fields that savePerson's update path
     * skips when they are unset.
     */
    private void fillPersonValues(CachePerson cp, ContentValues cv)
    {
        cv.put("person_id", cp.getPersonID());
        cv.put("name", cp.getName());
        cv.put("pinyin", cp.getPinyin());
        cv.put("short_pinyin", cp.getShort_pinyin());
        cv.put("avatar_url", cp.getAvatarUrlForDB());
        cv.put("login_name", cp.getLogin_name());
        cv.put("role_code", cp.getRole_code());
        cv.put("is_active", cp.isActived() ? 1 : 0);
        cv.put("EXT_1", cp.getOrnament_url());
        cv.put("dept_id",cp.getDept_id());
        cv.put("dept_code",cp.getDept_code());
        cv.put("dept_full_name",cp.getDept_full_name());
        cv.put("dept_name",cp.getDept_name());
        cv.put("title",cp.getTitle());
    }

    /**
     * Reads the same columns that fillPersonValues writes, by name, into an existing CachePerson;
     * the cursor must already be on a row.
     */
    private void readPerson(CachePerson person, Cursor cursor)
    {
        person.setPersonID(cursor.getInt(cursor.getColumnIndex("person_id")));
        person.setName(cursor.getString(cursor.getColumnIndex("name")));
        person.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
        person.setShort_pinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
        person.setAvatar_url(cursor.getString(cursor.getColumnIndex("avatar_url")));
        person.setLogin_name(cursor.getString(cursor.getColumnIndex("login_name")));
        person.setRole_code(cursor.getInt(cursor.getColumnIndex("role_code")));
        person.setActived(cursor.getInt(cursor.getColumnIndex("is_active"))!=0);
        person.setOrnament_url(cursor.getString(cursor.getColumnIndex("EXT_1")));

        //title dept_id dept_code dept_full_name dept_name
        person.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        person.setDept_id(cursor.getInt(cursor.getColumnIndex("dept_id")));
        person.setDept_code(cursor.getString(cursor.getColumnIndex("dept_code")));
        person.setDept_name(cursor.getString(cursor.getColumnIndex("dept_name")));
        person.setDept_full_name(cursor.getString(cursor.getColumnIndex("dept_full_name")));
    }

    /**
     * Puts every person row into PersonCacheManager and then calls notifyDataChanged once; the
     * memory cache is not cleared here, so it keeps entries that have no table row.
     */
    public void reloadPersonCache()
    {
        if (isDbFileMissing()) {
            return;
        }
        synchronized(mLock){
            Cursor cursor = null;
        try {
                String where = "SELECT * FROM "+PERSON_TABLE;
                cursor = mDatabase.rawQuery(where,null);
                while(cursor.moveToNext()){
                    CachePerson cp = new CachePerson();
                    readPerson(cp,cursor);
                    PersonCacheManager.getInstance().put(cp);
                }
                // Skipped if the loop throws, because it sits inside the try.
                PersonCacheManager.getInstance().notifyDataChanged();

        }catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
            
        }
    }

    /**
     * Returns all events except app_start_loading rows, oldest id first. It returns null when the
     * file is missing, but an empty or partly filled list when the query fails.
     */
    public List<MXEventBean> getAllEvents()
    {
        if (isDbFileMissing()) {
            return null;
        }
        synchronized (mLock)
        {
            List<MXEventBean> result = new ArrayList<MXEventBean>();
            Cursor cursor = null;
            try
            {
                String where = "SELECT * FROM " + EVENT_TABLE + " WHERE " +
                        "event_id" + " <> ?" + " ORDER BY id ASC";
                // app_start_loading rows are left out here and read only through
                // getStartLoadingEvent or getEventsById.
                cursor = mDatabase.rawQuery(where, new String[] { "app_start_loading" });
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        MXEventBean eventBean = new MXEventBean();
                        readEvent(eventBean, cursor);
                        result.add(eventBean);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return result;
        }
    }
    /**
     * Same as getAllEvents but limited to one event_id, which may include app_start_loading.
     */
    public List<MXEventBean> getEventsById(String event_id)
    {
        if (isDbFileMissing()) {
            return null;
        }
        synchronized (mLock)
        {
            List<MXEventBean> result = new ArrayList<MXEventBean>();
            Cursor cursor = null;
            try
            {
                String where = "SELECT * FROM " + EVENT_TABLE + " WHERE " +
                        "event_id" + " = ?" + " ORDER BY id ASC";
                cursor = mDatabase.rawQuery(where, new String[] {event_id});
                if (cursor != null)
                {
                    while (cursor.moveToNext())
                    {
                        MXEventBean eventBean = new MXEventBean();
                        readEvent(eventBean, cursor);
                        result.add(eventBean);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return result;
        }
    }


    /**
     * Delete all events data
     * @return 返回删除的行数，失败返回-1
     */
    public int deleteAllEvents()
    {
        int result;
        synchronized (mLock)
        {
            try
            {
                // The id > 0 condition matches each row from id 1 upwards; the count comes from
                // delete.
                String where = "id" + " > ?";
                String[] whereValue = { "0" };
                result = mDatabase.delete(EVENT_TABLE, where, whereValue);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
            return result;
        }
    }

    /**
     * Deletes the events up to and including row id lastId, those that an upload sent; rows
     * recorded after it are kept.
     */
    public int deleteEventsUpTo(int lastId)
    {
        int result;
        synchronized (mLock) {
            try {
                // For example, lastId 40 removes ids 1 to 40 and keeps 41 onwards, so events
                // recorded during an upload survive it.
                String where = "id" + " <= ?";
                String[] whereValue = {String.valueOf(lastId)};
                result = mDatabase.delete(EVENT_TABLE, where, whereValue);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return result;
        }
    }

    /**
     * Delete events by id
     */
    public int deleteEventsById(String event_id)
    {
        int result;
        synchronized (mLock) {
            try {
                // Removes every row with this event_id and returns the count, or -1 if the delete
                // threw.
                String where = "event_id" + " = ?";
                String[] whereValue = {event_id};
                result = mDatabase.delete(EVENT_TABLE, where, whereValue);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return result;
        }
    }


    /**
     * Writes one theme row with every value bound as text: used becomes "1" or "0", and the user
     * id and type become decimal strings. It does no file check or locking, and exceptions from
     * execSQL reach the caller.
     */
    public void saveSkinTheme(SkinMessageBean skinMessageBean,int current_userId){
        String sql = "INSERT OR REPLACE INTO "+SKIN_THEME_TABLE+ " (themes_id, name, description, source_pkg_android, uuid," +
                " cover_image, timestamp, used, preview_images, current_user_id, type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        mDatabase.execSQL(sql, new String[]{skinMessageBean.getThemesId(), skinMessageBean.getName(), skinMessageBean.getDescription(),
                                            skinMessageBean.getSourcePkgAndroid(), skinMessageBean.getUuid(), skinMessageBean.getCoverImage(),
                                            skinMessageBean.getTimestamp(), skinMessageBean.isUsed() ? String.valueOf(1) : String.valueOf(0),
                                            skinMessageBean.getPreviewImages(),String.valueOf(current_userId), String.valueOf(skinMessageBean.getType())});
    }

    /**
     * Reads a theme row back; only a used value of exactly 1 counts as used, so 0 or any other
     * number gives false.
     */
    private void fillSkinTheme(SkinMessageBean skinMessageBean, Cursor cursor){
        skinMessageBean.setThemesId(cursor.getString(cursor.getColumnIndex("themes_id")));
        skinMessageBean.setName(cursor.getString(cursor.getColumnIndex("name")));
        skinMessageBean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        if(cursor.getInt(cursor.getColumnIndex("used")) == 1){
            skinMessageBean.setUsed(true);
        }else{
            skinMessageBean.setUsed(false);
        }
        skinMessageBean.setCoverImage(cursor.getString(cursor.getColumnIndex("cover_image")));
        skinMessageBean.setPreviewImages(cursor.getString(cursor.getColumnIndex("preview_images")));
        skinMessageBean.setSourcePkgAndroid(cursor.getString(cursor.getColumnIndex("source_pkg_android")));
        skinMessageBean.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
        skinMessageBean.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        skinMessageBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
    }

    /**
     * Looks up a theme by themes_id. It returns null when the file is missing, no row matches or
     * the query fails, and the last row wins if several match.
     */
    public SkinMessageBean getSkinTheme(String themesId) {
        if(isDbFileMissing())
            return null;
        synchronized (instance) {
            SkinMessageBean result = null;
            Cursor cursor = null;
            try {
                String where_condition = "themes_id" + " = ?";
                String SQL = "SELECT * FROM " + SKIN_THEME_TABLE + " WHERE " + where_condition;
                cursor = mDatabase.rawQuery(SQL, new String[]{themesId});
                while (cursor.moveToNext()){
                    result = new SkinMessageBean();
                    fillSkinTheme(result,cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Under mLock, releases the helper first and then closes the database, and clears the
     * singleton and context, so the next getInstance creates a new instance and opens the database
     * again.
     */
    public void release()
    {
        synchronized (mLock)
        {

            if (mDatabaseHelper != null)
            {
                mDatabaseHelper.release();
                mDatabaseHelper = null;
            }

            if (mDatabase != null)
            {
                mDatabase.close();
                mDatabase = null;
            }
            instance = null;
            mContext = null;
        }
    }


}
