/*
 * Maps one state of an audit workflow in audit_state. A row holds the state's name and colour, the
 * module and meeting type it belongs to, the kind of state from AuditTypeEnum, the ids of the
 * states that follow it, an optional CustomAuditTypeHandle filter, and the users allowed to audit
 * it. The states of one module form a graph through their three after-state ids, and
 * AuditStateUser rows link back by stateId.
 */
package io.v.nutz.modules.models;

import java.io.Serializable;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Table;

/**
 * One state of a module's audit workflow. stateId is given by the caller.
 */
@Table("audit_state")
public class AuditState implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With auto = false, Nutz generates no key, so stateId must be set on every state before
     * insert. MeetingTypeService exposes findMaxStateId for the caller that assigns these numbers.
     */
    @Id(auto = false)
    @Column
    private Integer stateId;

    @Column
    private String stateName;

    @Column
    private String stateColor;

    /**
     * The workflow name shared by all states of one module; MeetingType.moduleName holds the same
     * value for a meeting type.
     */
    @Column
    private String module;

    /**
     * The meeting type this state belongs to, which can be null because the field is an Integer.
     */
    @Column
    private Integer meetingTypeId;

    // An io.v.nutz.constant.AuditTypeEnum value.
    @Column
    private Integer stateAuditType;

    /**
     * Each of the three after fields holds the stateId of another audit_state row, or null when
     * nothing follows.
     */
    @Column
    private Integer afterStateId;

    /**
     * The state that follows when the audit passes.
     */
    @Column
    private Integer afterPassStateId;

    /**
     * The state that follows when the audit is rejected.
     */
    @Column
    private Integer afterRejectStateId;

    // The name of a CustomAuditTypeHandle constant, or empty.
    @Column
    private String auditAfterType;

    /**
     * The AuditStateUser rows that carry this state's stateId. The list is filled only when the
     * link is fetched, and inserting with links writes this stateId into each row.
     */
    @Many(field = "stateId")
    private List<AuditStateUser> auditStateUserList;

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateColor() {
        return stateColor;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public Integer getMeetingTypeId() {
        return meetingTypeId;
    }

    public void setMeetingTypeId(Integer meetingTypeId) {
        this.meetingTypeId = meetingTypeId;
    }

    public Integer getStateAuditType() {
        return stateAuditType;
    }

    public void setStateAuditType(Integer stateAuditType) {
        this.stateAuditType = stateAuditType;
    }

    public Integer getAfterStateId() {
        return afterStateId;
    }

    public void setAfterStateId(Integer afterStateId) {
        this.afterStateId = afterStateId;
    }

    public Integer getAfterPassStateId() {
        return afterPassStateId;
    }

    public void setAfterPassStateId(Integer afterPassStateId) {
        this.afterPassStateId = afterPassStateId;
    }

    public Integer getAfterRejectStateId() {
        return afterRejectStateId;
    }

    public void setAfterRejectStateId(Integer afterRejectStateId) {
        this.afterRejectStateId = afterRejectStateId;
    }

    public String getAuditAfterType() {
        return auditAfterType;
    }

    public void setAuditAfterType(String auditAfterType) {
        this.auditAfterType = auditAfterType;
    }

    public List<AuditStateUser> getAuditStateUserList() {
        return auditStateUserList;
    }

    public void setAuditStateUserList(List<AuditStateUser> auditStateUserList) {
        this.auditStateUserList = auditStateUserList;
    }
}
