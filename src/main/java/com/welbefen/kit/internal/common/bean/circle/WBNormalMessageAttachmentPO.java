/*
 * Holds one attachment's metadata through plain getters and setters, including several URL fields
 * for the same file (download, thumbnail, preview, open preview and owa). The only computed member
 * is getFileType. It classifies the file by catalog first and then by the MIME prefix of
 * content_type, so callers can choose how to draw the attachment without parsing the type
 * themselves.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.util.FileType;
import java.util.List;

/**
 * A file attached to a circle post (image, video or other file), with its links and sizes; a "placeholder" catalog marks a blank grid cell.
 */
public class WBNormalMessageAttachmentPO extends AbstractPO {
    private int id;
    private String name;
    /**
     * Size is a long, so byte counts beyond the int range are kept whole.
     */
    private long size;
    private String content_type;
    /**
     * getFileType checks catalog before content_type, so the value "placeholder" yields
     * PLACEHOLDER whatever content type is set.
     */
    private String catalog;
    private String download_url;
    private String thumbnail_url;
    private String open_preview_url;
    private String preview_url;
    private String owa_url;
    private String resolution;
    /**
     * Stays null until set; nothing in this class fills or reads it.
     */
    private List<AttachmentVersionPo> versions;
    private boolean original_image;
    private int sender_id;
    private int group_id;
    private String created_at;
    private boolean reply;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getOpen_preview_url() {
        return open_preview_url;
    }

    public void setOpen_preview_url(String open_preview_url) {
        this.open_preview_url = open_preview_url;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getOwa_url() {
        return owa_url;
    }

    public void setOwa_url(String owa_url) {
        this.owa_url = owa_url;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public List<AttachmentVersionPo> getVersions() {
        return versions;
    }

    public void setVersions(List<AttachmentVersionPo> versions) {
        this.versions = versions;
    }

    public boolean isOriginal_image() {
        return original_image;
    }

    public void setOriginal_image(boolean original_image) {
        this.original_image = original_image;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean isReply() {
        return reply;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    /**
     * The kind of file, from its content type; a placeholder cell is PLACEHOLDER.
     */
    public FileType getFileType() {
        // Calling equals on the constant keeps a null catalog from throwing.
        if ("placeholder".equals(catalog)) {
            return FileType.PLACEHOLDER;
        }
        // A null content type becomes empty and the type is lower-cased, so "Image/PNG" and
        // "image/png" both reach the image branch.
        String type = content_type == null ? "" : content_type.toLowerCase();
        // The prefixes are tested in order and the first match wins. For example, "video/mp4"
        // fails the image test and returns VIDEO.
        if (type.startsWith("image/")) {
            return FileType.IMAGE;
        } else if (type.startsWith("video/")) {
            return FileType.VIDEO;
        } else if (type.startsWith("audio/")) {
            return FileType.AUDIO;
        } else if (type.startsWith("text/")) {
            return FileType.TEXT;
        } else if (type.length() > 0) {
            return FileType.DOC;
        }
        // Reached only when content_type is null or empty.
        return FileType.UNKNOWN;
    }
}
