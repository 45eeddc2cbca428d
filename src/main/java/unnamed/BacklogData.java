/*
 * Only title, createAt and taskDate have setters in this class; the other fields have getters
 * only, so as far as this class goes they stay null.
 */
package unnamed;

import java.io.Serializable;

/**
 * A to-do to create (BacklogCreator.addBacklog): the title, times (null: not sent), note, whether
 * it is public, for whom, its source and the day it is due (yyyy-MM-dd).
 */
public class BacklogData implements Serializable {

    private String title;
    private Long startAt;
    private Long endAt;
    private Long createAt;
    private Long remindTime;
    private String remark;
    private Boolean isPublic;
    private String userId;
    private String source;
    private String taskDate;

    public String getTitle() {
        return title;
    }

    /** The to-do's text becomes its title. */
    public void setText(String text) {
        this.title = text;
    }

    public Long getStartAt() {
        return startAt;
    }

    public Long getEndAt() {
        return endAt;
    }

    public Long getCreateAt() {
        return createAt;
    }

    /**
     * Takes a primitive long, so once set createAt is never null; it is boxed into the Long field.
     */
    public void setCreatedAt(long createAt) {
        this.createAt = createAt;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public String getRemark() {
        return remark;
    }

    public Boolean isPublic() {
        return isPublic;
    }

    public String getUserId() {
        return userId;
    }

    public String getSource() {
        return source;
    }

    public String getTaskDate() {
        return taskDate;
    }

    /**
     * The string is stored as given, with no check of the yyyy-MM-dd form.
     */
    public void setDate(String taskDate) {
        this.taskDate = taskDate;
    }
}
