/*
 * Maps one meeting_user row linking a meeting to a member user. No key is declared, so rows are
 * matched by meetingId and userId. Nutz fills meetingId when a row is inserted as a MeetingInfo
 * link.
 */
package io.v.nutz.meeting.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

@Table("meeting_user")
public class MeetingUser implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column
    private String meetingId;

    @Column
    private String userId;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
