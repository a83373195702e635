/*
 * Maps one time period of a meeting in meeting_time_period: a named slot with a start and an end
 * time, tied to its meeting by meetingId. MeetingTimePeriodUser rows point to a period through
 * their meetingTimePeriodId.
 */
package io.v.nutz.meeting.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Table("meeting_time_period")
public class MeetingTimePeriod implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A uuid set before insert, which the MeetingTimePeriodUser rows of this period store as
     * meetingTimePeriodId.
     */
    @Name
    @Column
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    private String meetingId;

    @Column
    private String timePeriodName;

    /**
     * Both times are plain Date columns, and either one may be null.
     */
    @Column
    private Date startTime;

    @Column
    private Date endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getTimePeriodName() {
        return timePeriodName;
    }

    public void setTimePeriodName(String timePeriodName) {
        this.timePeriodName = timePeriodName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
