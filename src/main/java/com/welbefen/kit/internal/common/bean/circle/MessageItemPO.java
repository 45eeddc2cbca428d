/*
 * Carries one post as a plain bean that mirrors the server fields. It holds the ids of the post,
 * thread, group and sender, the text body, a list of attachments and three MessageAttributePO
 * holders for reactions. It also keeps the reply targets and one optional holder for each kind of
 * content. Nothing links the fields: each setter stores its value alone, and the getters return
 * the stored objects and lists themselves. Fields absent from the data stay 0, false or null, so
 * readers must null-check every nested holder before using it.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.ArrayList;
import java.util.List;

/**
 * One post or reply of the circle as the server sends it, with whatever it carries (text, files, poll, task, event, announcement, link card or web form).
 */
public class MessageItemPO extends AbstractPO {
    private int id;
    /**
     * thread_id, group_id and sender_id are ints that default to 0; nothing here checks that they
     * refer to an existing thread, group or person.
     */
    private int thread_id;
    private int group_id;
    private int sender_id;
    /**
     * created_at is kept as text and never parsed here.
     */
    private String created_at;
    /**
     * state is an int stored as given; this class fixes no meaning for its values.
     */
    private int state;
    private boolean forwardable;
    private WBTextBodyPO body;
    /**
     * attachments is declared as ArrayList rather than List, so callers of the setter must pass an
     * ArrayList; it starts null, not empty.
     */
    private ArrayList<WBNormalMessageAttachmentPO> attachments;
    /**
     * liked_by, dis_liked_by and bookmarked_by each start null, so an item with no such data may
     * hold null here rather than a holder with count 0.
     */
    private MessageAttributePO liked_by;
    private MessageAttributePO dis_liked_by;
    private MessageAttributePO bookmarked_by;
    /**
     * The reply target comes in two forms: repliedToId with repliedToType, and the
     * replied_to_objects list. The class keeps both as given and never derives one from the other.
     */
    private int repliedToId;
    private String repliedToType;
    private List<String> replied_to_objects;
    /**
     * voteVO through webVO are separate holders, each starting null; nothing here stops several of
     * them from being set at once.
     */
    private WBVoteAttachmentPO voteVO;
    private WBTaskAttachmentPO taskVO;
    private ActivityAttachmentPO activityVO;
    private AnnouceAttachmentPO annouceVO;
    private GraphAttachmentPO graphVO;
    private WebAttachmentPO webVO;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isForwardable() {
        return forwardable;
    }

    public void setForwardable(boolean forwardable) {
        this.forwardable = forwardable;
    }

    public WBTextBodyPO getBody() {
        return body;
    }

    public void setBody(WBTextBodyPO body) {
        this.body = body;
    }

    /**
     * Returns the stored ArrayList itself, so adding to it changes this item.
     */
    public ArrayList<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<WBNormalMessageAttachmentPO> attachments) {
        this.attachments = attachments;
    }

    public MessageAttributePO getLiked_by() {
        return liked_by;
    }

    public void setLiked_by(MessageAttributePO liked_by) {
        this.liked_by = liked_by;
    }

    public MessageAttributePO getDis_liked_by() {
        return dis_liked_by;
    }

    public void setDis_liked_by(MessageAttributePO dis_liked_by) {
        this.dis_liked_by = dis_liked_by;
    }

    public MessageAttributePO getBookmarked_by() {
        return bookmarked_by;
    }

    public void setBookmarked_by(MessageAttributePO bookmarked_by) {
        this.bookmarked_by = bookmarked_by;
    }

    public int getRepliedToId() {
        return repliedToId;
    }

    public void setRepliedToId(int repliedToId) {
        this.repliedToId = repliedToId;
    }

    public String getRepliedToType() {
        return repliedToType;
    }

    public void setRepliedToType(String repliedToType) {
        this.repliedToType = repliedToType;
    }

    public List<String> getReplied_to_objects() {
        return replied_to_objects;
    }

    public void setReplied_to_objects(List<String> replied_to_objects) {
        this.replied_to_objects = replied_to_objects;
    }

    public WBVoteAttachmentPO getVoteVO() {
        return voteVO;
    }

    public void setVoteVO(WBVoteAttachmentPO voteVO) {
        this.voteVO = voteVO;
    }

    public WBTaskAttachmentPO getTaskVO() {
        return taskVO;
    }

    public void setTaskVO(WBTaskAttachmentPO taskVO) {
        this.taskVO = taskVO;
    }

    public ActivityAttachmentPO getActivityVO() {
        return activityVO;
    }

    public void setActivityVO(ActivityAttachmentPO activityVO) {
        this.activityVO = activityVO;
    }

    public AnnouceAttachmentPO getAnnouceVO() {
        return annouceVO;
    }

    public void setAnnouceVO(AnnouceAttachmentPO annouceVO) {
        this.annouceVO = annouceVO;
    }

    public GraphAttachmentPO getGraphVO() {
        return graphVO;
    }

    public void setGraphVO(GraphAttachmentPO graphVO) {
        this.graphVO = graphVO;
    }

    public WebAttachmentPO getWebVO() {
        return webVO;
    }

    public void setWebVO(WebAttachmentPO webVO) {
        this.webVO = webVO;
    }
}
