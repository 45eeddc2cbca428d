/*
 * Stores records of downloaded files in the WBFile table and file-open notes in the WBFileOpenNote
 * table of a SQLite database, and keeps files on disk in step with those records. getInstance
 * builds a single FileDbService whose constructor opens a writable database through
 * WelbefenDatabaseHelper and keeps it in static fields that every method shares. Most methods lock
 * on that instance, so getInstance must run before any of them. Rows become FilePO and
 * FileOpenNote objects through readFilePo and readOpenNote. insertFile writes the current identity
 * id into EXT_1 and the download time into EXT_2, which the listing queries then filter and sort
 * on.
 */
package com.welbefen.kit.internal.core.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.assist.WelbefenDatabaseHelper;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import unnamed.CacheManager;

/**
 * Singleton gateway to the file tables; the public methods read and write the static database
 * handle rather than any per-object state.
 */
public class FileDbService {

    /**
     * Static helper and connection shared by every caller; close nulls both, and deleteAllFiles
     * rebuilds them when the helper is gone.
     */
    private static WelbefenDatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * most methods also use it as their lock.
     */
    private static volatile FileDbService instance;
    /**
     * The constructor first stores the application context, but initDatabase then replaces it with
     * whatever context was passed in.
     */
    private Context context;

    private FileDbService(Context context) {
        this.context = context.getApplicationContext();
        initDatabase(context);
    }

