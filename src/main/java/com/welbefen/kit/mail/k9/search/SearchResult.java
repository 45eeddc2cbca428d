/*
 * A plain holder for one found message. Each field is set through its own setter and keeps Java's
 * default, null or zero, until then. The field names follow the message table columns, such as
 * sender_list, to_list, cc_list, preview and folder_id, which the search fields in
 * SearchSpecification also name. State values such as read, flagged and answer are stored as ints
 * rather than booleans, so callers must compare them as numbers.
 */
package com.welbefen.kit.mail.k9.search;

/**
 * One message found by a mail search, with the fields the result list shows.
 */
public class SearchResult {

    /**
     * Ties the result to its account, since one search can cover several accounts.
     */
    private String account_uuid;
    private int thread_count;
    private String preview;
    /**
     * Holds the same folder_id column that the FOLDER search field compares against.
     */
    private long folder_id;
    private int attachment_count;
    private String attachment_name;
    private int answer;
    private int read;
    private int flagged;
    private String cc_list;
    private String to_list;
    private String sender_list;
    private long data;
    private String subject;
    private String uid;

    public String getAccount_uuid() {
        return account_uuid;
    }

    public void setAccount_uuid(String account_uuid) {
        this.account_uuid = account_uuid;
    }

    public int getThread_count() {
        return thread_count;
    }

    public void setThread_count(int thread_count) {
        this.thread_count = thread_count;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public long getFolder_id() {
        return folder_id;
    }

    public void setFolder_id(long folder_id) {
        this.folder_id = folder_id;
    }

    public int getAttachment_count() {
        return attachment_count;
    }

    public void setAttachment_count(int attachment_count) {
        this.attachment_count = attachment_count;
    }

    public String getAttachment_name() {
        return attachment_name;
    }

    public void setAttachment_name(String attachment_name) {
        this.attachment_name = attachment_name;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getFlagged() {
        return flagged;
    }

    public void setFlagged(int flagged) {
        this.flagged = flagged;
    }

    public String getCc_list() {
        return cc_list;
    }

    public void setCc_list(String cc_list) {
        this.cc_list = cc_list;
    }

    public String getTo_list() {
        return to_list;
    }

    public void setTo_list(String to_list) {
        this.to_list = to_list;
    }

    public String getSender_list() {
        return sender_list;
    }

    public void setSender_list(String sender_list) {
        this.sender_list = sender_list;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
