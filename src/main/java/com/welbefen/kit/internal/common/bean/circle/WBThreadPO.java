/*
 * Holds a thread's id, counters, topics and timestamps. MessagePO.compareTo reads this id first
 * when it orders feed entries, ahead of the item's own thread_id.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.List;

/**
 * A thread of the circle: the first post and its replies share it.
 */
public class WBThreadPO extends AbstractPO {
    private int id;
    private WBThreadStatusPO stats;
    /**
     * TopicAttachmentPO compares by id only, so contains or remove on this list finds a topic by
     * id whatever its checked flag.
     */
    private List<TopicAttachmentPO> topics;
    /**
     * The timestamps are kept in separate forms: updated_at as a string, and updated_time and
     * last_modified_at as longs. Nothing here converts between them.
     */
    private String updated_at;
    private long updated_time;
    private long last_modified_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WBThreadStatusPO getStats() {
        return stats;
    }

    public void setStats(WBThreadStatusPO stats) {
        this.stats = stats;
    }

    public List<TopicAttachmentPO> getTopics() {
        return topics;
    }

    public void setTopics(List<TopicAttachmentPO> topics) {
        this.topics = topics;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public long getUpdated_time() {
        return updated_time;
    }

    public void setUpdated_time(long updated_time) {
        this.updated_time = updated_time;
    }

    public long getLast_modified_at() {
        return last_modified_at;
    }

    public void setLast_modified_at(long last_modified_at) {
        this.last_modified_at = last_modified_at;
    }
}