    /**
     * Copies the row the cursor currently points at into filePO, so the cursor must already be on
     * a row of WBFile; each column is looked up by name, so a missing column makes its getter
     * fail. EXT_2 holds the download time that insertFile wrote with String.valueOf, so a stored
     * "12345" comes back as 12345L, while a null or empty value leaves download_at as it was.
     */
    private void readFilePo (Cursor cursor,FilePO filePO) {
        filePO.setOriginal_type(cursor.getString(cursor.getColumnIndex("origin_type")));
        filePO.setLocal_file_path(cursor.getString(cursor.getColumnIndex("local_path")));
        filePO.setOriginal_id(cursor.getString(cursor.getColumnIndex("origin_id")));
        filePO.setAccess_control(cursor.getString(cursor
                .getColumnIndex("access_control")));
        filePO.setApi_url(cursor.getString(cursor.getColumnIndex("api_url")));
        filePO.setCatalog(cursor.getString(cursor.getColumnIndex("catalog")));
        filePO.setConversation_id(cursor.getString(cursor
                .getColumnIndex("conversation_id")));
        filePO.setCreated_at(cursor.getString(cursor
                .getColumnIndex("created_at")));
        filePO.setCreator_id(cursor.getInt(cursor
                .getColumnIndex("creator_id")));
        filePO.setDescription(cursor.getString(cursor
                .getColumnIndex("description")));
        filePO.setDownload_url(cursor.getString(cursor
                .getColumnIndex("download_url")));
        filePO.setGroup_id(cursor.getString(cursor
                .getColumnIndex("group_id")));
        filePO.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        filePO.setId(cursor.getInt(cursor
                .getColumnIndex("_id")));
        // The flag is bound as an integer, so "1" reads as true; the text "true", ignoring case,
        // also reads as true and any other stored text reads as false.
        String followedBy = cursor.getString(cursor.getColumnIndex("is_followed_by"));
        filePO.setIs_followed_by("1".equals(followedBy) || Boolean.parseBoolean(followedBy));
        filePO.setName(cursor.getString(cursor
                .getColumnIndex("name")));
        filePO.setPreview_url(cursor.getString(cursor
                .getColumnIndex("preview_url")));
        filePO.setSize(cursor.getInt(cursor
                .getColumnIndex("size")));
        filePO.setThumbnail_url(cursor.getString(cursor
                .getColumnIndex("thumbnail_url")));
        filePO.setType(cursor.getString(cursor
                .getColumnIndex("type")));
        filePO.setUpdate_at(cursor.getString(cursor
                .getColumnIndex("update_at")));
        filePO.setUpdate_count(cursor.getInt(cursor
                .getColumnIndex("updates_count")));
        filePO.setOpen_preview_url(cursor.getString(cursor
                .getColumnIndex("open_preview_url")));
        filePO.setContent_type(cursor.getString(cursor
                .getColumnIndex("content_type")));
        filePO.setLocal_file_path(cursor.getString(cursor
                .getColumnIndex("local_path")));
        String downloadAt = cursor.getString(cursor.
                getColumnIndex("EXT_2"));
        // An empty or null text would make Long.parseLong throw, so only non-empty text is parsed.
        if(downloadAt != null && !"".equals(downloadAt)){
            filePO.setDownload_at(Long.parseLong(downloadAt));
        }

    }
    
    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static FileDbService getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDbService.class) {
                if (instance == null) {
                    instance = new FileDbService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the static helper and connection, so every user of the class sees the database
     * opened here.
     */
    private void initDatabase(Context context) {
        this.context = context;
        dbHelper = new WelbefenDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the shared connection and clears the static fields under the instance lock; methods
     * that use database directly need it reopened afterwards, which deleteAllFiles does.
     */
    public void close() {
        synchronized (instance) {
            if (database != null) {
                database.close();
                database = null;
            }
            dbHelper = null;
            context = null;
        }
    }

    /**
     * 删除本地文件
     */
    public boolean deleteLocalFileByUrl(String fileUrl) {
        // Deletes the disk file named by the local_path of the first row whose download_url
        // matches, and leaves the row itself in place. It returns true only when that file existed
        // and was deleted. No matching row, a missing file or any exception, such as a null
        // local_path, all give false.
        synchronized (instance) {
            SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
            if (dbConn == null) {
                return false;
            }
            Cursor cursor = null;
            boolean result = false;
            try {
                // String.valueOf turns a null url into the text "null", so a null argument matches
                // only rows holding that text.
                cursor = dbConn.rawQuery("select local_path from WBFile where download_url = ?",
                                         new String[]{String.valueOf(fileUrl)});
                if (cursor.moveToNext()) {
                    String localPath = cursor.getString(cursor.getColumnIndex("local_path"));
                    File localFile = new File(localPath);
                    if (localFile.exists()) {
                        if (localFile.delete()) {
                            result = true;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Removes the row by id first and then the file, so the row is gone even when deleting the
     * file fails. Files whose origin type is "6" are found by their stored local path; any other
     * file is looked for under the download root by name. This method takes no lock.
     */
    public void  deleteDownloadedFile(FilePO filePO){
        database.delete("WBFile", "_id = ?",
                new String []{String.valueOf(filePO.getId())});
        try {
            if (TextUtils.equals(filePO.getOriginal_type(), String.valueOf(6))){
                File file = new File(filePO.getLocal_file_path());
                if(file.exists()){
                    file.delete();
                }
            }else {
                deleteLocalFile(filePO.getName());
            }
        } catch (Exception e) {
            // Errors while deleting the file are only logged; the row deletion above has already
            // happened.
            MXLog.log("mxdebug","[FileDBService][deleteDownloadedFile] delete file error {} ",e);
        }
    }

    /**
     * Fetches the connection from the helper instead of using the static field, so it needs
     * dbHelper but not database.
     */
    public void deleteById(int fieId) {
        synchronized (instance) {
            SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
            dbConn.delete("WBFile", "_id = ?",
                    new String[]{String.valueOf(fieId)});
        }
    }

    /**
     * Returns the number of rows removed, 0 when no note has that id, or -1 when the delete
     * throws.
     */
    public int deleteOpenNote(String _id) {
        synchronized (instance) {
            try {
                return database.delete("WBFileOpenNote", "_id = ?",
                                       new String[]{_id});
            } catch (Exception e) {
                return -1;
            }
        }
    }


    /**
     * For ids 3 and 7 the builder yields "3,7" and the statement becomes "delete from WBFile where
     * _id in(3,7)". deleteDownloadedFile has already removed each row and its file by then, so
     * this statement repeats the removal by id. An empty or null collection returns early and
     * issues no SQL.
     */
    public <F extends FilePO> void deleteFiles(Collection<F> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<F> iterator = files.iterator();
        while (iterator.hasNext()) {
            F f = iterator.next();
            deleteDownloadedFile(f);
            builder.append(f.getId());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        // The ids are ints from getId, so only digits and commas reach this concatenated
        // statement.
        database.execSQL("delete from WBFile where _id in("
                                 + builder.toString() + ")");
    }

    /**
     * Recreates the helper if close cleared it and stores a fresh connection in the static field,
     * then removes every WBFile row; files on disk are not touched.
     */
    public void deleteAllFiles() {
        synchronized (instance) {
            if (dbHelper == null) {
                dbHelper = new WelbefenDatabaseHelper(context);
            }
            database = dbHelper.getWritableDatabase();
            database.delete("WBFile", null, null);
        }
    }

    /**
     * The path is plain concatenation, so the download root must end with a separator: root "/dl/"
     * and name "a.pdf" give "/dl/a.pdf". Failures are printed and swallowed.
     */
    public void deleteLocalFile(String fileName) {
        try {
            File localFile = new File(MXKit.getInstance().getKitConfiguration()
                                              .getDownloadFileRoot() + fileName);
            if (localFile.exists()) {
                localFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches EXT_1 against type as text and name by substring, newest download first. Any % or _
     * inside string acts as a LIKE wildcard, and a null string becomes the pattern "%null%".
     */
    public List<FilePO> searchFiles(int type, String string) {
        synchronized (instance) {
            Cursor cursor = null;
            List<FilePO> list = new ArrayList<FilePO>();
            try {
                cursor = database.rawQuery("select * from WBFile where "
                                                   + "(EXT_1 = ? and name like ?)"
                                                   + " order by EXT_2 DESC", new String[]{
                        String.valueOf(type), "%" + string + "%"});
                while (cursor.moveToNext()) {
                    FilePO filePO = new FilePO();
                    readFilePo(cursor,filePO);
                    list.add(filePO);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * 获取全部文件
     */
    public ArrayList<FilePO> getAllFiles() {
        synchronized (instance) {
            ArrayList<FilePO> list = new ArrayList<FilePO>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(
                        "select * from WBFile order by EXT_2 DESC", new String[0]);
                // moveToFirst followed by exactly getCount steps visits each row once; on an empty
                // cursor the loop body never runs.
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FilePO filePO = new FilePO();
                    readFilePo(cursor,filePO);
                    list.add(filePO);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return list;
        }
    }

    /**
     * Lists rows whose EXT_1 equals fileType, newest first, and takes no lock of its own. A row
     * whose local path contains the configured skin folder is deleted through deleteById and left
     * out of the result, so calling this can shrink the table.
     */
    public ArrayList<FilePO> getFilesByType(int fileType) {
        ArrayList<FilePO> list = new ArrayList<FilePO>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from WBFile where EXT_1 = ? "
                                               + "order by EXT_2 DESC",
                                       new String[]{String.valueOf(fileType)});
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                FilePO filePO = new FilePO();
                readFilePo(cursor, filePO);

                // entries stored inside the skin folder are removed instead of listed
                String skinFolder = MXKit.getInstance().getKitConfiguration().getSkinFolder();
                if (!TextUtils.isEmpty(filePO.getLocal_file_path()) && filePO.getLocal_file_path().contains(skinFolder)) {
                    deleteById(filePO.getId());
                } else {
                    list.add(filePO);
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * Copies the current row of a WBFileOpenNote cursor into fileOpenNote; the cursor must already
     * be positioned on a row.
     */
    public void readOpenNote(Cursor cursor, FileOpenNote fileOpenNote) {
        fileOpenNote.set_id((cursor.getLong(cursor.getColumnIndex("_id"))));
        fileOpenNote.setFileId(cursor.getString(cursor
                .getColumnIndex("file_id")));
        fileOpenNote.setFileName(cursor.getString(cursor
                .getColumnIndex("file_name")));
        fileOpenNote.setOwaUrl(cursor.getString(cursor
                .getColumnIndex("owa_url")));
        fileOpenNote.setDownloadUrl(cursor.getString(cursor
                .getColumnIndex("download_url")));
        fileOpenNote.setLocalUrl(cursor.getString(cursor
                .getColumnIndex("local_url")));
        fileOpenNote.setOpenTime(cursor.getString(cursor
                .getColumnIndex("open_time")));
        fileOpenNote.setSourceType(cursor.getString(cursor
                .getColumnIndex("source_type")));
        fileOpenNote.setSourceName(cursor.getString(cursor
                .getColumnIndex("source_name")));
        fileOpenNote.setCurrentUserId(cursor.getString(cursor
                .getColumnIndex("current_user_id")));
        fileOpenNote.setConversationId(cursor.getString(cursor
                .getColumnIndex("conversation_id")));
        fileOpenNote.setMessageId(cursor.getString(cursor
                .getColumnIndex("message_id")));
        fileOpenNote.setConversationType(cursor.getString(cursor
                .getColumnIndex("conversation_type")));
    }

    /**
     * 文件是否已经下载
     *
     * @param po
     */
    public boolean isFileDownloaded(FilePO po) {
        String fileName = DownloaderManager.getInstance(context).getFileName(po.getDownload_url());
        File file = new File(MXKit.getInstance().getKitConfiguration().
                getDownloadFileRoot() + fileName);
        if (!file.exists()) {
            return false;
        }
        if (!existsByDownloadUrl(po.getDownload_url())) {
            return false;
        }
        return true;
    }

    /**
     * count(1) always yields exactly one row, so the loop reads one value; any count above zero
     * means true.
     */
    public boolean existsByDownloadUrl(String fileUrl) {
        synchronized (instance) {
            String sqlCommandString = "select count(1) as num from WBFile where "
                    + "download_url = ?";
            Cursor cursor = null;
            int num = 0;
            try {
                cursor = database.rawQuery(sqlCommandString, new String[]{String.valueOf(fileUrl)});
                while (cursor.moveToNext()) {
                    num = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (num > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Reads every row with the given download URL and returns the first one, or null when there
     * are none; the finally block closes the cursor on both returns.
     */
    public FilePO getFileByUrl(int type, String fileUrl) {
        synchronized (instance) {
            Cursor cursor = null;
            ArrayList<FilePO> list = new ArrayList<FilePO>();
            try {
                cursor = database.rawQuery("select * from WBFile where download_url = ?",
                                           new String[]{fileUrl});
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FilePO filePO = new FilePO();
                    readFilePo(cursor, filePO);
                    list.add(filePO);
                    cursor.moveToNext();
                }
                if (list.isEmpty()) {
                    return null;
                }
                return list.get(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns the _id of the first row with the given URL, or -1 when none exists.
     */
    public int getFileIdByUrl(String downloadUrl) {
        synchronized (instance) {
            SQLiteDatabase dbConn = dbHelper.getWritableDatabase();
            Cursor cursor = null;
            int _id = -1;
            try {
                cursor = dbConn.rawQuery("select * from WBFile where download_url = ?",
                                         new String[]{String.valueOf(downloadUrl)});
                if (cursor.moveToNext()) {
                    _id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return _id;
        }
    }

    /**
     * Notes from a chat or circle source are identified by source type, message id and user, while
     * any other source uses download URL, file name and user. Only the first matching row is
     * returned, and null means no note was found. Android rejects null bind values, so every
     * argument used by the chosen query must be non-null. This method takes no lock of its own.
     */
    public FileOpenNote getOpenNote(String sourceType, String messageId,
                                    String fileUrl, String fileName,
                                    String currentUserId) {
        FileOpenNote fileOpenNote = null;
        Cursor cursor = null;
        if (TextUtils.equals(sourceType, "chat")
                || TextUtils.equals(sourceType, "circle")) {
            try {
                cursor = database
                        .rawQuery(
                                "select * from WBFileOpenNote where source_type = ? and message_id = ? and current_user_id = ?",
                                new String[]{sourceType, messageId,
                                        currentUserId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        fileOpenNote = new FileOpenNote();
                        readOpenNote(cursor, fileOpenNote);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (null != fileOpenNote) {
                return fileOpenNote;
            }
        } else {
            try {
                cursor = database
                        .rawQuery(
                                "select * from WBFileOpenNote where download_url = ? and file_name = ? and current_user_id = ?",
                                new String[]{fileUrl, fileName, currentUserId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        fileOpenNote = new FileOpenNote();
                        readOpenNote(cursor, fileOpenNote);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (null != fileOpenNote) {
                return fileOpenNote;
            }
        }
        return null;
    }

    /**
     * Returns one user's notes, most recently opened first; open_time is ordered by how its stored
     * values compare in SQLite.
     */
    public List<FileOpenNote> getOpenNotes(String currentUserId) {
        synchronized (instance) {
            Cursor cursor = null;
            List<FileOpenNote> list = new ArrayList<FileOpenNote>();
            try {
                cursor = database
                        .rawQuery(
                                "select * from WBFileOpenNote where current_user_id = ? order by open_time DESC",
                                new String[]{currentUserId});
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    FileOpenNote fileOpenNote = new FileOpenNote();
                    readOpenNote(cursor, fileOpenNote);
                    list.add(fileOpenNote);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return list;
        }
    }

    /**
     * Inserts or updates a note. A null note returns 0. If getOpenNote finds a matching note, only
     * its owa_url, download_url, local_url and open_time are rewritten and the count of updated
     * rows is returned. Otherwise all columns are inserted and the result is the new row id, or -1
     * if the insert fails, so callers get different kinds of number from the two paths.
     */
    public long saveOpenNote(FileOpenNote fileOpenNote) {
        synchronized (instance) {
            if (fileOpenNote == null) {
                return 0;
            }
            FileOpenNote fileOpenNoteO = getOpenNote(fileOpenNote.getSourceType(),
                                                     fileOpenNote.getMessageId(),
                                                     fileOpenNote.getDownloadUrl(),
                                                     fileOpenNote.getFileName(),
                                                     fileOpenNote.getCurrentUserId());
            ContentValues values = new ContentValues();
            if (fileOpenNoteO == null) {
                fillOpenNoteValues(values, fileOpenNote);
                return database.insert("WBFileOpenNote", null, values);
            } else {
                values.put("owa_url", fileOpenNote.getOwaUrl());
                values.put("download_url", fileOpenNote.getDownloadUrl());
                values.put("local_url", fileOpenNote.getLocalUrl());
                values.put("open_time", fileOpenNote.getOpenTime());
                return database.update(
                        "WBFileOpenNote",
                        values,
                        "_id = ?",
                        new String[]{String.valueOf(fileOpenNoteO.get_id())});
            }
        }
    }

    /**
     * The 25 placeholders bind positionally, so the column list and the array must stay in the
     * same order. EXT_1 gets the current identity's id as text and EXT_2 gets download_at as
     * decimal text, which readFilePo parses back. A current user and identity must be available
     * from CacheManager.
     */
    public void insertFile(FilePO filePO) {
        synchronized (instance) {
            database.execSQL(
                    "insert into WBFile (" + " access_control, api_url, catalog,"
                            + " conversation_id, created_at, creator_id,"
                            + " description, download_url, group_id,"
                            + " icon, is_followed_by, name,"
                            + " preview_url, size, thumbnail_url,"
                            + " type, update_at, updates_count,"
                            + " open_preview_url, content_type,"
                            + " EXT_1, EXT_2,origin_type,local_path,origin_id)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{filePO.getAccess_control(),
                            filePO.getApi_url(), filePO.getCatalog(),
                            filePO.getConversation_id(),
                            filePO.getCreated_at(), filePO.getCreator_id(),
                            filePO.getDescription(),
                            filePO.getDownload_url(), filePO.getGroup_id(),
                            filePO.getIcon(), filePO.isIs_followed_by(),
                            filePO.getName(), filePO.getPreview_url(),
                            filePO.getSize(), filePO.getThumbnail_url(),
                            filePO.getType(), filePO.getUpdate_at(),
                            filePO.getUpdate_count(),
                            filePO.getOpen_preview_url(),
                            filePO.getContent_type(),
                            String.valueOf(CacheManager.getInstance()
                                                   .getCurrentUser()
                                                   .getCurrentIdentity().getId()),
                            String.valueOf(filePO.getDownload_at()),
                            filePO.getOriginal_type(),
                            filePO.getLocal_file_path(),
                            filePO.getOriginal_id()}
            );
        }
    }

    /**
     * Runs the same insert as insertFile once per file under a single lock. No transaction is
     * opened, so each insert commits on its own, and a failure partway keeps the rows already
     * written.
     */
    public void insertFiles(ArrayList<FilePO> files) {
        synchronized (instance) {
            for (FilePO filePO : files) {
                database.execSQL(
                        "insert into WBFile (" + " access_control, api_url, catalog,"
                                + " conversation_id, created_at, creator_id,"
                                + " description, download_url, group_id,"
                                + " icon, is_followed_by, name,"
                                + " preview_url, size, thumbnail_url,"
                                + " type, update_at, updates_count,"
                                + " open_preview_url, content_type,"
                                + " EXT_1, EXT_2,origin_type,local_path,origin_id)"
                                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{filePO.getAccess_control(),
                                filePO.getApi_url(), filePO.getCatalog(),
                                filePO.getConversation_id(),
                                filePO.getCreated_at(), filePO.getCreator_id(),
                                filePO.getDescription(),
                                filePO.getDownload_url(), filePO.getGroup_id(),
                                filePO.getIcon(), filePO.isIs_followed_by(),
                                filePO.getName(), filePO.getPreview_url(),
                                filePO.getSize(), filePO.getThumbnail_url(),
                                filePO.getType(), filePO.getUpdate_at(),
                                filePO.getUpdate_count(),
                                filePO.getOpen_preview_url(),
                                filePO.getContent_type(),
                                String.valueOf(CacheManager.getInstance()
                                                       .getCurrentUser().getCurrentIdentity().getId()),
                                String.valueOf(filePO.getDownload_at()),
                                filePO.getOriginal_type(),
                                filePO.getLocal_file_path(),
                                filePO.getOriginal_id()}
                );
            }
        }
    }


    /**
     * Puts every WBFileOpenNote column except _id into values, letting the database assign the id
     * on insert; saveOpenNote uses it only for new notes.
     */
    public void fillOpenNoteValues(ContentValues values, FileOpenNote fileOpenNote) {
        values.put("file_id", fileOpenNote.getFileId());
        values.put("file_name", fileOpenNote.getFileName());
        values.put("owa_url", fileOpenNote.getOwaUrl());
        values.put("download_url", fileOpenNote.getDownloadUrl());
        values.put("local_url", fileOpenNote.getLocalUrl());
        values.put("open_time", fileOpenNote.getOpenTime());
        values.put("source_type", fileOpenNote.getSourceType());
        values.put("source_name", fileOpenNote.getSourceName());
        values.put("current_user_id", fileOpenNote.getCurrentUserId());
        values.put("conversation_id", fileOpenNote.getConversationId());
        values.put("message_id", fileOpenNote.getMessageId());
        values.put("conversation_type", fileOpenNote.getConversationType());
    }

}
