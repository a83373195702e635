/*
 * Maps a meeting in meeting_info together with its member rows and its time period rows, which
 * Nutz links to it through their meetingId columns. The id is a uuid filled in before insert. The
 * two @Many lists are not columns: Nutz reads or writes them only when a fetchLinks, insertWith or
 * similar call names them, so inserting the meeting alone leaves those child rows untouched. Start
 * builds one of these with one member and one period and hands it to MeetingManageService.doAdd.
 */
package io.v.nutz.meeting.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Table("meeting_info")
public class MeetingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Name
    @Column
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    private String meetingName;

    @Column
    private String location;

    @Column
    private Date startTime;

    /**
     * An Integer that holds a MeetingType id; MeetingType uses a primitive int, but here the value
     * can be null.
     */
    @Column
    private Integer typeId;

    @Column
    private Boolean isCanLeave;

    @Column
    private String notifyId;

    /**
     * The MeetingUser rows whose meetingId equals this meeting's id. The list stays null until it
     * is set or fetched as a link.
     */
    @Many(field = "meetingId")
    private List<MeetingUser> meetingUserList;

    /**
     * The MeetingTimePeriod rows of this meeting, matched and filled the same way as the member
     * list.
     */
    @Many(field = "meetingId")
    private List<MeetingTimePeriod> meetingTimePeriods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Boolean getIsCanLeave() {
        return isCanLeave;
    }

    public void setIsCanLeave(Boolean isCanLeave) {
        this.isCanLeave = isCanLeave;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public List<MeetingUser> getMeetingUserList() {
        return meetingUserList;
    }

    public void setMeetingUserList(List<MeetingUser> meetingUserList) {
        this.meetingUserList = meetingUserList;
    }

    public List<MeetingTimePeriod> getMeetingTimePeriods() {
        return meetingTimePeriods;
    }

    public void setMeetingTimePeriods(List<MeetingTimePeriod> meetingTimePeriods) {
        this.meetingTimePeriods = meetingTimePeriods;
    }
}
