/*
 * Maps one user's attendance in one time period of a meeting. A row records whether the user
 * joins, an audit state code with a leave reason, the sign-in flag with its time, and a JSON list
 * of audit decisions. Each row has a uuid key and points to its meeting, its period and its user
 * by id. The MeetingMineService and MeetingAuditService methods take these rows, or their ids as
 * tpuIds.
 */
package io.v.nutz.meeting.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;
import org.nutz.lang.util.NutMap;

@Table("meeting_time_period_user")
public class MeetingTimePeriodUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A uuid filled in before insert; these are the ids that confirmMeeting and audit receive as
     * tpuIds.
     */
    @Name
    @Column
    @Prev(els = @EL("uuid()"))
    private String id;

    @Column
    private String meetingId;

    /**
     * The MeetingTimePeriod id. meetingId is stored alongside it, so rows can be selected by
     * meeting without joining the period table.
     */
    @Column
    private String meetingTimePeriodId;

    @Column
    private String userId;

    /**
     * isJoin and isSignIn are Boolean rather than boolean, so a row can hold null as well as true
     * or false.
     */
    @Column
    private Boolean isJoin;

    /**
     * An Integer state code, of the same kind that MeetingCommonService finds from a module and
     * moves on with findAfterStateCode.
     */
    @Column
    private Integer stateCode;

    @Column
    private String leaveReason;

    @Column
    private Boolean isSignIn;

    /**
     * The time of sign-in; this field and isSignIn are separate columns, so each is written on its
     * own.
     */
    @Column
    private Date signInDateTime;

    // One entry per audit decision on this row, kept as a JSON array.
    @Column
    @ColDefine(type = ColType.MYSQL_JSON)
    private List<NutMap> auditIdList;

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

    public String getMeetingTimePeriodId() {
        return meetingTimePeriodId;
    }

    public void setMeetingTimePeriodId(String meetingTimePeriodId) {
        this.meetingTimePeriodId = meetingTimePeriodId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Boolean isJoin) {
        this.isJoin = isJoin;
    }

    public Integer getStateCode() {
        return stateCode;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    public String getLeaveReason() {
        return leaveReason;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }

    public Boolean getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(Boolean isSignIn) {
        this.isSignIn = isSignIn;
    }

    public Date getSignInDateTime() {
        return signInDateTime;
    }

    public void setSignInDateTime(Date signInDateTime) {
        this.signInDateTime = signInDateTime;
    }

    /**
     * The JSON column is read and written as a whole. To record one more decision, the list must
     * be read, extended and written back.
     */
    public List<NutMap> getAuditIdList() {
        return auditIdList;
    }

    public void setAuditIdList(List<NutMap> auditIdList) {
        this.auditIdList = auditIdList;
    }
}
