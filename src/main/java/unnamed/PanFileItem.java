/*
 * Holds one cloud-disk entry for the list, as plain fields filled through the setters from its
 * local row and read back through getters, some of which are second names for one field.
 * toContentValues goes the other way and turns a server JSON entry into row values for the current
 * user. The derived getters decide what the list shows: the sort time, the icon, and whether a
 * downloaded copy can be opened.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.FileUtil;

import java.io.File;

/**
 * One file or folder of the cloud disk as the list shows it, read from its row in the local
 * store; and the row values made from a server entry.
 */
public class PanFileItem {

    private int localId;
    private long fid;
    private long parent;
    private String name;
    private long size;
    private long createTime;
    private long accessTime;
    private long modifyTime;
    private String creator;
    private String editor;
    private String type;
    private String icon;
    private String uploadStatus;
    private String downloadStatus;
    private String localPath;
    private String localOriginalPath;
    /**
     * Selection state of the list, which toContentValues never writes.
     */
    private boolean selected;
    /**
     * Kept only in memory; toContentValues has no key for it.
     */
    private String downloadUrl;

    /**
     * The row of the local store for a server entry ({@code fid, parent, name, size, c_ctime,
     * c_atime, c_mtime, s_mtime, rs_mtime, creator, editor, type, icon, exist_status}) of the
     * user's.
     */
    public static ContentValues toContentValues(JSONObject json, UserAccount user) {
        ContentValues v = new ContentValues();
        // Only keys the entry has are copied, each as a string, so a key the server left out is
        // absent rather than null. E.g. {"fid":12,"name":"a.txt"} gives fid "12" and name "a.txt",
        // plus the values added below.
        for (String key : new String[]{"fid", "parent", "name", "size", "c_ctime", "c_atime", "c_mtime", "s_mtime", "rs_mtime",
                "creator", "editor", "type", "icon"}) {
            if (json.containsKey(key)) {
                v.put(key, json.getString(key));
            }
        }
        // A missing exist_status counts as "Y".
        v.put("exist_status", json.containsKey("exist_status") ? json.getString("exist_status") : "Y");
        // Without a user or a current identity, current_user_id is left out.
        if (user != null && user.getCurrentIdentity() != null) {
            v.put("current_user_id", String.valueOf(user.getCurrentIdentity().getId()));
        }
        return v;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public long getFid() {
        return fid;
    }

    /**
     * Same value as getFid; likewise getParentId, getCreatedAt and getCreatorName return parent,
     * createTime and creator under second names.
     */
    public long getFileId() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public long getParent() {
        return parent;
    }

    public long getParentId() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(long accessTime) {
        this.accessTime = accessTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getEditor() {
        return editor;
    }

    public void setEditor(String editor) {
        this.editor = editor;
    }

    /** "dir" or "file". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /** Where the downloaded copy is on the device. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** The device file an upload came from. */
    public String getSourcePath() {
        return localOriginalPath;
    }

    public void setLocalOriginalPath(String localOriginalPath) {
        this.localOriginalPath = localOriginalPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The time the list sorts by: the last change. */
    public long getTime() {
        return modifyTime;
    }

    /** When the entry was created. */
    public long getCreatedAt() {
        return createTime;
    }

    public String getCreatorName() {
        return creator;
    }

    /** The downloaded copy on the device, or null when there is none. */
    public String getFilePath() {
        // An empty path counts as none, so callers need to test only for null.
        return TextUtils.isEmpty(localPath) ? null : localPath;
    }

    /** Whether the file was downloaded and its copy is still on the device. */
    public boolean isDownloaded() {
        // All three must hold: the status is download_complete, a path is recorded, and the file
        // still exists. A copy deleted outside the app makes this false even though the stored
        // status still says complete.
        return "download_complete".equals(downloadStatus) && !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /** The address the server last gave for downloading this file, if any. */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** The row's icon: a folder for folders and shared areas, else the file kind's icon. */
    public int getIconResId() {
        // Shared areas of type group also get the folder icon. When no icon name is stored, the
        // entry's name is passed to FileUtil instead.
        if ("dir".equals(type) || "group".equals(type)) {
            return com.welbefen.kit.R.drawable.mx_ic_fp_folder;
        }
        return FileUtil.getIconResId(icon == null ? name : icon);
    }
}
